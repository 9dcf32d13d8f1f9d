package com.zaldarix.mobile.android.nwmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStandIn;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {
	/**
	 * Set fresh in setUp for each test.
	 */
	private NationwideApplication app;

	@Before
	public void setUp() throws Exception {
		BackendStandIn.start();
		app = (NationwideApplication) RuntimeEnvironment.getApplication();
		// AlarmHelper holds its alarms in statics, which outlive a test's application.
		app.logOut(false);
	}

	/** Opens the home screen's options menu and picks its log-in item; returns the screen it starts. */
	private static Intent pickLogInItem(MainActivity home, String title) {
		// The menu has to be opened before the shadow has an options menu to return.
		home.openOptionsMenu();
		Menu menu = shadowOf(home).getOptionsMenu();
		// The item's title tracks the session: "Log In" while logged out and "Log Out" while
		// logged in.
		assertEquals(title, menu.findItem(R.id.menu_login).getTitle());
		menu.performIdentifierAction(R.id.menu_login, 0);
		return shadowOf(home).getNextStartedActivity();
	}

	/** Types into the real fields, taps Log In and waits for the service's answer. */
	private static void attempt(LogInActivity login, String user, String password) throws InterruptedException {
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// checkedPerformClick fails if the button is hidden or disabled, so a login that never
		// enabled the button fails here and not in the wait below.
		shadowOf((View) login.findViewById(R.id.login_commit)).checkedPerformClick();
		View processing = login.findViewById(R.id.login_processing);
		// The loop ends when the screen finishes (accepted) or the processing view hides (refused
		// or failed). Every 20 ms it idles the main looper so that callbacks posted by the
		// service's worker run, and it gives up after 10000 ms.
		for (long end = System.currentTimeMillis() + 10000; !login.isFinishing() && processing.isShown(); Thread.sleep(20)) {
			assertTrue("no answer to the log-in", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String message(LogInActivity login) {
		return ((TextView) login.findViewById(R.id.login_error_message_text)).getText().toString();
	}

	@Test
	public void logsInFromTheHomeMenuAndOutAgain() throws Exception {
		// The controller is kept so that home can be paused and resumed around the log-in, as the
		// platform would do.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = pickLogInItem(home.get(), "Log In");
		home.pause();
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
		attempt(login, "dwestbrook", "Maple1420");
		assertTrue(login.isFinishing());
		assertEquals("/customers/1001", app.getLou().getCustomerUri());

		// Resuming home brings the menu back, now titled Log Out.
		home.resume();
		intent = pickLogInItem(home.get(), "Log Out");
		// It finishes in onCreate, so the platform goes no further in its life cycle.
		assertTrue(Robolectric.buildActivity(LogOutActivity.class, intent).create().get().isFinishing());
		// Logging out clears the logged-in user.
		assertNull(app.getLou());
		// The helper asserts the title, so this line checks that the menu reads Log In again.
		pickLogInItem(home.get(), "Log In");
	}

	@Test
	public void aPasswordWithLettersBeyondLatin1LogsIn() throws Exception {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		// Ł and ą lie outside ISO-8859-1; the log-in still succeeds, as customer 1002.
		attempt(login, "zkowalska", "Łąka2011");
		assertTrue(app.isLoggedIn());
		assertEquals("/customers/1002", app.getLou().getCustomerUri());
	}

	@Test
	public void theLogInReplyWithItsSessionStaysOutOfTheLog() throws Exception {
		attempt(Robolectric.buildActivity(LogInActivity.class).setup().get(), "dwestbrook", "Maple1420");
		assertTrue(app.isLoggedIn());
		// Every log entry is checked, and none may contain the text nwieSession.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("nwieSession"));
		}
	}

	@Test
	public void refusedLogInsShowTheirMessageRowsAndActions() throws Exception {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		// A password that differs only in its last digit is refused with the plain invalid
		// message.
		attempt(login, "dwestbrook", "Maple1421");
		assertEquals(login.getString(R.string.login_error_invalid_username_password), message(login));
		// A plain refusal has no action row, unlike the cases below.
		assertNull(login.findViewById(R.id.login_error_content));
		assertFalse(login.isFinishing() || app.isLoggedIn());

		// Each case holds the user, the password, the name of the expected string resource and the
		// URI its action row must open.
		String[][] cases = { { "lockedout", "Locked123", "login_error_locked_user", "tel:18005550100" },
				{ "disabled1", "Disabled1", "login_error_disabled_access", "tel:18005550101" },
				{ "resetpass", "Reset1234", "login_error_password_reset", "https://www.insurer.example/access/web/login.htm" } };
		for (String[] c : cases) {
			attempt(login, c[0], c[1]);
			// The message resource is looked up by name, so each case can name its string.
			assertEquals(login.getString(login.getResources().getIdentifier(c[2], "string", login.getPackageName())), message(login));
			login.findViewById(R.id.login_error_content).performClick();
			Intent action = shadowOf(login).getNextStartedActivity();
			assertEquals(c[3], action.getDataString());
			// For example, "tel:18005550100" must start ACTION_CALL, while the https URL must
			// start ACTION_VIEW.
			assertEquals(c[3].startsWith("tel:") ? Intent.ACTION_CALL : Intent.ACTION_VIEW, action.getAction());
		}

		BackendStandIn.stop();
		attempt(login, "dwestbrook", "Maple1420");
		assertEquals(login.getString(R.string.login_error_generic), message(login));
		assertFalse(app.isLoggedIn());
	}

	@Test
	public void fieldsShorterThanSixKeepTheButtonDisabled() {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		View commit = login.findViewById(R.id.login_commit);
		// Only lengths of 0, 5 and 6 occur, so the button enables only when both fields reach six;
		// for example, "abcde" with "abcdef" stays disabled.
		String[][] cases = { { "", "" }, { "abcde", "abcdef" }, { "abcdef", "abcde" }, { "abcdef", "abcdef" } };
		for (String[] c : cases) {
			((EditText) login.findViewById(R.id.login_username)).setText(c[0]);
			((EditText) login.findViewById(R.id.login_password)).setText(c[1]);
			assertEquals(c[1].length() == 6 && c[0].length() == 6, commit.isEnabled());
		}
	}

	@Test
	public void anAlarmFiringLogsOutAndTheNextLogInSaysTheSessionTimedOut() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.pause();
		attempt(Robolectric.buildActivity(LogInActivity.class).setup().get(), "mrivera", "Harbor77");
		// Taken right after the log-in, so both alarm times can be stated from it.
		long loggedIn = SystemClock.elapsedRealtime();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		// The resume comes five minutes after the log-in, so the rolling alarm is due at 5 + 20 =
		// 25 minutes, before the master alarm at 60.
		home.resume();
		// The master alarm set at log-in (60 minutes) and the rolling one set by the resume (20).
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		assertEquals(2, alarms.getScheduledAlarms().size());
		// peekNextScheduledAlarm returns the earliest alarm, which is the rolling one.
		assertEquals(loggedIn + 25 * 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(loggedIn + 60 * 60000, alarms.getScheduledAlarms().get(1).getTriggerAtMs());

		// Firing it and idling the looper runs the log-out.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isLoggedIn());
		// The timed-out flag makes the next log-in screen open with the timeout message.
		assertTrue(app.isSessionTimedOut());
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		assertEquals(login.getString(R.string.login_error_session_timeout), message(login));
	}
}
