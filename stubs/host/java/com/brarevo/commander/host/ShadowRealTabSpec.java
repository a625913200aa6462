/*
 * Host-side Robolectric shadow: the real TabHost.TabSpec code runs (Robolectric's own shadow fakes
 * it).
 */
package com.brarevo.commander.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
