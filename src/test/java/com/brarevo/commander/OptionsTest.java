/*
 * Tests the Options screen the way a user reaches it. Each test starts the tabbed
 * CommanderAndroidActivity and opens the settings item of its menu. It then builds OptionsActivity
 * from the intent the tabs started and changes preferences through the preference objects. One
 * test reads every value back through the Settings getters while Options stays open. The other two
 * hand the Options result back to the tabs through returnTo, and check that a language change or a
 * taxi short name makes the tabs finish and start again. openOptions and returnTo both read the
 * tabs field, so each test must set it first.
 */
package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

public class OptionsTest extends AppTest {

	private CommanderAndroidActivity tabs;

	/** Opens Options from the tabs' menu, as the user does. */
	private OptionsActivity openOptions() {
		// The menu is empty until onCreateOptionsMenu fills it, so this call must come before
		// findItem looks for the settings item.
		RoboMenu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		tabs.onOptionsItemSelected(menu.findItem(R.id.settings_option_item));
		// The tabs start Options for a result, and this takes that request off the shadow's queue.
		// Options is then built from the very intent the app sent, extras included.
		Intent intent = Shadows.shadowOf((Activity) tabs).getNextStartedActivityForResult().intent;
		// setup runs the lifecycle up to resumed and visible, so the preferences are loaded and
		// findPreference works at once.
		return Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
	}

	/**
	 * Hands the Options result to the tabs as the system would when Options closes. Options must
	 * already be finishing, which the language and short-name changes bring about by themselves.
	 */
	private void returnTo(OptionsActivity options) {
		assertTrue(options.isFinishing());
		ShadowActivity shadow = Shadows.shadowOf((Activity) options);
		// Passing Options' own starting intent lets Robolectric match the result to the request
		// made in openOptions and deliver it to the tabs' onActivityResult.
		Shadows.shadowOf((Activity) tabs).receiveResult(options.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	/**
	 * Reads the label of a tab indicator; in English, tab 0 reads "Main".
	 */
	private static String tabTitle(CommanderAndroidActivity tabs, int index) {
		return ((TextView) tabs.getTabHost().getTabWidget().getChildTabViewAt(index)
				.findViewById(android.R.id.title)).getText().toString();
	}

	@Test
	public void everyPreferenceIsStoredWhereSettingsReadsIt() {
		tabs = start(CommanderAndroidActivity.class);
		OptionsActivity options = openOptions();
		((ListPreference) options.findPreference(commander.getString(R.string.pref_key_refreshtime))).setValue("60");
		((ListPreference) options.findPreference(commander.getString(R.string.pref_key_nbrofmessages))).setValue("50");
		((CheckBoxPreference) options.findPreference(commander.getString(R.string.pref_key_only_wifi))).setChecked(true);
		((CheckBoxPreference) options.findPreference(commander.getString(R.string.pref_key_flag_background_update))).setChecked(true);
		((EditTextPreference) options.findPreference(commander.getString(R.string.pref_key_map_ip))).setText("tiles.example:8080");
		((EditTextPreference) options.findPreference(commander.getString(R.string.pref_key_map_layer))).setText("topo");
		((CheckBoxPreference) options.findPreference(commander.getString(R.string.pref_key_pois))).setChecked(true);
		((ListPreference) options.findPreference(commander.getString(R.string.pref_key_graph))).setValue("8.0");
		((EditTextPreference) options.findPreference(commander.getString(R.string.pref_key_server_shortname))).setText("demo");

		// The getters return the stored strings as they were set. The one exception is the line
		// width: the list value "8.0" comes back as the double 8.0.
		assertEquals("60", Settings.getRefreshTime(commander));
		assertEquals("50", Settings.getNumberOfSignals(commander));
		assertTrue(Settings.getOnlyWIFI(commander));
		assertTrue(Settings.getBackgroundUpdateFlag(commander));
		assertEquals("tiles.example:8080", Settings.getMapserverAddress(commander));
		assertEquals("topo", Settings.getMapserverLayer(commander));
		assertTrue(Settings.getShowPois(commander));
		assertEquals(8.0, Settings.getLineWidth(commander), 0);
		assertEquals("demo", Settings.getServerShortName(commander));
		assertEquals("1.0", options.findPreference(commander.getString(R.string.pref_key_version)).getSummary());
		// the taxi device belongs to taxi mode only
		assertNull(options.findPreference(commander.getString(R.string.pref_key_taxi_device)));
		// Unlike the language and short-name changes below, which make Options finish itself,
		// these values leave it open.
		assertFalse(options.isFinishing());
	}

	@Test
	public void languageChangeBringsTheTabsBackInThatLanguage() {
		tabs = start(CommanderAndroidActivity.class);
		assertEquals("Main", tabTitle(tabs, 0));
		OptionsActivity options = openOptions();
		((ListPreference) options.findPreference(commander.getString(R.string.pref_key_language))).setValue("hu");
		// The language change made Options finish, and the tabs, on getting its result, finish
		// too.
		returnTo(options);
		assertTrue(tabs.isFinishing());
		// The restart is started from the application object, not from the tabs, so its intent is
		// read from the application's shadow.
		Intent restart = Shadows.shadowOf(commander).getNextStartedActivity();
		CommanderAndroidActivity restarted = Robolectric.buildActivity(CommanderAndroidActivity.class, restart).setup().get();
		// Tab titles 0 and 2 now come from the Hungarian strings, which proves the new activity
		// was built in the chosen language.
		assertEquals("Főoldal", tabTitle(restarted, 0));
		assertEquals("Térkép", tabTitle(restarted, 2));
	}

	@Test
	public void shortNameEndingInTaxiClosesTheTabsAndRestarts() {
		tabs = start(CommanderAndroidActivity.class);
		OptionsActivity options = openOptions();
		((EditTextPreference) options.findPreference(commander.getString(R.string.pref_key_server_shortname))).setText("demo;taxi");
		// Taxi mode is switched on as soon as the text is set, before Options returns.
		assertTrue(commander.isTaxiMode());
		returnTo(options);
		assertTrue(tabs.isFinishing());
		// Unlike the language restart, this start comes from the tabs themselves, and it goes back
		// to StartActivity.
		assertEquals(StartActivity.class.getName(),
				Shadows.shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
