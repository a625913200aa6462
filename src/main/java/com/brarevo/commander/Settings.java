/*
 * Reads and writes the application's settings in a single private SharedPreferences file, taking
 * every key from a string resource. Getters fall back to a resource or literal default when a key
 * is unset, and setters write one value and commit synchronously before returning. A few methods
 * do more. setWifiAvailable also adjusts the analytics dispatch period, setLanguage clears the
 * application's cached messages, and getTaxiDevice checks the stored device id and password
 * through DatabaseServices before building a Device.
 */
package com.brarevo.commander;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.analytics.tracking.android.GAServiceManager;

import java.util.Locale;

public class Settings {

	/**
	 * Name of the file every method opens with MODE_PRIVATE; changing it would leave all
	 * previously saved values unread.
	 */
	public static final String PREFS_NAME = "commanderandroid_prefs";

	public static boolean getBackgroundUpdateFlag(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(context
				.getString(R.string.pref_key_flag_background_update), false);

	}

	public static void setBackgroundUpdateFlag(Context context, boolean newValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean(context.getString(R.string.pref_key_flag_background_update), newValue);
		// commit() writes synchronously, so a getter called right after this returns sees the new
		// value.
		prefsEditor.commit();

	}
	
	public static String getLastTimeStamp(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// An unset timestamp falls back to the R.string.def_timestamp resource.
		return settings.getString(context
				.getString(R.string.pref_key_lasttimestamp), context
				.getString(R.string.def_timestamp));
	}

	public static void setLastTimeStamp(Context context, String newValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString(context
				.getString(R.string.pref_key_lasttimestamp), newValue);
		prefsEditor.commit();

	}
	
	public static String getServerShortName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String serverName = settings.getString(context
				.getString(R.string.pref_key_server_shortname), "");

