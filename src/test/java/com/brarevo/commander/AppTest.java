package com.brarevo.commander;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.brarevo.commander.backend.BackendStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Runs each test against a freshly seeded backend stand-in and starts the app from StartActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendStub backend;
	protected CommanderApplication commander;

	@Before
	public void startBackend() throws Exception {
		backend = BackendStub.start();
		commander = (CommanderApplication) RuntimeEnvironment.getApplication();
	}

	/** Stores the short name as the Options screen does, restarting in the mode it names. */
	protected void setShortName(String shortName) {
		Settings.setServerShortName(commander, shortName);
		commander.setTaxiMode(shortName.trim().endsWith(";taxi"));
		commander.restart();
	}

	/** Starts StartActivity and the activity it opens, which must be of the given class. */
	protected <T extends Activity> T start(Class<T> expected) {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = Shadows.shadowOf(start).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Runs what background threads post to the main thread until the condition holds (5 s at most). */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			settle(50);
	}

	/** Lets background threads finish and runs what they posted to the main thread. */
	protected static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		} while (System.currentTimeMillis() < end);
	}
}
