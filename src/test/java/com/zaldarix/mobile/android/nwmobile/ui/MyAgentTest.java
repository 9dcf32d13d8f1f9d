package com.zaldarix.mobile.android.nwmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

/** Home's My Agent row for customers with no, one and several agents, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyAgentTest {
	@Before
	public void startBackend() throws Exception {
		BackendStandIn.start();
	}

	/** Idles the main looper until done holds, while the service's workers answer. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of 50 ms, or about 15 seconds, each sleeping and then idling so that
		// results the workers post to the main looper get to run.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A condition still false after the last round fails the test here.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Removes the next started intent from the queue.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Logs in on the log-in screen, then opens My Agent from Home. */
	static MyAgentInfoMenuActivity myAgent(String user, String password) throws Exception {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_username)).setText(user);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_commit).performClick();
		// The log-in screen finishes only when the log-in is accepted.
		await(login::isFinishing);
		// Home is built after the log-in, so it opens in the logged-in state.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.nav_item_agent_info).performClick();
		return Robolectric.buildActivity(MyAgentInfoMenuActivity.class, next(home)).setup().get();
	}

	@Test
	public void oneAgentOpensAtOnceAndClosesTheMenuOnReturn() throws Exception {
		MyAgentInfoMenuActivity menu = myAgent("mrivera", "Harbor77");
		// peek leaves the intent queued; the wait ends once the started intent carries the agent's
		// JSON, and the next line takes it.
		await(() -> shadowOf(menu).peekNextStartedActivityForResult().intent.hasExtra("MyAgentInfoJSON"));
		Intent opened = shadowOf(menu).getNextStartedActivityForResult().intent;
		MyAgentInfoActivity agent = Robolectric.buildActivity(MyAgentInfoActivity.class, opened).setup().get();
		assertEquals("OKAFOR INSURANCE SERVICES", ((TextView) agent.findViewById(R.id.detail_company_name)).getText().toString());

		agent.finish();
		// The detail's own result code and intent are passed back to the menu as the platform
		// would pass them.
		shadowOf(menu).receiveResult(opened, shadowOf(agent).getResultCode(), shadowOf(agent).getResultIntent());
		// With a single agent the menu has no list to return to, so it finishes.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void severalAgentsShowAListWhoseRowsOpenThem() throws Exception {
		MyAgentInfoMenuActivity menu = myAgent("dwestbrook", "Maple1420");
		LinearLayout rows = (LinearLayout) menu.findViewById(R.id.my_agent_list_placeholder);
		// This customer has two agents, so two rows appear once the answer is in.
		await(() -> rows.getChildCount() == 2);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.my_agent_list).getVisibility());
		assertEquals("Contact: CARLOS M DELGADO", ((TextView) rows.getChildAt(1).findViewById(R.id.my_agent_list_row_agent_name)).getText().toString());

		rows.getChildAt(1).performClick();
		Intent opened = shadowOf(menu).getNextStartedActivityForResult().intent;
		MyAgentInfoActivity agent = Robolectric.buildActivity(MyAgentInfoActivity.class, opened).setup().get();
		assertEquals("Contact: CARLOS M DELGADO", ((TextView) agent.findViewById(R.id.detail_contact_name)).getText().toString());

		agent.finish();
		shadowOf(menu).receiveResult(opened, shadowOf(agent).getResultCode(), shadowOf(agent).getResultIntent());
		// With several agents the menu stays open to show its list.
		assertFalse(menu.isFinishing());
	}

	@Test
	public void noAgentOffersTheAgentMap() throws Exception {
		MyAgentInfoMenuActivity menu = myAgent("tnguyen", "Welcome99");
		await(() -> menu.findViewById(R.id.my_agent_not_assigned).getVisibility() == View.VISIBLE);
		menu.findViewById(R.id.find_an_agent_button).performClick();
		Intent map = next(menu);
		assertEquals(NWMapActivity.class.getName(), map.getComponent().getClassName());
		// MapType 0 is the agent map.
		assertEquals(0, map.getIntExtra("MapType", -1));
	}
}
