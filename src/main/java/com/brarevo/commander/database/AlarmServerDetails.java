/*
 * Queries alarm_servers.php with account, pass and server_id, taken in that order from the first
 * three getServerData arguments, on top of the parameters Downloader appends itself.
 */
package com.brarevo.commander.database;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class AlarmServerDetails<T> extends Downloader<T> {

	/**
	 * Reads indices 0 to 2, so fewer than three arguments throw ArrayIndexOutOfBoundsException
	 * from getServerData before any request is sent.
	 */
	@Override
	protected void setNameValuePairs() {
		this.postNameValuePairs.add(new BasicNameValuePair("account",
				registeredUnitsAccountsPasses[0]));
		this.postNameValuePairs.add(new BasicNameValuePair("pass",
				registeredUnitsAccountsPasses[1]));
		this.postNameValuePairs.add(new BasicNameValuePair("server_id",
				registeredUnitsAccountsPasses[2]));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String getData(XmlPullParser xpp) {
		return stringResult;
	}

	@Override
	protected String getHost() {
		return "https://" + Downloader.getHostBase() + "/alarm_servers.php";
	}

}
