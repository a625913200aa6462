/*
 * Checks what each mode starts with. Commander mode gives four tabs with MainActivity current and
 * shows the dialog holding the new-device button. Taxi mode, chosen by a short name ending in
 * ";taxi", starts MainActivity alone with no dialog.
 */
package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

	@Test
	public void commanderModeOpensTheFourTabsAndTheDeviceDialog() {
		CommanderAndroidActivity tabs = start(CommanderAndroidActivity.class);
		assertEquals(4, tabs.getTabHost().getTabWidget().getTabCount());
		assertTrue(tabs.getCurrentActivity() instanceof MainActivity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.btnNewDevice));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void taxiModeOpensMainActivityAlone() {
		setShortName("demo;taxi");
		MainActivity main = start(MainActivity.class);
		// The taxi panel stays hidden here; TaxiTest stores a taxi device and API key first and
		// sees it shown.
		assertEquals(View.GONE, main.findViewById(R.id.taxi_view).getVisibility());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
