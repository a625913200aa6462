/*
 * Holds a category's numeric id and its name, each read and set through bean-style accessors.
 */
package com.brarevo.commander.dataobjects;

public class ValidAndroidCategories {
	private int id;
	private String name;

	public ValidAndroidCategories() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
