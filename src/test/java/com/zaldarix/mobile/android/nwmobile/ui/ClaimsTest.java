/*
 * Drives the claim screens under Robolectric by building the first activity, clicking views,
 * answering dialogs and handing each started intent, and any result, to the next screen by hand.
 * After each step the tests check texts, visibility and the claim row in the local database. The
 * static helpers wrap these steps: open and next follow a started intent, pick works an option
 * list, press answers the latest dialog, and until polls for work done on other threads. Form
 * screens are paused before columns are read or the hub is refreshed, since that is when the tests
 * expect the form to reach the database. Tests that need a customer either set a logged-on user
 * directly or start BackendStandIn and log in, and tests that opt in through @Config get
 * GivenGeocoder's fixed address list.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.TextView;

import backend.BackendStandIn;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Claim;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Driver;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Vehicle;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Witness;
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
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {
	/** The geocoder's answer for the worker thread's own Geocoder (ShadowGeocoder keeps one per instance). */
	@Implements(Geocoder.class)
	public static class GivenGeocoder {
		/**
		 * Static, so every Geocoder instance returns this list, including one created on a worker
		 * thread. A value set by one test stays for later tests, which is why each test using this
		 * shadow assigns it before triggering a lookup.
		 */
		static List<Address> answer = new ArrayList<>();

		/**
		 * Ignores the coordinates and the maximum count and returns the list object itself. An
		 * empty list therefore stands for a fix with no known address.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return answer;
		}
	}

	/**
	 * Runs the tasks already queued on the main looper, so posted callbacks, dialog handlers and
	 * results from other threads take effect before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks first and returns at once if the condition already holds. Otherwise it sleeps 10 ms
	 * and idles the main looper, up to 1000 rounds or about ten seconds. It then fails through
	 * assertTrue if the condition is still false.
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Takes and consumes the next intent the activity started. It asserts that the intent targets
	 * the expected class, then builds that class with the same intent so its extras arrive, and
	 * runs it through setup. If nothing was started the intent is null and getComponent throws.
	 */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup();
	}

	/**
	 * Clicks a view that is expected to start the given screen, then follows the started intent.
	 */
	static <T extends Activity> ActivityController<T> open(Activity from, int view, Class<T> type) {
		from.findViewById(view).performClick();
		return next(from, type);
	}

	/**
	 * Clicks a button of the newest alert dialog and idles, so the button's handler and any dialog
	 * or intent it posts are visible to the next assertion. DatePickerDialog and TimePickerDialog
	 * are alert dialogs, so their OK buttons go through here too.
	 */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Reads the message of the newest alert dialog shown in this test. If none was shown, the
	 * lookup yields null and this throws.
	 */
	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Consumes the next started intent and compares its action and its data URI string. A later
	 * call sees the intent after this one.
	 */
	static void assertStarted(Activity a, String action, String data) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(action, i.getAction());
		assertEquals(data, i.getDataString());
	}

	/**
	 * Searches from the decor view, so this works for any activity and delegates to the View
	 * overload used for list rows.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Casts to TextView, so the id must name a TextView or a subclass such as a button or a check
	 * box.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly without key events, so any text watchers on the field still fire.
	 */
	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Opens an OptionListActivity from the row, taps the value and hands its result back. */
	static void pick(Activity a, int opener, String value) {
		// Clicking the row starts the option list, and the request intent is captured so it can be
		// matched when the result is returned.
		a.findViewById(opener).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		// The list is built from the request intent, so it receives the extras the form put on it.
		OptionListActivity list = Robolectric.buildActivity(OptionListActivity.class, request).setup().get();
		ViewGroup rows = list.findViewById(R.id.option_list_placeholder);
		// Clicks the content of every row whose name equals the value. If no row matches, nothing
		// is clicked and the list's result stays as it was.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (value.equals(((TextView) row.findViewById(R.id.option_list_name)).getText().toString())) {
				row.findViewById(R.id.option_list_content).performClick();
			}
		}
		// receiveResult finds the request code from the intent the form started. The list's result
		// code and data then reach the form's onActivityResult as a real return would deliver
		// them.
		shadowOf(a).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/**
	 * Queries every claim and moves to the first row, asserting that one exists. Each test creates
	 * at most one claim through newClaim, so this is the draft under test.
	 */
	static Cursor claimRow() {
		Cursor c = new Claim(RuntimeEnvironment.getApplication()).open().fetchAllClaims();
		assertTrue(c.moveToFirst());
		return c;
	}

	/**
	 * Runs a fresh query on every call, so it sees whatever the screens last wrote. An unknown
	 * column name throws.
	 */
	static String column(String name) {
		Cursor c = claimRow();
		return c.getString(c.getColumnIndexOrThrow(name));
	}

	/**
	 * Builds the home screen through setup, which starts every navigation path in these tests.
	 */
	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Follows the same path a user takes: home, then the claims menu, then start new claim. The
	 * hub therefore gets the extras the menu sets. The tests read the draft row right after this
	 * call, so opening the hub already stores a claim.
	 */
	static ActivityController<ClaimDetailActivity> newClaim() {
		ClaimsActivity claims = open(home(), R.id.nav_item_claims, ClaimsActivity.class).get();
		return open(claims, R.id.nav_start_new_claim, ClaimDetailActivity.class);
	}

	/**
	 * Sets a logged-on user on the application object without any network call. The tests only
	 * depend on a user being present, not on the constructor values.
	 */
	static void logIn() {
		((NationwideApplication) RuntimeEnvironment.getApplication())
				.setLou(new LoggedOnUser("3600", "200", "OK", "/customers/1", "session"));
	}

	@Test
	public void accidentHelpAsksAboutInjuriesCallsHelpAndOpensItsScreens() {
		// The injuries question appears as soon as the screen opens, before any button is pressed.
		AccidentHelpActivity help = open(home(), R.id.nav_item_accident_help, AccidentHelpActivity.class).get();
		assertEquals("Was anyone injured in the accident?", message());
		// Answering yes starts a call intent rather than a dialer screen.
		press(AlertDialog.BUTTON_POSITIVE);
		assertStarted(help, Intent.ACTION_CALL, "tel:911");

		help.findViewById(R.id.call_for_tow_truck_button).performClick();
		assertEquals("Are you an Acme customer?", message());
		// Declining the customer question shows a notice instead of calling.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(message().contains("limited to Acme customers"));
		help.findViewById(R.id.call_for_tow_truck_button).performClick();
		// The first yes answers the customer question and the second confirms the call that
		// follows.
		press(AlertDialog.BUTTON_POSITIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		assertStarted(help, Intent.ACTION_CALL, "tel:1-800-555-0100");
		// Once a user is logged in, the tow button skips the customer question and offers the
		// preferred vendor instead.
		logIn();
		help.findViewById(R.id.call_for_tow_truck_button).performClick();
		assertTrue(message().startsWith("We have a preferred towing vendor"));

		help.findViewById(R.id.find_a_repair_shop_button).performClick();
		assertEquals(help.getString(R.string.accident_help_blue_ribbon_shop_disclaimer), message());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent map = shadowOf(help).getNextStartedActivity();
		assertEquals(NWMapActivity.class.getName(), map.getComponent().getClassName());
		// The repair-shop search opens the map with MapType 1; the default of 0 here makes a
		// missing extra fail.
		assertEquals(1, map.getIntExtra("MapType", 0));

		help.findViewById(R.id.start_auto_claim_button).performClick();
		// CLAIM_ID 0, the same value the claims menu passes for a new claim, rather than the -1
		// default that a missing extra would give.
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
		// Reporting a claim asks for confirmation first, and the call starts only after the
		// positive answer.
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
		// A new draft is labelled with today's date, so the expected prefix is built at run time
		// in the same MM/dd/yyyy form.
		String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
		assertTrue(text(hub.get(), R.id.claim_date_time).startsWith("Accident " + today + " - "));
		// Continue stays disabled until every required general-info field is filled.
		assertFalse(hub.get().findViewById(R.id.continue_claim_button).isEnabled());

		ActivityController<ClaimGeneralInfoActivity> info = open(hub.get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class);
		ClaimGeneralInfoActivity g = info.get();
		g.findViewById(R.id.claim_accident_date).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
		// DatePickerDialog months are zero-based, so month 2 appears as 03 in the date field
		// checked below.
		press(AlertDialog.BUTTON_POSITIVE);
		g.findViewById(R.id.claim_accident_time).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 30);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("03/05/2024", text(g, R.id.claim_accident_date_text));
		// The 24-hour 14:30 picked above is shown in 12-hour form with a lower-case p.m. suffix.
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
		// Pausing the form writes it to the draft. Pausing and resuming the hub makes it re-read
		// the draft and re-evaluate Continue.
		info.pause();
		hub.pause().resume();
		assertFalse("the contact phone is still empty", hub.get().findViewById(R.id.continue_claim_button).isEnabled());

		info.resume();
		// Ten digits are typed here, and the draft stores them in the parenthesised, hyphenated
		// form asserted at the end of this test.
		type(g, R.id.claim_detail_contact_info_phone_number, "6145550123");
		pick(g, R.id.claim_detail_contact_info_phone_to_call_row, "Mobile");
		info.pause();
		hub.pause().resume();
		assertTrue(hub.get().findViewById(R.id.continue_claim_button).isEnabled());
		assertEquals("Accident 03/05/2024 - 2:30 p.m.", text(hub.get(), R.id.claim_date_time));
		Cursor c = claimRow();
		// Columns 1 and 2 hold the accident date-time as yyyy-MM-dd HH:mm:ss and the accident
		// state. The rest are read by name, including the two picked option values and the two
		// check boxes stored as true.
		assertEquals("2024-03-05 14:30:00 Ohio Pat Lee (614) 555-0123 3 3 1 true", c.getString(1) + " " + c.getString(2) + " "
				+ c.getString(c.getColumnIndexOrThrow("phstate")) + " " + column("contactfirstname") + " " + column("contactlastname") + " "
				+ column("contactphone") + " " + column("contactphonecalltime") + " " + column("contactphonetype") + " "
				+ column("ispolicyholder") + " " + column("isdrivable"));
	}

	@Test
	public void leavingTheStatePickerWithoutAChoiceKeepsTheFormWhenLoggedIn() {
		// Logged in, the picker opens from the state row. A cancelled result with null data must
		// leave the form shown, not the processing view.
		logIn();
		ActivityController<ClaimDetailActivity> hub = newClaim();
		ClaimGeneralInfoActivity g = open(hub.get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class).get();
		g.findViewById(R.id.claim_detail_state_row).performClick();
		shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, g.findViewById(R.id.claim_general_info_scroll_view).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.claim_general_info_processing).getVisibility());
	}

	/**
	 * Lists each row of the claim's vehicle section as identifier: description; so one string
	 * shows both content and order.
	 */
	static String vehicles(Activity a) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) a.findViewById(R.id.claim_vehicle_placeholder)).getChildCount(); i++) {
			View r = row(a, R.id.claim_vehicle_placeholder, i);
			shown.append(text(r, R.id.my_info_vehicle_row_identifier) + ": " + text(r, R.id.my_info_vehicle_row_description) + "; ");
		}
		return shown.toString();
	}

	@Test
	public void fillFromMyProfileLogsInAndFillsTheFormAndResyncsTheVehicles() throws Exception {
		// Starts BackendStandIn, which serves the login and profile calls made by this test.
		BackendStandIn.start();
		ActivityController<ClaimDetailActivity> hub = newClaim();
		// Column 0 of the claim row is its id, used below as the parent of the vehicles.
		long claim = claimRow().getLong(0);
		// Two vehicles are attached to the claim before the profile fill, so the test can show how
		// the fill merges the profile's vehicles with them.
		new Vehicle(hub.get()).open().createVehicle("Old", "2003", "HOND", "ACCORD", "", "1HGCM82633A004352", "", claim);
		new Vehicle(hub.get()).open().createVehicle("Van", "2012", "Kia", "Sedona", "", "KNDMG4C70C6000001", "", claim);
		ActivityController<ClaimGeneralInfoActivity> info = open(hub.get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class);
		ClaimGeneralInfoActivity g = info.get();
		// No user is logged in, so filling from the profile first starts the login screen and
		// waits for its result.
		g.findViewById(R.id.claim_general_info_fill_profile_button).performClick();
		Intent request = shadowOf(g).getNextStartedActivity();
		// Pausing the form mirrors it being covered by the login screen.
		info.pause();
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class, request).setup().get();
		type(login, R.id.login_username, "dwestbrook");
		type(login, R.id.login_password, "Maple1420");
		login.findViewById(R.id.login_commit).performClick();
		// Login completes off the main thread, so the test waits until the screen finishes instead
		// of checking right after the click.
		until(login::isFinishing);
		// Resumed first: the host matches a broadcast to receivers when it is sent, and the stand-in may answer
		// before a resume that comes second (a device takes the result and the resume in one step)
		info.resume();
		// Returns the login result to the form, which then starts the profile fetch.
		shadowOf(g).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// The processing view covers the form while the profile request runs.
		assertEquals(View.VISIBLE, g.findViewById(R.id.claim_general_info_processing).getVisibility());
		until(() -> text(g, R.id.claim_detail_policyholder_first_name).equals("DANA"));
		assertEquals(View.VISIBLE, g.findViewById(R.id.claim_general_info_scroll_view).getVisibility());
		StringBuilder form = new StringBuilder();
		for (int id : new int[] { R.id.claim_detail_policyholder_last_name, R.id.claim_detail_policyholder_address,
				R.id.claim_detail_policyholder_city, R.id.claim_detail_policyholder_state_description, R.id.claim_detail_policyholder_zip,
				R.id.claim_detail_policyholder_email, R.id.claim_detail_contact_info_first_name, R.id.claim_detail_contact_info_phone_number,
				R.id.claim_detail_contact_info_phone_to_call_description, R.id.claim_detail_contact_info_alt_phone_number }) {
			form.append(text(g, id)).append("|");
		}
		assertEquals("WESTBROOK|1420 MAPLE GROVE RD|COLUMBUS|Ohio|43215|dana.westbrook@example.com|DANA|(614) 555-0144|Mobile|(614) 555-0143|",
				form.toString());
		assertTrue(((CheckBox) g.findViewById(R.id.claim_i_am_the_policyholder)).isChecked());
		// The vehicle first added as Old no longer appears under its nickname, while three profile
		// vehicles and Van are listed, so four rows remain for the claim.
		assertEquals("Vehicle 1: HOND ACCORD; Vehicle 2: FORD ESCAPE; Vehicle 3: HOND SHADOW; Van: Kia Sedona; ", vehicles(g));
		// Pausing writes the form, so the vehicle count and the claim columns below reflect the
		// fill.
		info.pause();
		assertEquals(4, new Vehicle(g).open().fetchAllVehiclesForParent(claim).getCount());
		assertEquals("WESTBROOK (614) 555-0144", column("phlastname") + " " + column("contactphone"));
	}

	@Test
	public void fillFromMyProfileSaysInfoNotFoundWhenTheServiceHasNothing() throws Exception {
		BackendStandIn.start();
		// With this logged-on user the service returns no profile, so the fill ends in the
		// not-found alert and leaves the form empty.
		logIn();
		ClaimGeneralInfoActivity g = open(newClaim().get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class).get();
		g.findViewById(R.id.claim_general_info_fill_profile_button).performClick();
		// The answer arrives off the main thread, so the test waits for any alert to appear before
		// reading its message.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(g.getString(R.string.alert_info_not_found_description), message());
		assertEquals(View.VISIBLE, g.findViewById(R.id.claim_general_info_scroll_view).getVisibility());
		assertEquals("", text(g, R.id.claim_detail_policyholder_first_name));
	}

	@Test
	public void generalInfoOpensOnTheFormAfterItWasLeftWhileLoading() {
		logIn();
		ActivityController<ClaimDetailActivity> hub = newClaim();
		ActivityController<ClaimGeneralInfoActivity> info = open(hub.get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class);
		// The fill starts with a user logged in, and the screen is destroyed while the processing
		// view is still showing.
		info.get().findViewById(R.id.claim_general_info_fill_profile_button).performClick();
		assertEquals(View.VISIBLE, info.get().findViewById(R.id.claim_general_info_processing).getVisibility());
		info.pause().stop().destroy();
		ClaimGeneralInfoActivity g = open(hub.get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class).get();
		// A new instance of the screen must open on the form, not on a processing view left over
		// from the abandoned load.
		assertEquals(View.VISIBLE, g.findViewById(R.id.claim_general_info_scroll_view).getVisibility());
	}

	/**
	 * Enables or disables GPS and turns off the network and passive providers, so the flag alone
	 * decides whether a provider is available.
	 */
	static ShadowLocationManager location(boolean on) {
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		return lm;
	}

	/**
	 * The time is set to now so the fix carries a current timestamp. The coordinates never matter,
	 * because GivenGeocoder ignores them.
	 */
	static Location fix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.96);
		fix.setLongitude(-83.0);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	@Test
	@Config(shadows = GivenGeocoder.class)
	public void useMyLocationFillsTheAccidentAddressFromTheFix() throws Exception {
		ShadowLocationManager lm = location(true);
		Address a = new Address(Locale.US);
		a.setFeatureName("12");
		a.setThoroughfare("Main St");
		a.setLocality("Columbus");
		a.setAdminArea("Ohio");
		a.setPostalCode("43004");
		// The feature name and thoroughfare are set separately, and the street column below shows
		// them joined with a space.
		GivenGeocoder.answer = List.of(a);
		ActivityController<ClaimGeneralInfoActivity> info = open(newClaim().get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class);
		ClaimGeneralInfoActivity g = info.get();
		g.findViewById(R.id.claim_accident_use_my_location).performClick();
		// Clicking shows the processing view until a fix arrives and the address lookup completes.
		assertEquals(View.VISIBLE, g.findViewById(R.id.claim_general_info_processing).getVisibility());
		// Delivers the fix to every listener registered for GPS, the same path a real update
		// takes.
		lm.simulateLocation(fix());
		// The lookup runs on a worker thread, so the test waits for the city to appear.
		until(() -> text(g, R.id.claim_detail_city).equals("Columbus"));
		assertEquals(View.VISIBLE, g.findViewById(R.id.claim_general_info_scroll_view).getVisibility());
		// Pausing writes the filled address to the draft before the incident columns are read.
		info.pause();
		assertEquals("12 Main St Columbus Ohio 43004", column("incidentstreet") + " " + column("incidentcity") + " "
				+ column("incidentstate") + " " + column("incidentzip"));
	}

	@Test
	@Config(shadows = GivenGeocoder.class)
	public void useMyLocationFillsTheAddressOfAFixOutsideTheStates() throws Exception {
		ShadowLocationManager lm = location(true);
		Address a = new Address(Locale.CANADA);
		a.setThoroughfare("Main St");
		a.setLocality("Windsor");
		a.setAdminArea("Ontario");
		// This address has no feature name, no postal code and a region that is not a state. The
		// street is only the thoroughfare and the state description stays empty, giving the
		// expected "Main St|".
		GivenGeocoder.answer = List.of(a);
		ClaimGeneralInfoActivity g = open(newClaim().get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class).get();
		g.findViewById(R.id.claim_accident_use_my_location).performClick();
		lm.simulateLocation(fix());
		until(() -> text(g, R.id.claim_detail_city).equals("Windsor"));
		assertEquals("Main St|", text(g, R.id.claim_detail_address) + "|" + text(g, R.id.claim_detail_state_description));
	}

	@Test
	@Config(shadows = GivenGeocoder.class)
	public void useMyLocationWarnsWithoutAProviderOrAnAddress() throws Exception {
		ShadowLocationManager lm = location(false);
		// An empty answer stands for a fix with no address, used in the second half of this test.
		GivenGeocoder.answer = new ArrayList<>();
		ClaimGeneralInfoActivity g = open(newClaim().get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class).get();
		g.findViewById(R.id.claim_accident_use_my_location).performClick();
		// With every provider off, the screen shows the location-services alert instead of waiting
		// for a fix.
		assertEquals(g.getString(R.string.alert_location_services_description), message());
		press(AlertDialog.BUTTON_POSITIVE);
		// The positive button opens the system settings screen through Settings.ACTION_SETTINGS.
		assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(g).getNextStartedActivity().getAction());

		// Only the provider is switched on. lm is the same shadow, so the later simulateLocation
		// reaches the listener added by the next click.
		location(true);
		g.findViewById(R.id.claim_accident_use_my_location).performClick();
		lm.simulateLocation(fix());
		// An empty geocoder answer ends in an alert titled Unable to Find Location, and the form
		// stays shown with the address empty.
		until(() -> "Unable to Find Location".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(View.VISIBLE, g.findViewById(R.id.claim_general_info_scroll_view).getVisibility());
		assertEquals("", text(g, R.id.claim_detail_address));
	}

	@Test
	public void closingTheScreenBeforeALocationArrivesStopsTheLocationUpdates() {
		ShadowLocationManager lm = location(true);
		ActivityController<ClaimGeneralInfoActivity> info = open(newClaim().get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class);
		ClaimGeneralInfoActivity g = info.get();
		g.findViewById(R.id.claim_accident_use_my_location).performClick();
		// A click registers exactly one location listener while waiting for a fix.
		assertEquals(1, lm.getLocationUpdateListeners().size());
		// The back key, finish and the full pause, stop, destroy sequence mirror a user leaving.
		// The listener must be gone before any fix arrives.
		g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		g.finish();
		info.pause().stop().destroy();
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Pairs ids and values by index. Fewer values than ids throws ArrayIndexOutOfBoundsException,
	 * and extra values are ignored.
	 */
	static void fill(Activity a, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			type(a, ids[i], values[i]);
		}
	}

	/**
	 * Saving may finish after posted work, so this waits with until instead of checking
	 * isFinishing at once.
	 */
	static void save(Activity a, int button) throws InterruptedException {
		a.findViewById(button).performClick();
		until(a::isFinishing);
	}

	/**
	 * A negative index counts from the end, so with three children -1 gives index 2, the last row.
	 */
	static View row(Activity a, int list, int index) {
		ViewGroup rows = a.findViewById(list);
		return rows.getChildAt(index < 0 ? rows.getChildCount() + index : index);
	}

	/**
	 * The link must start BrowserActivity with a URL made of the app's local content base followed
	 * by the given page path.
	 */
	static void assertBrowser(Activity a, int link, String page) {
		a.findViewById(link).performClick();
		assertEquals("http://127.0.0.1:18080/content" + page, shadowOf(a).getNextStartedActivity().getStringExtra(BrowserActivity.KEY_URL));
	}

	@Test
	public void myVehiclesAreAddedEditedAndRemovedAndOneIsChosen() throws Exception {
		ActivityController<ClaimGeneralInfoActivity> info = open(newClaim().get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class);
		ClaimGeneralInfoActivity g = info.get();
		VehicleInfoActivity v = open(g, R.id.claim_add_vehicle, VehicleInfoActivity.class).get();
		assertEquals("Add Vehicle", text(v, R.id.title));
		fill(v, new int[] { R.id.nickname, R.id.year, R.id.make }, "Blue car", "2019", "Honda");
		// Add stays disabled while any required field, here the model, is empty.
		assertFalse("the model is still empty", v.findViewById(R.id.buttonbar_button_add).isEnabled());
		assertBrowser(v, R.id.vehicle_vin_info, "/vin-info.jsp");
		type(v, R.id.model, "Civic");
		save(v, R.id.buttonbar_button_add);
		// Pausing and resuming the form makes it re-read the vehicle list from the database.
		info.pause().resume();
		assertEquals("Blue car Honda Civic", text(g, R.id.my_info_vehicle_row_identifier) + " " + text(g, R.id.my_info_vehicle_row_description));

		g.findViewById(R.id.my_info_vehicle_row_data).performClick();
		VehicleInfoActivity e = next(g, VehicleInfoActivity.class).get();
		assertEquals("Edit Vehicle Civic", text(e, R.id.title) + " " + text(e, R.id.model));
		type(e, R.id.model, "Accord");
		save(e, R.id.buttonbar_button_save);
		info.pause().resume();
		assertEquals("Honda Accord", text(g, R.id.my_info_vehicle_row_description));
		// Selecting a vehicle marks it for the claim. After the pause, the row's tag holds the
		// same id stored in myvehicleid.
		g.findViewById(R.id.my_info_vehicle_selection).performClick();
		info.pause();
		assertEquals(g.findViewById(R.id.my_info_vehicle_row_data).getTag().toString(), column("myvehicleid"));

		info.resume();
		g.findViewById(R.id.my_info_vehicle_row_data).performClick();
		VehicleInfoActivity r = next(g, VehicleInfoActivity.class).get();
		r.findViewById(R.id.buttonbar_button_remove).performClick();
		assertEquals("Are you sure you want to remove this vehicle?", message());
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming removal finishes the edit screen, and the following refresh shows no vehicle
		// rows.
		assertTrue(r.isFinishing());
		info.pause().resume();
		assertEquals(0, ((ViewGroup) g.findViewById(R.id.claim_vehicle_placeholder)).getChildCount());
	}

	/**
	 * The order matches the values passed to fill in the driver loop, so each value lands in its
	 * field.
	 */
	static final int[] DRIVER = { R.id.driver_firstname, R.id.driver_lastname, R.id.driver_phone, R.id.driver_licensenumber,
			R.id.driver_insurer, R.id.driver_year, R.id.driver_make, R.id.driver_model };
	static final int[] WITNESS = { R.id.witness_firstname, R.id.witness_lastname, R.id.witness_phone };

	/**
	 * The last row of a section is the add row while fewer than five entries exist, and its click
	 * starts the entry screen.
	 */
	static <T extends Activity> T add(ActivityController<ExchangeDriverInfoActivity> x, int list, Class<T> type) {
		row(x.get(), list, -1).findViewById(R.id.add_item_row).performClick();
		return next(x.get(), type).get();
	}

	@Test
	public void driversAndWitnessesAreAddedEditedAndRemovedUnderTheClaim() throws Exception {
		ActivityController<ExchangeDriverInfoActivity> x = open(newClaim().get(), R.id.claim_other_drivers_witnesses, ExchangeDriverInfoActivity.class);
		DriverOnPolicyActivity mine = open(x.get(), R.id.edi_driver_on_policy_row, DriverOnPolicyActivity.class).get();
		fill(mine, new int[] { R.id.driver_on_policy_firstname, R.id.driver_on_policy_lastname }, "Sam", "Lee");
		save(mine, R.id.driver_on_policy_save_button);
		x.pause().resume();
		assertEquals("Sam Lee", text(x.get(), R.id.edi_driver_on_policy_description));

		for (String name : new String[] { "Ann", "Bob" }) {
			DriverInfoActivity d = add(x, R.id.edi_driver_placeholder, DriverInfoActivity.class);
			fill(d, DRIVER, name, "Roe", "6145550155", "D123", "Other Mutual", "2015", "Ford", "Focus");
			save(d, R.id.buttonbar_button_add);
			// Each pass refreshes the exchange screen so the next add reads the new last row.
			x.pause().resume();
		}
		for (String name : new String[] { "Cy", "Di" }) {
			WitnessInfoActivity w = add(x, R.id.edi_witness_placeholder, WitnessInfoActivity.class);
			fill(w, WITNESS, name, "Fox", "6145550166");
			save(w, R.id.buttonbar_button_add);
			x.pause().resume();
		}

		// Index 1 is the second driver added, because rows follow the order of entry.
		row(x.get(), R.id.edi_driver_placeholder, 1).findViewById(R.id.model_row_content).performClick();
		DriverInfoActivity bob = next(x.get(), DriverInfoActivity.class).get();
		// An existing driver opens in edit mode, where the button reads Remove Driver.
		assertEquals("Bob Focus Remove Driver", text(bob, R.id.driver_firstname) + " " + text(bob, R.id.driver_model) + " "
				+ text(bob, R.id.buttonbar_button_remove));
		assertBrowser(bob, R.id.driver_vin_info, "/vin-info.jsp");
		assertBrowser(bob, R.id.driver_license_no_info, "/license-info.jsp");
		type(bob, R.id.driver_lastname, "Poe");
		save(bob, R.id.buttonbar_button_save);
		x.pause().resume();
		row(x.get(), R.id.edi_witness_placeholder, 1).findViewById(R.id.model_row_content).performClick();
		WitnessInfoActivity di = next(x.get(), WitnessInfoActivity.class).get();
		di.findViewById(R.id.buttonbar_button_remove).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		x.pause().resume();

		StringBuilder shown = new StringBuilder();
		for (int list : new int[] { R.id.edi_driver_placeholder, R.id.edi_witness_placeholder }) {
			for (int i = 0; i < ((ViewGroup) x.get().findViewById(list)).getChildCount(); i++) {
				View r = row(x.get(), list, i);
				shown.append(r.findViewById(R.id.model_row_identifier) != null ? text(r, R.id.model_row_identifier) + ": "
						+ text(r, R.id.model_row_description) : text(r, R.id.add_item_text)).append("; ");
			}
		}
		// Each section lists its entries numbered from 1, followed by its add row. The removed
		// witness leaves only one.
		assertEquals("Driver 1: Ann Roe; Driver 2: Bob Poe; Add Driver; Witness 1: Cy Fox; Add Witness; ", shown.toString());
		long claim = claimRow().getLong(0);
		// Two other drivers and one witness are stored under the claim, while the policy driver is
		// counted separately.
		assertEquals(2, new Driver(x.get()).open().fetchAllOtherDriversForParent(claim).getCount());
		assertEquals(1, new Witness(x.get()).open().fetchAllWitnessForParent(claim).getCount());
	}

	@Test
	public void unsavedEditsToMyDriverAreKeptWhenTheScreenIsLeftAndResumed() {
		ActivityController<ExchangeDriverInfoActivity> x = open(newClaim().get(), R.id.claim_other_drivers_witnesses, ExchangeDriverInfoActivity.class);
		ActivityController<DriverOnPolicyActivity> mine = open(x.get(), R.id.edi_driver_on_policy_row, DriverOnPolicyActivity.class);
		type(mine.get(), R.id.driver_on_policy_firstname, "Sam");
		// Text typed but not saved must still be in the field after a pause and resume.
		mine.pause().resume();
		assertEquals("Sam", text(mine.get(), R.id.driver_on_policy_firstname));
	}

	@Test
	public void theAddRowsStopAtFiveDriversAndFiveWitnesses() {
		ActivityController<ClaimDetailActivity> hub = newClaim();
		long claim = claimRow().getLong(0);
		// Five drivers and five witnesses are stored directly under the claim before the exchange
		// screen is opened.
		for (int i = 0; i < 5; i++) {
			new Driver(hub.get()).open().createDriver(2, "", "D" + i, "", "", "", "", "", "", "", "", "", claim);
			new Witness(hub.get()).open().createWitness("", "W" + i, "", claim);
		}
		ExchangeDriverInfoActivity x = open(hub.get(), R.id.claim_other_drivers_witnesses, ExchangeDriverInfoActivity.class).get();
		// With five entries the last row of each section is the fifth entry, not an add row, so no
		// more can be added.
		assertEquals("D4", text(row(x, R.id.edi_driver_placeholder, -1), R.id.model_row_description));
		assertEquals("W4", text(row(x, R.id.edi_witness_placeholder, -1), R.id.model_row_description));
	}

	@Test
	public void accidentDescriptionIsSavedAndLeavingWithEditsAsksFirst() throws Exception {
		ClaimAccidentDescriptionActivity d = open(newClaim().get(), R.id.claim_accident_description_menu,
				ClaimAccidentDescriptionActivity.class).get();
		type(d, R.id.claim_detail_accident_description_text_area, "A van backed into my car.");
		// Backing out with unsaved text asks before leaving. The negative answer keeps the screen
		// open, as the next assertion shows.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Do you want to go back without saving your changes?", message());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(d.isFinishing());
		// Saving finishes the screen and stores the text in the claim's incidentdesc column.
		save(d, R.id.claim_detail_accident_description_save_button);
		assertEquals("A van backed into my car.", column("incidentdesc"));
	}
}
