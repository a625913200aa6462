/*
 * Host-side Robolectric shadow: as on a phone, the default sounds exist, so getRingtone gives a
 * Ringtone (Robolectric's host has no sounds and answers null).
 */
package com.brarevo.commander.host;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RingtoneManager.class)
public class ShadowDefaultRingtoneManager {

	@Implementation
	protected static Ringtone getRingtone(Context context, Uri uri) {
		// Ignores the uri: every call gives a new Ringtone, whatever sound it names.
		return new Ringtone(context, true);
	}
}
