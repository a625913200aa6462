/*
 * Holds one device's display name, id, password and its list of POIs; toString returns the name,
 * so a list displaying devices shows their names.
 */
package com.brarevo.commander;

import java.util.ArrayList;

public class Device {
	private	String deviceName;
	private	String deviceID;
	private String devicePasswd;	
	private ArrayList<POI>  pois;

	/**
	 * Leaves the POI list null until setPOIs is called.
	 */
	public	Device(String _deviceName, String _deviceID, String _devicePasswd)
	{
		setDeviceName(_deviceName);
		setDeviceID(_deviceID);
		setDevicePasswd(_devicePasswd);
	}
	
	public	Device(String _deviceName, String _deviceID, String _devicePasswd, ArrayList<POI> _pois)
	{
		setDeviceName(_deviceName);
		setDeviceID(_deviceID);
		setDevicePasswd(_devicePasswd);
		setPOIs(_pois);
	}

	public String toString()
	{
		return deviceName;
	}

	public void setDeviceID(String deviceID)
	{
		this.deviceID = deviceID;
	}

	public String getDeviceID()
	{
		return deviceID;
	}

	public void setDevicePasswd(String devicePasswd)
	{
		this.devicePasswd = devicePasswd;
	}

	public String getDevicePasswd()
	{
		return devicePasswd;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
	 */
	public void setPOIs(ArrayList<POI> _pois) {
		pois=_pois;
		
	}

	public ArrayList<POI> getPOIs(){
		return pois;
	}	
}
