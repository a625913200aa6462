/*
 * Holds the server's valid_free_taxis value as a raw string, settable after construction through
 * the empty constructor and setter.
 */
package com.brarevo.commander.dataobjects;

public class VacantTaxi {
	private String valid_free_taxis;

	public VacantTaxi() {

	}

	public VacantTaxi(String valid_free_taxis) {
		this.valid_free_taxis = valid_free_taxis;
	}

	public String getValid_free_taxis() {
		return valid_free_taxis;
	}

	public void setValid_free_taxis(String valid_free_taxis) {
		this.valid_free_taxis = valid_free_taxis;
	}
}
