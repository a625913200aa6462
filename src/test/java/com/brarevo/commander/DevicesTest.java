/*
 * Drives the device dialog of the tab screen. It covers adding devices through the new-device form
 * and the short-name prompt that must come first. It also covers validation of the id and
 * password, editing, deleting with a confirmation, and reading the list back after a restart.
 * Dialogs are found through Robolectric's record of shown dialogs, so the helpers depend on the
 * order in which dialogs open.
 */
package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class DevicesTest extends AppTest {

	private Dialog deviceDialog;

	private Dialog openNewDevice() {
		// On the first call the latest dialog is the device list dialog shown with the tab screen.
		// It is kept so that later dialogs opened on top of it don't replace it.
		if (deviceDialog == null)
			deviceDialog = ShadowDialog.getLatestDialog();
		deviceDialog.findViewById(R.id.btnNewDevice).performClick();
		ShadowLooper.idleMainLooper();
		// Returns the last dialog shown. That is normally the form just opened, but in the first
		// test the short-name prompt opens on top, so the form is fetched separately there.
		return ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
	}

	private static void fill(Dialog dialog, String name, String id, String password) {
		((EditText) dialog.findViewById(R.id.editName)).setText(name);
		((EditText) dialog.findViewById(R.id.editId)).setText(id);
		((EditText) dialog.findViewById(R.id.editPasswd)).setText(password);
		// Save checks the id and password. On success it closes the form, and on failure the form
		// stays open.
		dialog.findViewById(R.id.btnSave).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addEditDeleteAndKeepDevicesAcrossRestart() {
		CommanderAndroidActivity tabs = start(CommanderAndroidActivity.class);
		openNewDevice();
		// no short name is stored yet: the prompt comes on top of the new device dialog
		answerShortNamePrompt("demo");
		assertEquals("demo", Settings.getServerShortName(commander));
		// The form sits just below the prompt in the list of shown dialogs.
		Dialog edit = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);

		// A blank name is filled in from the backend account, here Truck 12, and the device
		// arrives with its one POI.
		fill(edit, "", "1001", "alpha");
		assertEquals(1, commander.getDevices().size());
		Device added = commander.getDevices().get(0);
		assertEquals("Truck 12", added.getDeviceName());
		assertEquals(1, added.getPOIs().size());
		assertEquals("Depot", added.getPOIs().get(0).getDescr());
		Spinner spinner = (Spinner) deviceDialog.findViewById(R.id.spinner);
		// The list dialog's spinner shows the new device at once.
		assertEquals("Truck 12", spinner.getAdapter().getItem(0).toString());

		fill(openNewDevice(), "Store", "1002", "beta");
		assertEquals(2, commander.getDevices().size());

		// the list is read back from my_devices.txt at the next start
		commander.restart();
		assertEquals(2, commander.getDevices().size());
		assertEquals("Store", commander.getDevices().get(1).getDeviceName());

		// Index 1 is Store, so the edit form opens filled with its id 1002.
		spinner.setSelection(1);
		deviceDialog.findViewById(R.id.btnEdit).performClick();
		ShadowLooper.idleMainLooper();
		Dialog editDialog = ShadowDialog.getLatestDialog();
		assertEquals("1002", ((EditText) editDialog.findViewById(R.id.editId)).getText().toString());
		fill(editDialog, "Cold store", "1002", "beta");
		assertEquals("Cold store", commander.getDevices().get(1).getDeviceName());
		// A successful edit closes the form.
		assertFalse(editDialog.isShowing());
		// the taxi panel belongs to taxi mode only
		assertEquals(View.GONE, tabs.getCurrentActivity().findViewById(R.id.taxi_view).getVisibility());

		// Deleting needs the positive button of a confirmation. After another restart only Cold
		// store remains, so the deletion was saved too.
		spinner.setSelection(0);
		deviceDialog.findViewById(R.id.btnDelete).performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, commander.getDevices().size());
		commander.restart();
		assertEquals("Cold store", commander.getDevices().get(0).getDeviceName());
	}

	/** Types the short name into the prompt that comes before the first device, and confirms it. */
	private static void answerShortNamePrompt(String shortName) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(prompt).getView()).setText(shortName);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void wrongPasswordOrBlankIdAddsNothing() {
		setShortName("demo");
		start(CommanderAndroidActivity.class);
		Dialog edit = openNewDevice();
		// A wrong password shows the invalid-id toast, adds nothing and keeps the form open for
		// another try.
		fill(edit, "", "1001", "wrong");
		assertEquals(0, commander.getDevices().size());
		assertEquals(commander.getString(R.string.id_or_pass_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isShowing());

		// Clears the earlier toast so that the null check below sees only what the next save
		// shows.
		ShadowToast.reset();
		// An id that is only a space is refused without any toast.
		fill(edit, "Name", " ", "alpha");
		assertEquals(0, commander.getDevices().size());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isShowing());
	}

	@Test
	public void shortNameEndingInTaxiRestartsInTaxiMode() {
		CommanderAndroidActivity tabs = start(CommanderAndroidActivity.class);
		openNewDevice();
		// A name ending in ;taxi turns taxi mode on, finishes the tab screen and starts
		// StartActivity again.
		answerShortNamePrompt("demo;taxi");
		assertTrue(commander.isTaxiMode());
		assertTrue(tabs.isFinishing());
		assertEquals(StartActivity.class.getName(),
				Shadows.shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
