package com.zaldarix.mobile.android.nwmobile.ui;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost and TabSpec shadows keep the tab indicators off the
 * TabWidget; these empty ones let the real TabHost run (robolectric.properties applies both to
 * every run).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * Static, since Robolectric creates shadow instances by reflection, with no enclosing
	 * instance.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
