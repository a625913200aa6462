/*
 * Tests taxi mode against the test backend, for device 2001. startTaxi stores the taxi device's id
 * and password, the API key and a taxi short name, then starts MainActivity into the main field.
 * The state button records F106 or F105 events. A dispatcher's F101 becomes a TaxiTransfer and
 * opens TaxiTransferActivity. That screen's buttons answer with F102, F103 or F107 carrying the
 * transfer id and move the transfer's status, and an F104 cancels it. Options checks the stored
 * credentials. Answers and updates arrive asynchronously, so the tests poll with waitUntil before
 * they assert.
 */
package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brarevo.commander.dataobjects.TaxiTransfer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class TaxiTest extends AppTest {

	/**
	 * Set by startTaxi; text(int) reads its views, so it must not be called before startTaxi.
	 */
	private MainActivity main;

	/** The taxi device, its API key and the taxi short name are stored; the app starts. */
	private MainActivity startTaxi(String apiKey) {
		// commit writes before returning, so the MainActivity started next already finds the
		// device id and password.
		commander.getSharedPreferences(Settings.PREFS_NAME, 0).edit()
				.putString(commander.getString(R.string.pref_key_taxi_device_id), "2001")
				.putString(commander.getString(R.string.pref_key_taxi_device_psw), "taxi").commit();
		Settings.setApiKey(commander, apiKey);
		setShortName("demo;taxi");
		main = start(MainActivity.class);
		return main;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsTheTaxiPanelAndTheStateButtonAnswersTheBackend() throws Exception {
		// a phone's 15-digit IMEI: its last four digits make the unit id
		Shadows.shadowOf((TelephonyManager) commander.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
		startTaxi("key-2001");
		assertEquals(View.VISIBLE, main.findViewById(R.id.taxi_view).getVisibility());
		assertEquals("Taxi 7", commander.getDevices().get(0).getDeviceName());
		assertEquals(commander.getString(R.string.taxi_vacant), text(R.id.taxi_state));

		Button state = (Button) main.findViewById(R.id.taxi_state_btn);
		// The label changes at once, but the F106 event reaches the backend later, hence the wait.
		state.performClick();
		assertEquals(commander.getString(R.string.taxi_occupied), text(R.id.taxi_state));
		waitUntil(() -> backend.events("2001", "F106").size() == 1);
		// The unit id built from the IMEI set above travels in the event's unitid field.
		assertEquals("12403809", backend.events("2001", "F106").get(0).get("unitid"));
		// The occupied state survives a restart, so it is kept in storage and not only in memory.
		commander.restart();
		assertFalse(commander.isTaxiVacant());

		state.performClick();
		assertEquals(commander.getString(R.string.taxi_vacant), text(R.id.taxi_state));
		// Waits for the second F105 on record; the first was recorded earlier in the test.
		waitUntil(() -> backend.events("2001", "F105").size() == 2);
		commander.restart();
		assertTrue(commander.isTaxiVacant());
	}

	@Test
	public void aWrongApiKeyIsToldAndNotRecorded() throws Exception {
		startTaxi("stolen");
		main.findViewById(R.id.taxi_state_btn).performClick();
		// The toast comes only after the backend has answered, so the test waits for it.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(commander.getString(R.string.wrongapi), ShadowToast.getTextOfLatestToast());
		assertTrue(backend.events("2001", "F106").isEmpty());
	}

	/** The dispatcher's F101 reaches the taxi: its alert opens the transfer screen. */
	private TaxiTransferActivity transferScreen(String id) throws Exception {
		backend.addEvent("2001", "F101", id + ", 47.51, 19.06, 2026:12:16 10:30, Budapest, Fo utca 2");
		commander.getSharedPreferences(Settings.PREFS_NAME, 0).edit()
				.putString(commander.getString(R.string.pref_key_refreshtime), "1").commit();
		startTaxi("key-2001");
		runService();
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(TaxiTransferActivity.class.getName(), open.getComponent().getClassName());
		// The screen gets the transfer id as an int extra under "key". The default -1 makes the
		// assert fail if the extra is missing.
		assertEquals(Integer.parseInt(id), open.getIntExtra("key", -1));
		return Robolectric.buildActivity(TaxiTransferActivity.class, open).setup().get();
	}

	/**
	 * This overload reads from any activity, such as the transfer screen, while text(int) always
	 * reads from main.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Waits for the first event of the given code. Its text must be the bare transfer id, which is
	 * all an answer carries.
	 */
	private void answered(String code, String id) throws InterruptedException {
		waitUntil(() -> !backend.events("2001", code).isEmpty());
		assertEquals(id, backend.events("2001", code).get(0).get("text"));
	}

	@Test
	public void acceptNavigateAndComplete() throws Exception {
		TaxiTransferActivity screen = transferScreen("501");
		TaxiTransfer transfer = commander.getTaxiTransfers().get(501);
		// City and street are shown on two lines, and the street keeps the space that followed its
		// comma.
		assertEquals("Budapest\n Fo utca 2", text(screen, R.id.address));
		// The location is shown as longitude first, the reverse of the F101 order.
		assertEquals("19.06, 47.51", text(screen, R.id.location));
		// Only the clock part of the date-and-time field is shown.
		assertEquals("10:30", text(screen, R.id.time));
		assertTrue(shown(screen, R.id.button_layout));

		screen.findViewById(R.id.accept_button).performClick();
		answered("F102", "501");
		assertEquals(TaxiTransfer.Status.ACCEPTED, transfer.getStatus());
		// Once the transfer is accepted, the accept and refuse buttons give way to the completed
		// button.
		assertFalse(shown(screen, R.id.button_layout));
		assertTrue(shown(screen, R.id.completed_button));

		screen.findViewById(R.id.navi_button).performClick();
		Intent navigation = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigation.getAction());
		// The geo URI uses latitude, then longitude, both in the path and in the query.
		assertEquals("geo:47.51,19.06?q=47.51,19.06", navigation.getDataString());

		screen.findViewById(R.id.completed_button).performClick();
		answered("F107", "501");
		assertEquals(TaxiTransfer.Status.COMPLETED, transfer.getStatus());
		// the next updates read the answers back and keep the status
		int shownMessages = commander.getMessages().size();
		// The wait counts on the refresh time of 1 set in transferScreen to bring the F102 and
		// F107 answers back as messages.
		waitUntil(() -> commander.getMessages().size() >= shownMessages + 2);
		assertEquals(TaxiTransfer.Status.COMPLETED, transfer.getStatus());
	}

	@Test
	public void aNewTransferWithOnlyItsIdIsStillTaken() throws Exception {
		backend.addEvent("2001", "F101", "505");
		commander.getSharedPreferences(Settings.PREFS_NAME, 0).edit()
				.putString(commander.getString(R.string.pref_key_refreshtime), "1").commit();
		startTaxi("key-2001");
		runService();
		assertEquals(505, commander.getTaxiTransfers().get(505).getId());
		// An F101 with only an id still makes a transfer, and its missing time becomes an empty
		// string.
		assertEquals("", commander.getTaxiTransfers().get(505).getTime());
	}

	@Test
	public void anAnswerToAnUnknownTransferIsDroppedAndTheListKeepsItsSize() throws Exception {
		backend.addEvent("2001", "F105", "");
		commander.getSharedPreferences(Settings.PREFS_NAME, 0).edit()
				.putString(commander.getString(R.string.pref_key_refreshtime), "1")
				.putString(commander.getString(R.string.pref_key_nbrofmessages), "2").commit();
		startTaxi("key-2001");
		runService();
		// The first update loads two messages, the limit set above.
		assertEquals(2, commander.getMessages().size());

		backend.addEvent("2001", "F104", "999, no such transfer");
		backend.addEvent("2001", "F105", "");
		// Index 2 is the latest F105 on record. The app stores an event's id as its last time
		// stamp, so the wait below ends once that F105 has been read.
		String newest = String.valueOf(backend.events("2001", "F105").get(2).get("id"));
		waitUntil(() -> Settings.getLastTimeStamp(commander).equals(newest));
		// The F104 for unknown transfer 999 was dropped, and the list still holds two messages,
		// the newest being the F105.
		assertEquals(2, commander.getMessages().size());
		assertEquals("F105", commander.getMessages().get(1).getEventCode());
	}

	@Test
	public void refuseAnswersAndClosesTheScreen() throws Exception {
		TaxiTransferActivity screen = transferScreen("502");
		screen.findViewById(R.id.refuse_button).performClick();
		answered("F103", "502");
		assertEquals(TaxiTransfer.Status.REFUSED, commander.getTaxiTransfers().get(502).getStatus());
		// Refusing both answers the dispatcher and closes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aCancelFromTheDispatcherIsAcknowledgedWithAskingForATransfer() throws Exception {
		TaxiTransferActivity screen = transferScreen("503");
		screen.findViewById(R.id.accept_button).performClick();
		answered("F102", "503");
		screen.findViewById(R.id.restore_button).performClick();
		// Restore answers with F103, the same code as refuse, and the transfer ends as RESTORED.
		answered("F103", "503");
		assertEquals(TaxiTransfer.Status.RESTORED, commander.getTaxiTransfers().get(503).getStatus());

		backend.addEvent("2001", "F101", "504, 47.52, 19.07, 2026:12:16 11:00, Budapest, Ut 3");
		waitUntil(() -> commander.getTaxiTransfers().containsKey(504));
		backend.addEvent("2001", "F104", "504, customer left");
		// The transfer is fetched before the F104 is read. The wait polls this same object, so the
		// cancel must change the stored transfer in place.
		TaxiTransfer cancelled = commander.getTaxiTransfers().get(504);
		waitUntil(() -> cancelled.getStatus() == TaxiTransfer.Status.CANCELLED);
		assertEquals("customer left", cancelled.getReasonMsg());

		Intent intent = new Intent(commander, TaxiTransferActivity.class).putExtra("key", 504);
		screen = Robolectric.buildActivity(TaxiTransferActivity.class, intent).setup().get();
		assertEquals(commander.getString(R.string.cancelled), text(screen, R.id.response_info));
		assertEquals("customer left", text(screen, R.id.reason));
		assertTrue(shown(screen, R.id.ok_ask_transfer_button));
		// The taxi is set to occupied first, so the vacant check after the click shows the click
		// set it back.
		commander.setTaxiVacant(false);
		screen.findViewById(R.id.ok_ask_transfer_button).performClick();
		// Acknowledging the cancel records a second F105, which asks for a new transfer.
		waitUntil(() -> backend.events("2001", "F105").size() == 2);
		assertEquals(TaxiTransfer.Status.CANCELLED_OK, cancelled.getStatus());
		assertTrue(commander.isTaxiVacant());
		assertTrue(screen.isFinishing());
	}

	/** Opens Options with the menu key and the taxi device screen in it, as the user does. */
	private PreferenceScreen taxiDeviceScreen(OptionsActivity options) {
		// The taxi device settings are a nested PreferenceScreen. Clicking its row in the root
		// list opens it as a dialog, as a tap does.
		PreferenceScreen screen = (PreferenceScreen) options.findPreference(commander.getString(R.string.pref_key_taxi_device));
		ListView root = (ListView) options.findViewById(android.R.id.list);
		for (int i = 0; i < root.getAdapter().getCount(); i++)
			if (root.getAdapter().getItem(i) == screen)
				root.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
		return screen;
	}

	private static void edit(OptionsActivity options, int key, String value) {
		((EditTextPreference) options.findPreference(options.getString(key))).setText(value);
		// Lets the work posted by the preference change run before the next step.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the check and returns the icon it then shows. */
	private int check(PreferenceScreen screen) throws InterruptedException {
		// The check is the last row of the nested screen's list. getChildAt takes the adapter
		// position as a child index, which holds only while every row is laid out, with no
		// scrolling.
		ListView list = (ListView) screen.getDialog().findViewById(android.R.id.list);
		int position = list.getAdapter().getCount() - 1;
		View row = list.getChildAt(position);
		list.performItemClick(row, position, position);
		// The result icon appears only once the backend has answered, so the test waits for either
		// icon.
		waitUntil(() -> row.findViewById(R.id.ok).getVisibility() == View.VISIBLE
				|| row.findViewById(R.id.close).getVisibility() == View.VISIBLE);
		return row.findViewById(R.id.ok).getVisibility() == View.VISIBLE ? R.id.ok
				: row.findViewById(R.id.close).getVisibility() == View.VISIBLE ? R.id.close : 0;
	}

	@Test
	public void theTaxiDeviceIsSetAndCheckedInOptions() throws Exception {
		startTaxi("key-2001");
		// In taxi mode, the menu key opens Options for a result, as the settings item does in the
		// tabs.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Intent intent = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
		String deviceKey = commander.getString(R.string.pref_key_taxi_device);
		assertEquals("Taxi 7", options.findPreference(deviceKey).getSummary());
		// The map server settings are left out in taxi mode.
		assertNull(options.findPreference(commander.getString(R.string.pref_key_screen_mapserver)));
		PreferenceScreen screen = taxiDeviceScreen(options);
		assertEquals(R.id.ok, check(screen));

		edit(options, R.string.pref_key_api, "stolen");
		assertEquals(R.id.close, check(screen));

		edit(options, R.string.pref_key_taxi_device_psw, "wrong");
		// A wrong password clears both the device name and the device list.
		assertNull(options.findPreference(deviceKey).getSummary());
		assertTrue(commander.getDevices().isEmpty());

		// The API key is still the wrong one here, yet with the right password the device name and
		// id come back.
		edit(options, R.string.pref_key_taxi_device_psw, "taxi");
		assertEquals("Taxi 7", options.findPreference(deviceKey).getSummary());
		assertEquals("2001", commander.getDevices().get(0).getDeviceID());
	}
}
