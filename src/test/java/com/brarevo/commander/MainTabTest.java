/*
 * Exercises the main tab against the seeded BackendStub. It covers a full load of the two devices'
 * events and incremental updates that follow the stored last timestamp. It also covers the details
 * dialog with its Map and Graph buttons, manual refresh mode, and the alert list on the query tab.
 * Each test starts the tab screen with startWithDevices and then calls runService. runService
 * waits until the service has stored a timestamp, so the list is filled before anything is
 * checked.
 */
package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarevo.commander.dataobjects.ValidAndroidEvents;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MainTabTest extends AppTest {

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.listViewMessages);
	}

	@Test
	public void updatesFillTheListThenFollowTheLastTimestamp() throws Exception {
		CommanderAndroidActivity tabs = startWithDevices();
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		// Marks the app's own process as background importance before the service runs. The single
		// notification asserted below is expected in that state.
		ActivityManager am = (ActivityManager) commander.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				commander.getPackageName(), 1, null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		ArrayList<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
		processes.add(background);
		Shadows.shadowOf(am).setProcesses(processes);
		runService();

		// full reload: the eight events of the two devices, newest first, the alert coloured
		ListView list = list(main);
		assertEquals(8, list.getAdapter().getCount());
		// Index 0 is the newest event, the E130 alert of Truck 12.
		Message newest = (Message) list.getAdapter().getItem(0);
		assertEquals("E130", newest.getEventCode());
		assertEquals("Truck 12", newest.getName());
		// The description ends with the place in brackets, longitude (E) before latitude (N), each
		// with six decimals.
		assertTrue(newest.getDescription().startsWith("Burglary in zone 3 (Loading bay) (E19.080000 N47.500000)"));
		View row = list.getAdapter().getView(0, null, list);
		// An alert row's background is the alert colour.
		assertEquals(commander.getResources().getColor(R.color.AlertColor),
				((ColorDrawable) row.findViewById(R.id.layoutRow).getBackground()).getColor());
		// One unseen alert: its counter shows 1 and the show-alerts button is enabled.
		assertEquals("1", ((TextView) main.findViewById(R.id.txtAlertNbr)).getText().toString());
		assertTrue(main.findViewById(R.id.btnShowAlerts).isEnabled());
		assertEquals(View.GONE, main.findViewById(R.id.brarevo_logo).getVisibility());
		NotificationManager nm = (NotificationManager) commander.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted asynchronously, so the test waits for it before asserting.
		waitUntil(() -> Shadows.shadowOf(nm).size() == 1);
		assertEquals(1, Shadows.shadowOf(nm).size());

		// the next pass asks only for what came after the newest event
		backend.addEvent("1001", "P100", null);
		// The one added event makes nine rows, and it goes to the top as the newest.
		waitUntil(() -> list.getAdapter().getCount() == 9);
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("P100", ((Message) list.getAdapter().getItem(0)).getEventCode());
		// The stored last timestamp moves to 10, so the pass after this one asks only for events
		// after it.
		assertEquals(Integer.toString(10), Settings.getLastTimeStamp(commander));
	}

	@Test
	public void textsAreShownAsSentAndSentTimesKeepTheirMilliseconds() throws Exception {
		// A dollar sign and a backslash are the characters that Java regex replacement strings
		// treat specially. The sent text must come through with both unchanged.
		backend.addEvent("1001", "F103", "fare $1 \\ paid");
		startWithDevices();
		runService();
		// F103 is shown as "Transfer refused: " followed by the sent text.
		assertEquals("Transfer refused: fare $1 \\ paid", commander.getMessages().get(0).getDescription());

		ValidAndroidEvents event = new ObjectMapper().readValue(
				"{\"cda_sent\":\"2026-12-16 10:00:00.123456+0000\"}", ValidAndroidEvents.class);
		assertEquals(1797415200123L, event.getCda_sent().getTime());
	}

	@Test
	public void tappingARowShowsItsDetailsWithGraphAndMapButtons() throws Exception {
		CommanderAndroidActivity tabs = startWithDevices();
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		runService();
		ListView list = list(main);

		// the alert has a position: Map switches to tab 2 and the alert counts as seen
		list.performItemClick(list, 0, 0);
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(details).getMessage().toString().startsWith("Truck 12\n"));
		// Neutral is the Graph button and positive is the Map button. The alert has no chart data,
		// so Graph is hidden.
		assertEquals(View.GONE, details.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		assertEquals("0", ((TextView) main.findViewById(R.id.txtAlertNbr)).getText().toString());
		details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, tabs.getTabHost().getCurrentTab());

		// a measurement has chart data and no position: Graph switches to tab 3
		tabs.switchTab(0);
		int measurement = 0;
		// M200 is searched for rather than assumed at a fixed index, since its row depends on the
		// seeded times.
		while (!"M200".equals(((Message) list.getAdapter().getItem(measurement)).getEventCode()))
			measurement++;
		list.performItemClick(list, measurement, 0);
		details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, details.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void manualModeStopsPeriodicUpdatesAndRefreshRunsOne() throws Exception {
		CommanderAndroidActivity tabs = startWithDevices();
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		runService();
		View refresh = main.findViewById(R.id.btnManualRefresh);
		// In automatic mode the manual refresh button is disabled.
		assertFalse(refresh.isEnabled());

		main.findViewById(R.id.btnStopPeriodicRefresh).performClick();
		// Stopping periodic updates needs a confirmation. After it, manual mode is stored, refresh
		// is enabled and the service is stopped.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Settings.getManualMode(commander));
		assertTrue(refresh.isEnabled());
		assertEquals(UpdaterService.class.getName(),
				Shadows.shadowOf(commander).getNextStoppedService().getComponent().getClassName());
		// Destroyed by hand and nulled, so runService can build a fresh one and stopService skips
		// it.
		service.destroy();
		service = null;

		// one update: the service runs once and stops itself
		backend.addEvent("1002", "E130", null);
		refresh.performClick();
		// The click only asks for the service to start and shows a pending toast. runService then
		// performs that start.
		assertEquals(commander.getString(R.string.update_pending), ShadowToast.getTextOfLatestToast());
		// Clearing the messages makes index 0 the result of this single update.
		commander.getMessages().clear();
		runService();
		assertEquals("E130", commander.getMessages().get(0).getEventCode());
		assertEquals("1002", commander.getMessages().get(0).getId());
		for (int i = 0; i < 40 && !Shadows.shadowOf(service.get()).isStoppedBySelf(); i++)
			settle(50);
		waitUntil(() -> Shadows.shadowOf(service.get()).isStoppedBySelf());
		assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
		// a refresh that comes before the stopped service is gone runs one more update
		backend.addEvent("1001", "P100", null);
		// A second start command, with id 2, reaches the same instance after it has asked to stop.
		service.startCommand(0, 2);
		waitUntil(() -> "P100".equals(commander.getMessages().get(0).getEventCode()));
		assertEquals("1001", commander.getMessages().get(0).getId());
		service.destroy();
		service = null;

		// pressing stop again returns to automatic updates at once
		main.findViewById(R.id.btnStopPeriodicRefresh).performClick();
		assertFalse(Settings.getManualMode(commander));
		assertFalse(refresh.isEnabled());
		assertNotNull(Shadows.shadowOf(commander).getNextStartedService());
	}

	@Test
	public void showAlertsListsTheAlertsOnTheQueryTab() throws Exception {
		CommanderAndroidActivity tabs = startWithDevices();
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		runService();
		main.findViewById(R.id.btnShowAlerts).performClick();
		ShadowLooper.idleMainLooper();
		// Tab 1 is the query tab. Of the eight messages it lists only the alert, E130.
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		ListView queries = (ListView) tabs.getCurrentActivity().findViewById(R.id.listViewQueries);
		assertEquals(1, queries.getAdapter().getCount());
		assertEquals("E130", ((Message) queries.getAdapter().getItem(0)).getEventCode());
	}
}
