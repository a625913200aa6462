/*
 * Holds one name string behind a bean-style getter and setter.
 */
package com.brarevo.commander.dataobjects;

public class ValidAccountsData {
	private String name;

	public ValidAccountsData() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