		// Keep only the part before the first ';'
		if (serverName.contains(";")) {
			// Example: a stored value abc;def returns abc, a value without ';' is returned
			// unchanged, and an unset key gives an empty string.
			String[] splitted = serverName.split(";");
			serverName = splitted[0];
		}
		return serverName;
	}

	public static void setServerShortName(Context context, String shortName) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString(context
				.getString(R.string.pref_key_server_shortname), shortName);
		prefsEditor.commit();

	}

	public static String getMapserverAddress(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// An unset map address falls back to the R.string.def_map_address resource, and the layer
		// below to def_map_layer.
		return settings.getString(
				context.getString(R.string.pref_key_map_ip), context
						.getString(R.string.def_map_address));
	}

	public static void setMapserverAddress(Context context, String server) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString(context.getString(R.string.pref_key_map_ip),
				server);
		prefsEditor.commit();

	}

	public static String getMapserverLayer(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(context
				.getString(R.string.pref_key_map_layer), context
				.getString(R.string.def_map_layer));
	}

	public static String getApiKey(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// An unset API key yields an empty string rather than null.
		return settings.getString(
				context.getString(R.string.pref_key_api), "");
	}

	public static void setApiKey(Context context, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString(context.getString(R.string.pref_key_api), apiKey);
		prefsEditor.commit();

	}

	public static String getRefreshTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Refresh time and message count are kept as strings, with the def_refreshSec and
		// def_signalnbr resources as defaults.
		return settings.getString(context
				.getString(R.string.pref_key_refreshtime), context
				.getString(R.string.def_refreshSec));
	}

	public static String getNumberOfSignals(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(context
				.getString(R.string.pref_key_nbrofmessages), context
				.getString(R.string.def_signalnbr));
	}

	public static boolean getApplicationActiveFlag(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(context
				.getString(R.string.pref_key_app_active), false);

	}

	public static void setApplicationActiveFlag(Context context, boolean newValue) {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean(context.getString(R.string.pref_key_app_active),
				newValue);
		prefsEditor.commit();

	}

	public static boolean getInternetConnectionAvailable(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Unlike the other boolean flags, internet availability defaults to true when it was never
		// written.
		return settings.getBoolean(context
				.getString(R.string.pref_key_internet_available), true);

	}

	public static void setActiveInternetConnection(Context context,
			boolean newValue) {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean(context
				.getString(R.string.pref_key_internet_available), newValue);
		prefsEditor.commit();

	}

	public static boolean getOnlyWIFI(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(
				context.getString(R.string.pref_key_only_wifi), false);

	}

	public static void setOnlyWIFI(Context context, boolean newValue) {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean(context.getString(R.string.pref_key_only_wifi),
				newValue);
		prefsEditor.commit();

	}

	public static boolean getWifiAvailable(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(context
				.getString(R.string.pref_key_wifi_available), false);

	}

	public static void setWifiAvailable(Context context, boolean newValue) {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean(context
				.getString(R.string.pref_key_wifi_available), newValue);
		prefsEditor.commit();

		// Reads the only-WIFI flag after the commit above. With that flag set and no WIFI, the
		// analytics local dispatch period is set to 0; in every other case it is set to 30
		// seconds.
		if (Settings.getOnlyWIFI(context) && !newValue) {
			GAServiceManager.getInstance().setLocalDispatchPeriod(0);
		} else {

			GAServiceManager.getInstance().setLocalDispatchPeriod(30); // dispatch
																		// every
																		// 30
																		// seconds

		}

	}

	public static boolean getManualMode(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(context
				.getString(R.string.pref_key_manual_mode), false);

	}

	public static void setManualMode(Context context, boolean newValue) {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor
				.putBoolean(context.getString(R.string.pref_key_manual_mode),
						newValue);
		prefsEditor.commit();

	}

	public static double getLineWidth(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The width is stored as a string. An unset key yields the default 5.0, and a stored value
		// that is not a number makes parseDouble throw NumberFormatException.
		return Double.parseDouble(settings.getString(context
				.getString(R.string.pref_key_graph), Double.valueOf(5.0)
				.toString()));

	}

	public static String getLanguage(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Falls back to the default locale's language code when none is stored;
		// QueryEventsActivity compares this result with the locale to decide whether to switch
		// language.
		return settings.getString(context
				.getString(R.string.pref_key_language), Locale.getDefault()
				.getLanguage());

	}

	/**
	 * Clears the application's message lists, then writes the current result of getLanguage back
	 * under the same key. The value does not change, but an unset key is pinned to the locale's
	 * language at the moment of the call.
	 */
	public static void setLanguage(Context context) {

		String lang = getLanguage(context);
		CommanderApplication commander = (CommanderApplication) context
				.getApplicationContext();
		commander.getMessages().clear();
		commander.getMessagesToGraphOrMap().clear();

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(context.getString(R.string.pref_key_language),
				lang);
		prefsEditor.commit();

	}

	public static boolean getShowPois(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(
				context.getString(R.string.pref_key_pois), false);
	}

	/**
	 * Returns null unless DatabaseServices accepts the stored id and password and returns a name
	 * that is not blank after trimming; unset keys are passed on as empty strings.
	 */
	public static Device getTaxiDevice(Context context) {
		Device taxiDevice = null;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String deviceId = settings.getString(context.getString(R.string.pref_key_taxi_device_id), "");
		String devicePass = settings.getString(context.getString(R.string.pref_key_taxi_device_psw), "");
		
		if(DatabaseServices.isDeviceValid(deviceId, devicePass, context)){
			Log.d("####Settings", "valid");
			String deviceName = DatabaseServices.getNameFromDB(deviceId, devicePass, context);
			Log.d("####Settings", "device name: " + deviceName);
			if(!deviceName.trim().equals("")){
				taxiDevice = new Device(deviceName, deviceId, devicePass);
			} 	
		} else {
			Log.d("####Settings", "nem valid");
		}
		
		
		return taxiDevice;
	}
}
