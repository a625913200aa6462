/*
 * Holds one account string, set and read through bean-style accessors.
 */
package com.brarevo.commander.dataobjects;

public class ValidAccounts {
	private String account;

	public ValidAccounts() {

	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
