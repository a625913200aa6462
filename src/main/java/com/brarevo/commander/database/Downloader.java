/*
 * Each call to getServerData stores the caller's arguments, has the subclass add its own form
 * pairs, appends the pairs every request carries, posts them to the subclass's getHost URL, reads
 * the reply as UTF-8 text and passes it to parseJson, where the DataType picks the element class.
 * The network, read and parse stages each catch their own exceptions, so a failed post or
 * unparsable reply yields an empty list; only an exception from setNameValuePairs escapes to the
 * caller.
 */
package com.brarevo.commander.database;

import android.content.Context;
import android.util.Log;

import com.brarevo.commander.CommanderApplication;
import com.brarevo.commander.Settings;
import com.brarevo.commander.dataobjects.DataType;
import com.brarevo.commander.dataobjects.VacantTaxi;
import com.brarevo.commander.dataobjects.ValidAccounts;
import com.brarevo.commander.dataobjects.ValidAccountsData;
import com.brarevo.commander.dataobjects.ValidAndroidCategories;
import com.brarevo.commander.dataobjects.ValidAndroidEvents;
import com.brarevo.commander.dataobjects.ValidPoiData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.xmlpull.v1.XmlPullParser;

/**
 * Abstract downloader for data from the server. Posts the request parameters
 * and returns the JSON answer parsed into a list.
 * 
 * @param <T>
 *            Type of return data
 */
public abstract class Downloader<T> {
	private static final String TAG = "Downloader";

	/**
	 * Varargs of the current getServerData call; subclasses read them by fixed index, so the
	 * argument order is part of each subclass's contract.
	 */
	protected String[] registeredUnitsAccountsPasses;

	/**
	 * Static and shared by every subclass through getHostBase, so changing it retargets all
	 * requests.
	 */
	protected static String host = "backend.example:8080";

	/**
	 * Recreated on each call, so pairs never carry over from an earlier request.
	 */
	protected ArrayList<NameValuePair> postNameValuePairs;

	protected String stringResult;

	protected Context context;

	/**
	 * Called after postNameValuePairs is reset and the arguments are stored; adds the
	 * request-specific pairs.
	 */
	protected abstract void setNameValuePairs();

	protected abstract String getData(XmlPullParser parser);

	protected abstract String getHost();

	public ArrayList<T> getServerData(Context con, DataType type,
			String... args) {
		// Must be set before setNameValuePairs runs, because the subclasses read these arguments
		// there.
		this.registeredUnitsAccountsPasses = args;
		this.context = con;
		InputStream is = null;
		ArrayList<T> eredmeny = new ArrayList<T>();
		String result = "";

		postNameValuePairs = new ArrayList<NameValuePair>();
		setNameValuePairs();
		// Appended after the subclass pairs, so every request carries type and operator_id
		// whatever the subclass sent.
		postNameValuePairs.add(new BasicNameValuePair("type", "alarm"));
		postNameValuePairs.add(new BasicNameValuePair("operator_id", Settings
				.getServerShortName(con)));
		// The null check lets this run when no application instance exists; taxi is then simply
		// omitted.
		if (CommanderApplication.getInstance() != null
				&& CommanderApplication.getInstance().isTaxiMode()) {
			postNameValuePairs.add(new BasicNameValuePair("taxi", "on"));
		}

		// http post
		try {
			HttpClient httpclient = new DefaultHttpClient();
			String host = getHost();
			HttpPost httppost = new HttpPost(host);
			// UrlEncodedFormEntity without a charset encodes the form as ISO-8859-1, although the
			// reply is read as UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(postNameValuePairs));

			HttpResponse response = httpclient.execute(httppost);

			// The posted parameters hold passwords, so only the class is logged
			Log.d("response", String.valueOf(getClass()));
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			// On failure is stays null; the read below then throws, is caught, and result stays
			// empty.
			e.printStackTrace();
		}

		// convert response to string
		try {
			// readLine strips line endings and each line gets "\n", so the text ends with a
			// newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// parse json data
		try {
			Log.d("result", result);
			// If parsing throws, eredmeny keeps the empty list created above.
			eredmeny = parseJson(type, result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return eredmeny;
	}

	private String convertToReadable(String result) {
		String eredmeny = result;

		return eredmeny;
	}

	/**
	 * The unchecked cast means T is not checked: the caller's T must match the class chosen by
	 * type, or a ClassCastException appears where elements are used.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ArrayList<T> parseJson(DataType type, String jsonAlarmString)
			throws JsonParseException, IOException {
		ArrayList<T> eredmeny = new ArrayList<T>();

		ObjectMapper mapper = new ObjectMapper();
		switch (type) {

		case ACCOUNTS:
			eredmeny = (ArrayList) mapper.readValue(jsonAlarmString,
					new TypeReference<ArrayList<ValidAccounts>>() {
					});
			break;

		case ANDROIDEVENTS:
			eredmeny = (ArrayList) mapper.readValue(jsonAlarmString,
					new TypeReference<ArrayList<ValidAndroidEvents>>() {
					});
			break;

		case POIDATA:
			eredmeny = (ArrayList) mapper.readValue(jsonAlarmString,
					new TypeReference<ArrayList<ValidPoiData>>() {
					});
			break;

		case ACCOUNTSDATA:
			eredmeny = (ArrayList) mapper.readValue(jsonAlarmString,
					new TypeReference<ArrayList<ValidAccountsData>>() {
					});
			break;

		case ANDROIDCATEGORIES:
			eredmeny = (ArrayList) mapper.readValue(jsonAlarmString,
					new TypeReference<ArrayList<ValidAndroidCategories>>() {
					});
			break;
		case VACANT_TAXI:
			eredmeny = (ArrayList) mapper.readValue(jsonAlarmString,
					new TypeReference<ArrayList<VacantTaxi>>() {
					});
			break;
		// Any other DataType returns an empty list without reading the JSON.
		default:
			break;
		}
		return eredmeny;
	}

	public static String getHostBase() {
		return host;
	}

}
