/*
 * Shows the app's preference screens and reacts to changes in them. onCreate applies the stored
 * language, binds the screen to the Settings.PREFS_NAME file, fills in the version summary and
 * removes screens that do not fit the current mode. While resumed it listens for preference
 * changes, which can stop UpdaterService, switch language, check taxi device credentials against
 * the database or switch taxi mode. Language and mode switches end the activity with RESULT_OK and
 * a lang or close extra telling the caller what changed; back sets lang to false.
 */
package com.brarevo.commander;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

public class OptionsActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	private ListView listDatabaseConnection;
	private Dialog mDialog;
	Dialog mManualDialog;
	private CommanderApplication commander;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The locale is applied before the preferences load so their titles come from the chosen
		// language's resources.
		changeLanguageFromSettings();
		PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
		// Must precede addPreferencesFromResource so the loaded preferences read and write
		// Settings.PREFS_NAME.
		getPreferenceManager().setSharedPreferencesName(Settings.PREFS_NAME);
		addPreferencesFromResource(R.xml.prefs);
		commander = (CommanderApplication) getApplication();
		
		// Stays empty if the package lookup fails.
		String version = "";
	    try {
	        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        version = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
		Preference versionPref =  findPreference(getResources().getString(R.string.pref_key_version));
		versionPref.setSummary(version);
		
		// Outside taxi mode the taxi device screen is removed; in taxi mode the map server, POI
		// and graph screens go instead, and a single known device's name becomes the taxi device
		// summary.
		if (!commander.isTaxiMode()) {
			PreferenceScreen taxiDeviceScreen = (PreferenceScreen) findPreference(getResources().getString(R.string.pref_key_taxi_device));
			getPreferenceScreen().removePreference(taxiDeviceScreen);
		} else {
			getPreferenceScreen().removePreference(findPreference(getResources().getString(R.string.pref_key_screen_mapserver)));
			getPreferenceScreen().removePreference(findPreference(getResources().getString(R.string.pref_key_pois)));
			getPreferenceScreen().removePreference(findPreference(getResources().getString(R.string.pref_key_graph)));
			if (commander.getDevices().size() == 1) 
				findPreference(getString(R.string.pref_key_taxi_device)).setSummary(commander.getDevices().get(0).getDeviceName());
		}

	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// registering of onPreferenceChange-Listener for every preference that should be monitored
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// remove the OnPreferenceChangeListener
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		String KEY_ONLY_WIFI = getString(R.string.pref_key_only_wifi);
		String KEY_LANGUAGE = getString(R.string.pref_key_language);
		String KEY_TAXI_DEVICE = getString(R.string.pref_key_taxi_device);
		String KEY_TAXI_DEVICE_ID = getString(R.string.pref_key_taxi_device_id);
		String KEY_TAXI_DEVICE_PSW = getString(R.string.pref_key_taxi_device_psw);
		String KEY_SERVER_SHORTNAME = getString(R.string.pref_key_server_shortname);

		// Only a stop is possible here: turning only-Wi-Fi on without Wi-Fi stops a running
		// service, but turning it off starts nothing.
		if (key.equals(KEY_ONLY_WIFI)) {
			boolean onlyWiFiMode = Settings.getOnlyWIFI(this);
			boolean wiFiAvailable = Settings.getWifiAvailable(this);
			// stop service if running and only WIFI on and WIFI is unavailable
			if (commander.isServiceRunning() && onlyWiFiMode && !wiFiAvailable) {
				stopService(new Intent(this, UpdaterService.class));
			}
		} else if (key.equals(KEY_LANGUAGE)) {
			changeLanguageFromSettings();
			Intent langIntent = getIntent();
			langIntent.putExtra("lang", true);
			setResult(RESULT_OK, langIntent);
			finish();
		} else if (commander.isTaxiMode() && (key.equals(KEY_TAXI_DEVICE_ID) || key.equals(KEY_TAXI_DEVICE_PSW) || key.equals(getString(R.string.pref_key_api)))) {
			String id = sharedPreferences.getString(KEY_TAXI_DEVICE_ID, "");
			String psw = sharedPreferences.getString(KEY_TAXI_DEVICE_PSW, "");
			String shortname = sharedPreferences.getString(KEY_SERVER_SHORTNAME, "");
			String api = sharedPreferences.getString(getString(R.string.pref_key_api), "");
			 /** reset summary of API-Key preference **/
			CheckTaxiPreference checkAPIKey = (CheckTaxiPreference) findPreference(getString(R.string.pref_key_check_api_key));
			checkAPIKey.clear();
			
			boolean isNotValid = true; 
			// Accepted only if id, password, shortname and API key are all nonempty,
			// DatabaseServices accepts the pair and the stored name is not blank; the message list
			// is then cleared. Any failure clears the taxi device and its summary.
			if (!id.equals("") && !psw.equals("") && !shortname.equals("") && !api.equals("") && DatabaseServices.isDeviceValid(id , psw, this)) {
				String name = DatabaseServices.getNameFromDB(id, psw, this);
				if (!name.trim().equals("")) { 
					Device taxiDevice = new Device(name, id, psw);
					commander.setTaxiDevice(taxiDevice);
					commander.getMessages().clear();
					Preference taxiDevicePref = findPreference(KEY_TAXI_DEVICE);
					taxiDevicePref.setSummary(name);
					isNotValid = false;
				}
			}
			if (isNotValid) {
				commander.setTaxiDevice(null);
				Preference taxiDevice = findPreference(KEY_TAXI_DEVICE);
				taxiDevice.setSummary(null);
			}
		} 
		
		if (key.equals(KEY_SERVER_SHORTNAME)) {
			// Taxi mode means the trimmed shortname ends in ";taxi", as in "abc;taxi". The app
			// restarts and this activity closes only when that result differs from the current
			// mode.
			if (commander.isTaxiMode() != sharedPreferences.getString(KEY_SERVER_SHORTNAME, "").trim().endsWith(";taxi")) {
				commander.setTaxiMode(sharedPreferences.getString(KEY_SERVER_SHORTNAME, "").trim().endsWith(";taxi"));
				commander.restart();
				Intent intent = getIntent();
				intent.putExtra("close", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}
	
	@SuppressWarnings("deprecation")
	public void changeLanguageFromSettings(){
		 
		String lang = Settings.getLanguage(this);
		Locale appLoc = new Locale(lang); 
		Locale.setDefault(appLoc);
		Configuration appConfig = new Configuration(); 
		appConfig.locale = appLoc; 
		// Updates the base context's resources in place through the deprecated
		// updateConfiguration, hence the suppressed warning.
		getBaseContext().getResources().updateConfiguration(appConfig, getBaseContext().getResources().getDisplayMetrics());
	}

	public void onBackPressed() {
		Intent langIntent = getIntent();
		langIntent.putExtra("lang", false);
		setResult(RESULT_OK, langIntent);
		super.onBackPressed();
	}
}
