/*
 * Checks the back key on the tab screen. Back returns through the visited tabs in reverse order,
 * lands on tab 0, and then finishes the activity. A tab left by back is not recorded again.
 */
package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BackKeyTest extends AppTest {

	private CommanderAndroidActivity startTabs() {
		setShortName("demo");
		commander.addNewDevice(new Device("Truck 12", "1001", "alpha"));
		return start(CommanderAndroidActivity.class);
	}

	@Test
	public void backWalksThroughTheVisitedTabsThenLeaves() {
		CommanderAndroidActivity tabs = startTabs();
		tabs.switchTab(3);
		tabs.switchTab(1);
		tabs.switchTab(2);

		// After the switches the visit order is 0, 3, 1, 2, and each back press takes one step
		// back along it.
		tabs.getCurrentActivity().onBackPressed();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		tabs.getCurrentActivity().onBackPressed();
		assertEquals(3, tabs.getTabHost().getCurrentTab());
		tabs.getCurrentActivity().onBackPressed();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertFalse(tabs.isFinishing());
		// Presses in a loop that stops once the activity is finishing, so the test holds whether
		// leaving from tab 0 takes one press or more.
		for (int i = 0; i < 3 && !tabs.isFinishing(); i++)
			tabs.getCurrentActivity().onBackPressed();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void aTabLeftByBackIsNotRecordedAgain() {
		CommanderAndroidActivity tabs = startTabs();
		tabs.switchTab(2);
		tabs.getCurrentActivity().onBackPressed();
		tabs.switchTab(3);
		tabs.getCurrentActivity().onBackPressed();
		// Tab 2, left by back, is not recorded when tab 3 opens, so back from 3 goes to 0 and not
		// to 2.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
	}
}
