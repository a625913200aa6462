/*
 * Posts only the parameters Downloader adds to every request to the alarm_servers.php endpoint,
 * adding none of its own, and getData hands back the parser's current text.
 */
package com.brarevo.commander.database;

import org.xmlpull.v1.XmlPullParser;

public class AlarmDatabaseConnections<T> extends Downloader<T> {

	@Override
	protected void setNameValuePairs() {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String getData(XmlPullParser xpp) {
		stringResult = xpp.getText();
		return stringResult;
	}

	@Override
	protected String getHost() {
		return "https://" + Downloader.getHostBase() + "/alarm_servers.php";
	}

}
