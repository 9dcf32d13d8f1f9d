package com.zaldarix.mobile.android.nwmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Claim;
import com.zaldarix.mobile.android.nwmobile.model.LoggedOnUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {
	/** The geocoder's answer for the worker thread's own Geocoder (ShadowGeocoder keeps one per instance). */
	@Implements(Geocoder.class)
	public static class GivenGeocoder {
		static List<Address> answer = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return answer;
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup();
	}

	static <T extends Activity> ActivityController<T> open(Activity from, int view, Class<T> type) {
		from.findViewById(view).performClick();
		return next(from, type);
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void assertStarted(Activity a, String action, String data) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(action, i.getAction());
		assertEquals(data, i.getDataString());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Opens an OptionListActivity from the row, taps the value and hands its result back. */
	static void pick(Activity a, int opener, String value) {
		a.findViewById(opener).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		OptionListActivity list = Robolectric.buildActivity(OptionListActivity.class, request).setup().get();
		ViewGroup rows = list.findViewById(R.id.option_list_placeholder);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (value.equals(((TextView) row.findViewById(R.id.option_list_name)).getText().toString())) {
				row.findViewById(R.id.option_list_content).performClick();
			}
		}
		shadowOf(a).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	static Cursor claimRow() {
		Cursor c = new Claim(RuntimeEnvironment.getApplication()).open().fetchAllClaims();
		assertTrue(c.moveToFirst());
		return c;
	}

	static String column(String name) {
		return claimRow().getString(claimRow().getColumnIndexOrThrow(name));
	}

	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static ActivityController<ClaimDetailActivity> newClaim() {
		ClaimsActivity claims = open(home(), R.id.nav_item_claims, ClaimsActivity.class).get();
		return open(claims, R.id.nav_start_new_claim, ClaimDetailActivity.class);
	}

	static void logIn() {
		((NationwideApplication) RuntimeEnvironment.getApplication())
				.setLou(new LoggedOnUser("3600", "200", "OK", "/customers/1", "session"));
	}

	@Test
	public void accidentHelpAsksAboutInjuriesCallsHelpAndOpensItsScreens() {
		AccidentHelpActivity help = open(home(), R.id.nav_item_accident_help, AccidentHelpActivity.class).get();
		assertEquals("Was anyone injured in the accident?", message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertStarted(help, Intent.ACTION_CALL, "tel:911");

		help.findViewById(R.id.call_for_tow_truck_button).performClick();
		assertEquals("Are you an Acme customer?", message());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(message().contains("limited to Acme customers"));
		help.findViewById(R.id.call_for_tow_truck_button).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		assertStarted(help, Intent.ACTION_CALL, "tel:1-800-555-0100");
		logIn();
		help.findViewById(R.id.call_for_tow_truck_button).performClick();
		assertTrue(message().startsWith("We have a preferred towing vendor"));

		help.findViewById(R.id.find_a_repair_shop_button).performClick();
		assertEquals(help.getString(R.string.accident_help_blue_ribbon_shop_disclaimer), message());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent map = shadowOf(help).getNextStartedActivity();
		assertEquals(NWMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1, map.getIntExtra("MapType", 0));

		help.findViewById(R.id.start_auto_claim_button).performClick();
		assertEquals(0L, shadowOf(help).getNextStartedActivity().getLongExtra("CLAIM_ID", -1));
		help.findViewById(R.id.launch_my_info_button).performClick();
		assertEquals(EmailMyInfoActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		help.findViewById(R.id.launch_claim_history_button).performClick();
		assertEquals(ClaimsHistoryActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void claimsMenuCallsToReportAndOpensNewClaimAndHistory() {
		ClaimsActivity claims = open(home(), R.id.nav_item_claims, ClaimsActivity.class).get();
		claims.findViewById(R.id.nav_report_a_claim).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertStarted(claims, Intent.ACTION_CALL, "tel:1-800-555-0142");
		claims.findViewById(R.id.nav_start_new_claim).performClick();
		Intent hub = shadowOf(claims).getNextStartedActivity();
		assertEquals(ClaimDetailActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals(0L, hub.getLongExtra("CLAIM_ID", -1));
		claims.findViewById(R.id.nav_start_claim_history).performClick();
		assertEquals(ClaimsHistoryActivity.class.getName(), shadowOf(claims).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void generalInfoFillsTheDraftAndContinueWaitsForEveryRequiredField() {
		ActivityController<ClaimDetailActivity> hub = newClaim();
		String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
		assertTrue(text(hub.get(), R.id.claim_date_time).startsWith("Accident " + today + " - "));
		assertFalse(hub.get().findViewById(R.id.continue_claim_button).isEnabled());

		ActivityController<ClaimGeneralInfoActivity> info = open(hub.get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class);
		ClaimGeneralInfoActivity g = info.get();
		g.findViewById(R.id.claim_accident_date).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
		press(AlertDialog.BUTTON_POSITIVE);
		g.findViewById(R.id.claim_accident_time).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 30);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("03/05/2024", text(g, R.id.claim_accident_date_text));
		assertEquals("2:30 p.m.", text(g, R.id.claim_accident_time_text));
		pick(g, R.id.claim_detail_state_row, "Ohio");
		type(g, R.id.claim_detail_policyholder_first_name, "Pat");
		type(g, R.id.claim_detail_policyholder_last_name, "Lee");
		type(g, R.id.claim_detail_policyholder_address, "1 Elm St");
		type(g, R.id.claim_detail_policyholder_city, "Columbus");
		pick(g, R.id.claim_detail_policyholder_state_row, "Ohio");
		type(g, R.id.claim_detail_policyholder_zip, "43004");
		((TextView) g.findViewById(R.id.claim_i_am_the_policyholder)).performClick();
		assertEquals("Lee", text(g, R.id.claim_detail_contact_info_last_name));
		pick(g, R.id.claim_detail_best_time_to_call_row, "Evening");
		g.findViewById(R.id.claim_can_drive_vehicle).performClick();
		info.pause();
		hub.pause().resume();
		assertFalse("the contact phone is still empty", hub.get().findViewById(R.id.continue_claim_button).isEnabled());

		info.resume();
		type(g, R.id.claim_detail_contact_info_phone_number, "6145550123");
		pick(g, R.id.claim_detail_contact_info_phone_to_call_row, "Mobile");
		info.pause();
		hub.pause().resume();
		assertTrue(hub.get().findViewById(R.id.continue_claim_button).isEnabled());
		assertEquals("Accident 03/05/2024 - 2:30 p.m.", text(hub.get(), R.id.claim_date_time));
		Cursor c = claimRow();
		assertEquals("2024-03-05 14:30:00 Ohio Pat Lee (614) 555-0123 3 3 1 true", c.getString(1) + " " + c.getString(2) + " "
				+ c.getString(c.getColumnIndexOrThrow("phstate")) + " " + column("contactfirstname") + " " + column("contactlastname") + " "
				+ column("contactphone") + " " + column("contactphonecalltime") + " " + column("contactphonetype") + " "
				+ column("ispolicyholder") + " " + column("isdrivable"));
	}

	@Test
	public void leavingTheStatePickerWithoutAChoiceKeepsTheFormWhenLoggedIn() {
		logIn();
		ActivityController<ClaimDetailActivity> hub = newClaim();
		ClaimGeneralInfoActivity g = open(hub.get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class).get();
		g.findViewById(R.id.claim_detail_state_row).performClick();
		shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, g.findViewById(R.id.claim_general_info_scroll_view).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.claim_general_info_processing).getVisibility());
	}
}
