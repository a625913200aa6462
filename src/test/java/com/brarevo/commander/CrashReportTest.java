/*
 * Checks the crash report path. An uncaught exception must be written to a .stacktrace file in the
 * app's files directory and still be passed, exactly once, to the handler that was installed
 * earlier. At the next start the main screen offers the report, and it either sends the report
 * through a share chooser or deletes it. Both answers leave no report file behind.
 */
package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CrashReportTest extends AppTest {

	private final List<Throwable> passedOn = new ArrayList<>();
	private Thread.UncaughtExceptionHandler before;

	/** Android's own handler, which ends the process, stands first in the chain. */
	@Before
	public void androidHandler() {
		before = Thread.getDefaultUncaughtExceptionHandler();
		// Records what the chain passes on instead of ending the process. The earlier handler is
		// put back after each test.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	private int reports() {
		return commander.getFilesDir().list((dir, name) -> name.endsWith(".stacktrace")).length;
	}

	/** Crashes after the main screen was created twice (a language change recreates it). */
	private void crash() {
		start(CommanderAndroidActivity.class);
		// Creating the screen a second time must not put the app's handler into the chain twice,
		// which the single passed-on exception below confirms.
		start(CommanderAndroidActivity.class);
		IllegalStateException boom = new IllegalStateException("boom");
		// Calls the default handler directly, as the runtime does for a thread that dies from this
		// exception.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		assertEquals(1, passedOn.size());
		assertEquals(boom, passedOn.get(0));
		assertEquals(1, reports());
	}

	private Activity mainOfNextStart() {
		return start(CommanderAndroidActivity.class).getCurrentActivity();
	}

	@Test
	public void aCrashIsSavedAndMailedAtTheNextStart() {
		crash();
		Activity main = mainOfNextStart();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
		// The chooser wraps the actual send intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: boom"));
		// Sending also removes the file, so no report is left for the following start.
		assertEquals(0, reports());
	}

	@Test
	public void aCrashReportRefusedIsDeleted() {
		crash();
		Activity main = mainOfNextStart();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, reports());
		// Refusing deletes the file and starts no activity.
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
	}
}
