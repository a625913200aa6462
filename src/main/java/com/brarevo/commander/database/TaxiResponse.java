/*
 * Posts one event to the server as a URL-encoded form on a background thread. The constructor
 * derives a unit id from the device id. Callers add the event code and text with addEventCode and
 * addText_msg before execute(), because doInBackground posts whatever the list holds. onPreExecute
 * appends the fixed fields and the send time, and doInBackground posts to the host built by
 * getHost and reads the reply body. onPostExecute shows a toast when that reply reports a wrong
 * api key.
 */
package com.brarevo.commander.database;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.brarevo.commander.R;
import com.brarevo.commander.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class TaxiResponse extends AsyncTask<Void, Integer, String> {
	private static final String TAG = "TaxiCarriageResponse";
	private static String url = "alarm_input_interface.php";
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Form fields in posting order, filled by the add methods and onPreExecute on the caller's
	 * thread, then read by doInBackground.
	 */
	private ArrayList<NameValuePair> registerData = new ArrayList<NameValuePair>();
	private Context context;
	private String unitid;

	public TaxiResponse(Context context) {
		this.context = context;
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		if (deviceId != null) {
			long deviceIdInt;
			try {
				deviceIdInt = Long.parseLong(deviceId);
			} catch (NumberFormatException e) {
				try {
					// A device id containing hex letters is read as base 16 instead.
					deviceIdInt = Long.parseLong(deviceId, 16);
				} catch (NumberFormatException f) {
					deviceIdInt = 9999;
				}
			}
			// Keeps the last four decimal digits of the number: device id 356938035643809 gives
			// 3809, so the unit id is "12403809". An id that parses neither way gives "12409999".
			unitid = "" + (12400000 + deviceIdInt % 10000);
		} else {
			// With no device id the unit id is the bare "9999", not the 1240xxxx form.
			unitid = "9999";
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		registerData.add(new BasicNameValuePair("operator_id", Settings
				.getServerShortName(this.context)));
		registerData.add(new BasicNameValuePair("api_key", Settings
				.getApiKey(this.context)));
		registerData.add(new BasicNameValuePair("unitid", this.unitid));
		registerData.add(new BasicNameValuePair("msg_type", "18"));
		registerData.add(new BasicNameValuePair("zone", "000"));
		registerData.add(new BasicNameValuePair("partition", "00"));
		// The send time is taken when execute() runs, in the device's local time.
		registerData.add(new BasicNameValuePair("sent", dateFormat
				.format(new Date(System.currentTimeMillis()))));

	}

	@Override
	protected String doInBackground(Void... args) {
		HttpResponse response;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(getHost());
			httppost.setEntity(new UrlEncodedFormEntity(registerData));
			response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			// The posted form holds the api key, so only the status is logged
			Log.i("response", "" + response.getStatusLine());
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					entity.getContent()), 65728);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			Log.i("async sb Result", sb.toString());
			// A plain "OK" body is replaced by the HTTP status line. Any other body is returned as
			// is, so onPostExecute can match error text in it.
			if (!sb.toString().equals("OK")) {
				return sb.toString();
			} else {
				return response.getStatusLine().toString();
			}
		} catch (Exception e) {
			// Every failure becomes the result string, so onPostExecute always receives non-null
			// text.
			Log.e("HTTP POST hiba: ", e.toString());
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i("HTTP POST RESULT: ", result);
		// Matches only a body that begins with this exact text.
		if (result.startsWith("ERRwrong api key")) {
			Toast.makeText(context,
					context.getResources().getString(R.string.wrongapi),
					Toast.LENGTH_LONG).show();
		}
	}

	private static String getHost() {
		return "https://" + Downloader.getHostBase() + "/" + url;
	}

	public void addEventCode(String eventCode) {
		// Each call appends another field, so calling this twice posts two "code" fields.
		registerData.add(new BasicNameValuePair("code", eventCode));
	}

	public void addText_msg(String text_msg) {
		registerData.add(new BasicNameValuePair("text_msg", text_msg));
	}
}
