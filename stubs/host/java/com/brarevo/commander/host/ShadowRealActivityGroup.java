/*
 * Host-side Robolectric shadow: lets the real ActivityGroup run its children (Robolectric's own
 * shadow is a fake that starts none).
 */
package com.brarevo.commander.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowParentActivity {
}
