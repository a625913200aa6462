/*
 * Posts accounts and passwords from the first two getServerData arguments to backend_interface.php
 * with script_name fixed to a_valid_accounts_data.php; the DataType the caller passes decides how
 * Downloader parses the reply.
 */
package com.brarevo.commander.database;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class AlarmValidAccountsData<T> extends Downloader<T> {

	/**
	 * Index 0 must be the accounts value and index 1 the passwords value; fewer than two arguments
	 * throw before the post.
	 */
	@Override
	protected void setNameValuePairs() {
		this.postNameValuePairs.add(new BasicNameValuePair("accounts",
				registeredUnitsAccountsPasses[0]));
		this.postNameValuePairs.add(new BasicNameValuePair("passwords",
				registeredUnitsAccountsPasses[1]));
		this.postNameValuePairs.add(new BasicNameValuePair("script_name",
				"a_valid_accounts_data.php"));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String getData(XmlPullParser xpp) {
		stringResult = xpp.getText();
		return stringResult;
	}

	@Override
	protected String getHost() {
		return "https://" + Downloader.getHostBase() + "/backend_interface.php";
	}

}
