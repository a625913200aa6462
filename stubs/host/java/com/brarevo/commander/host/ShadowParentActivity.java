/*
 * Host-side Robolectric shadow: Android's own behaviour for an activity inside a TabActivity,
 * where getParent() is the hosting activity. Robolectric's ShadowActivity answers null there.
 */
package com.brarevo.commander.host;

import android.app.Activity;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {

	@RealObject
	private Activity realActivity;

	@Override
	public Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
