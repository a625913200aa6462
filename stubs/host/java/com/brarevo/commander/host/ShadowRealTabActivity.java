/*
 * Host-side Robolectric shadow: lets the real TabActivity run its tab children (Robolectric's own
 * shadow is a fake that starts none).
 */
package com.brarevo.commander.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowParentActivity {
}
