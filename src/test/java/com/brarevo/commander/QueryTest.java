/*
 * Tests the query tab of the tabs started with devices. Filters are chosen through two
 * MultiSpinners, for category and device, and an interval Spinner. choose works a MultiSpinner's
 * dialog as a user would. runQuery sets the interval position, presses the query button and waits
 * for the progress dialog to close before the result list is read. The expected counts are the
 * backend's events in each window.
 */
package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class QueryTest extends AppTest {

	private QueryEventsActivity query;

	private QueryEventsActivity openQueryTab() {
		CommanderAndroidActivity tabs = startWithDevices();
		tabs.switchTab(1);
		return (QueryEventsActivity) tabs.getCurrentActivity();
	}

	/** Ticks just the given items, unticking the others, of a MultiSpinner, as a user does in its dialog. */
	private static void choose(MultiSpinner spinner, int... items) {
		spinner.performClick();
		// Lets the work posted by the click run, so the dialog and its list exist before they are
		// read.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			boolean wanted = false;
			// Repeated items do no harm, since the loop only ORs in matches.
			for (int item : items)
				wanted |= item == i;
			if (wanted != list.isItemChecked(i))
				list.performItemClick(null, i, i);
		}
		// The positive button applies the ticks. The idle after it lets the spinner update its
		// shown text, which the test checks next.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * interval is a Spinner position: 0 is the last hour and 1 the last six hours.
	 */
	private ListView runQuery(int interval) throws InterruptedException {
		((Spinner) query.findViewById(R.id.spinner_interval)).setSelection(interval);
		query.findViewById(R.id.btn_query).performClick();
		ListView list = (ListView) query.findViewById(R.id.listViewQueries);
		// The progress dialog is taken right after the click, while it shows. Its closing is what
		// marks the end of the query.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		return list;
	}

	@Test
	public void categoriesAndDevicesFromTheBackendNarrowTheQuery() throws Exception {
		query = openQueryTab();
		MultiSpinner categories = (MultiSpinner) query.findViewById(R.id.spinner_category);
		MultiSpinner devices = (MultiSpinner) query.findViewById(R.id.spinner_devices);
		// With nothing narrowed, the spinner reads "All categories".
		assertEquals("All categories", categories.getSelectedItem());
		categories.performClick();
		assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		assertEquals("Positions", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(1));
		// Cancelling closes the dialog without applying anything, so the first query still covers
		// every category.
		ShadowAlertDialog.getLatestAlertDialog().cancel();

		// every category, every device, last 6 hours
		ListView list = runQuery(1);
		assertEquals(8, list.getAdapter().getCount());

		// positions of the truck only
		choose(categories, 1);
		assertEquals("Positions", categories.getSelectedItem());
		choose(devices, 0);
		list = runQuery(1);
		// All three hits carry P100, the position code of the truck, which is device 0.
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			assertEquals("P100", ((Message) list.getAdapter().getItem(i)).getEventCode());

		// the last hour has no position
		list = runQuery(0);
		assertEquals(0, list.getAdapter().getCount());

		// alarms and measurements of both devices in the last hour: the alert
		choose(categories, 0, 2);
		choose(devices, 0, 1);
		list = runQuery(0);
		// Only one alarm or measurement falls in the last hour. Tapping it opens a details dialog
		// whose message starts with the device name and a newline.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list, 0, 0);
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(details).getMessage().toString().startsWith("Truck 12\n"));
	}
}
