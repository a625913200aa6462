/*
 * Tests the app's broadcast receivers. Each step sets the active network on the shadow
 * ConnectivityManager, sends a broadcast through the application and runs the main looper so the
 * receivers handle it. The test then reads the stored Settings flags and the UpdaterService start
 * or stop recorded on the application's shadow. A connectivity change stores the connection and
 * wifi state, stops updates when offline and starts them when wifi is back. A boot starts updates
 * only when background updates are on.
 */
package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ReceiversTest extends AppTest {

	/**
	 * The network is set before the broadcast so the receiver reads the new state. The looper is
	 * idled so delivery happens before the asserts.
	 */
	private void network(NetworkInfo info, String action) {
		ConnectivityManager cm = (ConnectivityManager) commander.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(info);
		commander.sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
	}

	private static NetworkInfo connected(int type) {
		// The arguments are detailed state, network type, subtype 0, available and state, which
		// together describe a live connection of the given type.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	/**
	 * Returns null when nothing was started. Each call takes one entry off the shadow's queue, so
	 * a second call sees only a later start.
	 */
	private String nextStarted() {
		Intent intent = Shadows.shadowOf(commander).getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void connectivityChangesStoreTheStateAndStartOrStopUpdates() {
		// Sets the starting state: app active, no wifi, refresh flag clear. wifiIsBackRefresh is
		// static and would otherwise carry over from an earlier test.
		Settings.setApplicationActiveFlag(commander, true);
		Settings.setWifiAvailable(commander, false);
		UpdaterService.wifiIsBackRefresh = false;

		// A null active network means no connection, and the updater is stopped.
		network(null, ConnectivityManager.CONNECTIVITY_ACTION);
		assertFalse(Settings.getInternetConnectionAvailable(commander));
		assertEquals(UpdaterService.class.getName(),
				Shadows.shadowOf(commander).getNextStoppedService().getComponent().getClassName());

		// Going from no wifi to wifi sets the static refresh flag and starts the updater.
		network(connected(ConnectivityManager.TYPE_WIFI), ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(Settings.getInternetConnectionAvailable(commander));
		assertTrue(Settings.getWifiAvailable(commander));
		assertTrue(UpdaterService.wifiIsBackRefresh);
		assertEquals(UpdaterService.class.getName(), nextStarted());

		// wifi only, and the phone falls back to mobile data: no update
		Settings.setOnlyWIFI(commander, true);
		// With wifi required, mobile data clears the wifi flag and nothing is started.
		network(connected(ConnectivityManager.TYPE_MOBILE), ConnectivityManager.CONNECTIVITY_ACTION);
		assertFalse(Settings.getWifiAvailable(commander));
		assertNull(nextStarted());
		// Clears the static flag again so it does not leak into later tests.
		UpdaterService.wifiIsBackRefresh = false;
	}

	@Test
	public void bootStartsUpdatesOnlyWhenBackgroundUpdatesAreOn() {
		Settings.setApplicationActiveFlag(commander, false);
		// The boot broadcast is sent with a mobile connection up, and the app marked inactive.
		// With background updates still off, nothing starts.
		network(connected(ConnectivityManager.TYPE_MOBILE), Intent.ACTION_BOOT_COMPLETED);
		assertNull(nextStarted());

		Settings.setBackgroundUpdateFlag(commander, true);
		network(connected(ConnectivityManager.TYPE_MOBILE), Intent.ACTION_BOOT_COMPLETED);
		assertEquals(UpdaterService.class.getName(), nextStarted());
	}
}
