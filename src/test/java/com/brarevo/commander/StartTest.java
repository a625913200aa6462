package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void commanderModeOpensTheFourTabsAndTheDeviceDialog() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = Shadows.shadowOf(start).getNextStartedActivity();
		assertEquals(CommanderAndroidActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		CommanderAndroidActivity tabs = Robolectric.buildActivity(CommanderAndroidActivity.class, next).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals(4, host.getTabWidget().getTabCount());
		assertTrue(tabs.getCurrentActivity() instanceof MainActivity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.btnNewDevice));
		assertTrue(dialog.isShowing());
	}
}
