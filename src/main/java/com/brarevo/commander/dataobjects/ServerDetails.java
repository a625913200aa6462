/*
 * Mutable holder for one server's alarm host, port, directory, numeric directory name and operator
 * id. The operator id can only be set through the constructor.
 */
package com.brarevo.commander.dataobjects;

public class ServerDetails {
	private String alarm_host;
	private int alarm_port;
	private String alarm_directory;
	private long dir_name_integer;
	private int operator_id;

	public ServerDetails(String alarm_host, int alarm_port,
			String alarm_directory, long dir_name_integer, int operator_id) {
		this.alarm_host = alarm_host;
		this.alarm_port = alarm_port;
		this.alarm_directory = alarm_directory;
		this.dir_name_integer = dir_name_integer;
		this.operator_id = operator_id;
	}

	public String getAlarm_host() {
		return alarm_host;
	}

	public void setAlarm_host(String alarm_host) {
		this.alarm_host = alarm_host;
	}

	public int getAlarm_port() {
		return alarm_port;
	}

	public void setAlarm_port(int alarm_port) {
		this.alarm_port = alarm_port;
	}

	public String getAlarm_directory() {
		return alarm_directory;
	}

	public void setAlarm_directory(String alarm_directory) {
		this.alarm_directory = alarm_directory;
	}

	public long getDir_name_integer() {
		return dir_name_integer;
	}

	public void setDir_name_integer(long dir_name_integer) {
		this.dir_name_integer = dir_name_integer;
	}

	/**
	 * Returns only the host, so anything that prints this object shows just the host name.
	 */
	public String toString() {
		return alarm_host;
	}

	public int getOpId() {
		return operator_id;
	}

}
