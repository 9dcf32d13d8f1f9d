package com.zaldarix.mobile.android.nwmobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.zaldarix.mobile.android.nwmobile.service.NationwideService;

import org.robolectric.Robolectric;

/**
 * The host's part of binding NationwideService under Robolectric: the real service's binder is
 * handed to the application's bindService call. Robolectric picks this class by its name.
 */
public class TestNationwideApplication extends NationwideApplication {
	@Override
	public void onCreate() {
		// This runs before super.onCreate() so the binder is registered before the application's
		// bindService call asks for it.
		NationwideService service = Robolectric.setupService(NationwideService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(
				new ComponentName(this, NationwideService.class), service.onBind(null));
		super.onCreate();
	}
}
