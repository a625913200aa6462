/*
 * Host-side Robolectric shadow: the real TabHost code runs (Robolectric's own shadow fakes it).
 */
package com.brarevo.commander.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
