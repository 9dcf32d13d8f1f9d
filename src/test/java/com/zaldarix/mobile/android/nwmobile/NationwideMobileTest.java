/*
 * Checks under Robolectric that the splash activity binds the app's service, starts MainActivity
 * within two seconds of main-looper time and finishes itself. It then checks that the home screen
 * built from that intent has its five navigation rows.
 */
package com.zaldarix.mobile.android.nwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zaldarix.mobile.android.nwmobile.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NationwideMobileTest {
	@Test
	public void splashOpensHomeWithItsRows() {
		NationwideMobile splash = Robolectric.buildActivity(NationwideMobile.class).setup().get();
		assertNotNull(((NationwideApplication) splash.getApplication()).getNationwideService());
		// Runs main-thread work that falls due within two seconds of looper time, so the splash's
		// hand-over has already been started when it is read below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, splash.isFinishing());

		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		for (int id : new int[] { R.id.nav_item_accounts, R.id.nav_item_agent_info, R.id.nav_item_accident_help,
				R.id.nav_item_claims, R.id.nav_item_about }) {
			assertNotNull(home.findViewById(id));
		}
	}
}
