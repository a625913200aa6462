package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarevo.commander.dataobjects.TaxiTransfer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class TaxiTest extends AppTest {

	private MainActivity main;

	/** The taxi device, its API key and the taxi short name are stored; the app starts. */
	private MainActivity startTaxi(String apiKey) {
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
		startTaxi("key-2001");
		assertEquals(View.VISIBLE, main.findViewById(R.id.taxi_view).getVisibility());
		assertEquals("Taxi 7", commander.getDevices().get(0).getDeviceName());
		assertEquals(commander.getString(R.string.taxi_vacant), text(R.id.taxi_state));

		Button state = (Button) main.findViewById(R.id.taxi_state_btn);
		state.performClick();
		assertEquals(commander.getString(R.string.taxi_occupied), text(R.id.taxi_state));
		waitUntil(() -> backend.events("2001", "F106").size() == 1);
		commander.restart();
		assertFalse(commander.isTaxiVacant());

		state.performClick();
		assertEquals(commander.getString(R.string.taxi_vacant), text(R.id.taxi_state));
		waitUntil(() -> backend.events("2001", "F105").size() == 2);
		commander.restart();
		assertTrue(commander.isTaxiVacant());
	}

	@Test
	public void aWrongApiKeyIsToldAndNotRecorded() throws Exception {
		startTaxi("stolen");
		main.findViewById(R.id.taxi_state_btn).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(commander.getString(R.string.wrongapi), ShadowToast.getTextOfLatestToast());
		assertTrue(backend.events("2001", "F106").isEmpty());
	}
}
