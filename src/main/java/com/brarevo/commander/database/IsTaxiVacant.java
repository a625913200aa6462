/*
 * Posts accounts and passwords from the first two getServerData arguments to backend_interface.php
 * with script_name a_is_taxi_free.php; a reply parsed with DataType.VACANT_TAXI becomes a list of
 * VacantTaxi.
 */
package com.brarevo.commander.database;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class IsTaxiVacant<T> extends Downloader<T> {

	/**
	 * Needs at least two arguments; fewer throw before anything is posted.
	 */
	@Override
	protected void setNameValuePairs() {
		this.postNameValuePairs.add(new BasicNameValuePair("accounts",
				registeredUnitsAccountsPasses[0]));
		this.postNameValuePairs.add(new BasicNameValuePair("passwords",
				registeredUnitsAccountsPasses[1]));
		this.postNameValuePairs.add(new BasicNameValuePair("script_name",
				"a_is_taxi_free.php"));
	}

	@Override
	protected String getHost() {
		return "https://" + Downloader.getHostBase() + "/backend_interface.php";
	}

	@Override
	protected String getData(XmlPullParser parser) {
		stringResult = parser.getText();
		return stringResult;
	}

}
