/*
 * Host-side Robolectric shadow: no activity here is an SDK sandbox activity (the real check hits
 * an NPE in ActivityThread when LocalActivityManager starts a tab child).
 */
package com.brarevo.commander.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Gives false for every intent, with both arguments ignored.
		return false;
	}
}
