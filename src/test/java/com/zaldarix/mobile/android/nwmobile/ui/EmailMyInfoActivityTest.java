package com.zaldarix.mobile.android.nwmobile.ui;

import static com.zaldarix.mobile.android.nwmobile.ui.ClaimsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendStandIn;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailMyInfoActivityTest {
	/**
	 * setup() takes the activity through create, start and resume, so its views exist and have
	 * listeners before any click.
	 */
	static EmailMyInfoActivity myInfo() {
		return Robolectric.buildActivity(EmailMyInfoActivity.class).setup().get();
	}

	@Test
	public void fillsFromTheProfileAndSendsOnlyTheTickedFieldsAndVehicle() throws Exception {
		BackendStandIn.start();
		EmailMyInfoActivity e = myInfo();
		e.findViewById(R.id.my_info_fill_profile_button).performClick();
		// The fill button starts the log-in screen, and the same intent builds it, so the screen
		// sees exactly what the form sent.
		Intent request = shadowOf(e).getNextStartedActivity();
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class, request).setup().get();
		fill(login, new int[] { R.id.login_username, R.id.login_password }, "dwestbrook", "Maple1420");
		save(login, R.id.login_commit);
		// The form still fills after a RESULT_CANCELED with no data.
		shadowOf(e).receiveResult(request, Activity.RESULT_CANCELED, null);
		// The profile arrives asynchronously, so the test waits for the first name instead of
		// reading it at once.
		until(() -> text(e, R.id.my_info_firstname).equals("DANA"));
		// One string checks four things at once: the last name, the street, the state's
		// description, and that the profile brought three vehicle rows.
		assertEquals("WESTBROOK 1420 MAPLE GROVE RD Ohio 3", text(e, R.id.my_info_lastname) + " " + text(e, R.id.my_info_streetaddress)
				+ " " + text(e, R.id.my_info_state_description) + " " + ((ViewGroup) e.findViewById(R.id.vehicle_placeholder)).getChildCount());

		// Only first name, mobile phone, state and zip are ticked, so only they may appear in the
		// mail body.
		for (int box : new int[] { R.id.my_info_firstname_cb, R.id.my_info_mobile_phone_cb, R.id.my_info_state_cb, R.id.my_info_zip_cb }) {
			e.findViewById(box).performClick();
		}
		// Index 1 is the second row, and with no nickname its identifier reads "Vehicle 2",
		// counted from one.
		View ford = row(e, R.id.vehicle_placeholder, 1);
		assertEquals("Vehicle 2 FORD ESCAPE", text(ford, R.id.my_info_vehicle_row_identifier) + " " + text(ford, R.id.my_info_vehicle_row_description));
		ford.findViewById(R.id.my_info_vehicle_selection).performClick();
		e.findViewById(R.id.my_info_email_button).performClick();
		Intent mail = shadowOf(e).getNextStartedActivity();
		// The action, the MIME type "plain/text" and the subject are joined so that one assertion
		// covers all three.
		assertEquals(Intent.ACTION_SEND + " plain/text Accident Information for Your Insurance", mail.getAction() + " " + mail.getType() + " "
				+ mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is a header, a blank line, one line per ticked field in form order, then a
		// blank line and the ticked vehicle's year, make, model, VIN and policy number; the
		// unticked last name and street are left out.
		assertEquals("Below is my personal information for your records:\n\nFirst name: DANA\nMobile phone: (614) 555-0144\nState: Ohio\n"
				+ "Zip: 43215\n\nYear: 2005\nMake: FORD\nModel: ESCAPE\nVIN: 1FMYU03155KA40718\nPolicy number: P100201\n",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Only the ACTION_DOWN event is sent, straight to onKeyDown, so the activity's own back
	 * handling runs.
	 */
	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void vehiclesAreAddedEditedAndRemovedAndLeavingAnUnsavedEditAsksFirst() {
		EmailMyInfoActivity e = myInfo();
		// State selection works without a log-in or a backend.
		pick(e, R.id.my_info_state_section, "Texas");
		assertEquals("Texas", text(e, R.id.my_info_state_description));
		e.findViewById(R.id.my_info_add_vehicle).performClick();
		assertEquals("Add Vehicle", text(e, R.id.title));
		fill(e, new int[] { R.id.nickname, R.id.year, R.id.make }, "Blue car", "2019", "Honda");
		// Add stays disabled while the model is empty, even with nickname, year and make filled.
		assertFalse("the model is still empty", e.findViewById(R.id.buttonbar_button_add).isEnabled());
		type(e, R.id.model, "Civic");
		e.findViewById(R.id.buttonbar_button_add).performClick();
		// A nickname replaces the "Vehicle N" identifier on the row.
		assertEquals("Blue car Honda Civic", text(e, R.id.my_info_vehicle_row_identifier) + " " + text(e, R.id.my_info_vehicle_row_description));

		// Tapping the row opens the same editor in edit mode, with the stored model filled in.
		e.findViewById(R.id.my_info_vehicle_row_data).performClick();
		assertEquals("Edit Vehicle Civic", text(e, R.id.title) + " " + text(e, R.id.model));
		type(e, R.id.model, "Accord");
		// Leaving after an unsaved edit asks first, and the negative button keeps the editor open.
		back(e);
		assertEquals("Do you want to go back without saving your changes?", message());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, e.findViewById(R.id.my_info_vehicle_view).getVisibility());
		// The positive button discards the edit and returns to the form without finishing the
		// activity, so the row still reads Civic.
		back(e);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(e.isFinishing());
		assertEquals("Honda Civic", text(e, R.id.my_info_vehicle_row_description));

		e.findViewById(R.id.my_info_vehicle_row_data).performClick();
		type(e, R.id.model, "Accord");
		e.findViewById(R.id.buttonbar_button_save).performClick();
		assertEquals("Honda Accord", text(e, R.id.my_info_vehicle_row_description));
		e.findViewById(R.id.my_info_vehicle_row_data).performClick();
		e.findViewById(R.id.vehicle_vin_info).performClick();
		// The VIN help link is CONTENT_API_BASE from the application's properties followed by
		// "/vin-info.jsp".
		assertEquals(((NationwideApplication) e.getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE") + "/vin-info.jsp",
				shadowOf(e).getNextStartedActivity().getStringExtra(BrowserActivity.KEY_URL));
		assertEquals("Remove Vehicle", text(e, R.id.buttonbar_button_remove));
		e.findViewById(R.id.buttonbar_button_remove).performClick();
		assertEquals("Are you sure you want to remove this vehicle?", message());
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming the removal leaves no vehicle rows.
		assertEquals(0, ((ViewGroup) e.findViewById(R.id.vehicle_placeholder)).getChildCount());
	}
}
