/*
 * Base class for the Robolectric tests. Each test gets a newly started BackendStub and the
 * application object. Helpers then store settings, launch StartActivity to see which screen it
 * routes to, and start UpdaterService by hand. The timing helpers alternate real sleeps with
 * idling the main looper, so work that background threads post back to the main thread gets run.
 * After each test the service is destroyed if one was built.
 */
package com.brarevo.commander;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.brarevo.commander.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a freshly seeded backend stand-in and starts the app from StartActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendStub backend;
	protected CommanderApplication commander;
	/**
	 * Set by runService. A test that destroys the service itself must null this field, so that
	 * stopService does not destroy it a second time.
	 */
	protected ServiceController<UpdaterService> service;

	@Before
	public void startBackend() throws Exception {
		backend = BackendStub.start();
		commander = (CommanderApplication) RuntimeEnvironment.getApplication();
	}

	/** Stores the short name as the Options screen does, restarting in the mode it names. */
	protected void setShortName(String shortName) {
		Settings.setServerShortName(commander, shortName);
		// Example: "demo;taxi " trims to a name ending in ";taxi" and turns taxi mode on, while
		// "demo" leaves it off.
		commander.setTaxiMode(shortName.trim().endsWith(";taxi"));
		commander.restart();
	}

	/** Starts StartActivity and the activity it opens, which must be of the given class. */
	protected <T extends Activity> T start(Class<T> expected) {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Robolectric does not follow the intent that StartActivity fires, so this reads the
		// intent, checks its target class and builds that activity from it.
		Intent next = Shadows.shadowOf(start).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Starts the tabs with the two seeded devices stored and a refresh time of one second. */
	protected CommanderAndroidActivity startWithDevices() {
		setShortName("demo");
		commander.addNewDevice(new Device("Truck 12", "1001", "alpha"));
		commander.addNewDevice(new Device("Store", "1002", "beta"));
		commander.getSharedPreferences(Settings.PREFS_NAME, 0).edit()
				.putString(commander.getString(R.string.pref_key_refreshtime), "1").commit();
		return start(CommanderAndroidActivity.class);
	}

	/** Starts the service the app asked for, as Android would. */
	protected void runService() throws InterruptedException {
		Intent intent = Shadows.shadowOf(commander).getNextStartedService();
		assertEquals(UpdaterService.class.getName(), intent.getComponent().getClassName());
		// The wait below ends once the service has stored a timestamp different from this one.
		String lastTimestamp = Settings.getLastTimeStamp(commander);
		service = Robolectric.buildService(UpdaterService.class, intent).create().startCommand(0, 1);
		waitUntil(() -> !Settings.getLastTimeStamp(commander).equals(lastTimestamp));
		// Leaves extra time for UI work posted after the timestamp was written.
		settle(100);
	}

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
	}

	/** Runs what background threads post to the main thread until the condition holds (15 s at most). */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds of at least 50 ms give the 15 s limit. Running out does not fail here, so
		// callers assert afterwards.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			settle(50);
	}

	/** Lets background threads finish and runs what they posted to the main thread. */
	protected static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			// Each round sleeps 20 ms in real time, then runs the main-looper tasks due within the
			// next 20 ms. So settle(100) takes about five rounds.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		} while (System.currentTimeMillis() < end);
	}
}
