/*
 * Builds the two detail screens directly from the JSON extras and MapType their callers pass, then
 * checks their texts, the visibility of rows, and the intents their rows and buttons start. The
 * agent and repair-shop cases share MappableDetailActivity, and the tests show the title and icon
 * changing with the data and MapType. The agent-info tests also check the contacts insert recorded
 * by the shadow content resolver, and the result code and ERRORTYPE extra that MyAgentInfoActivity
 * sets, including after the user logs out.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Contacts;
import android.view.View;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.LoggedOnUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** The two detail screens, opened with the extras their callers pass. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
	/**
	 * An agent result with two street lines, email, phone and coordinates. The address field shows
	 * the street lines joined by a space and city, state and zip on a second line.
	 */
	static final String AGENT = "{\"agencyName\":\"OAK AGENCY\",\"primaryContact\":\"ALEX SAMPLE\",\"address\":{\"street1\":\"3 OAK AVE\","
			+ "\"street2\":\"SUITE 2\",\"city\":\"SPRINGFIELD\",\"state\":\"OH\",\"zip\":\"43215\"},\"email\":\"agent@example.com\","
			+ "\"phone\":\"555-555-0100\",\"latitude\":39.96,\"longitude\":-83.0,\"oys\":true,\"distanceInMiles\":1.2}";

	/**
	 * The JSON goes under the extra key the caller uses, and MapType is always set.
	 */
	static <T extends Activity> T open(Class<T> type, String extra, String json, int mapType) {
		Intent intent = new Intent().putExtra(extra, json).putExtra("MapType", mapType);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the intent the tap started, or null if it started none.
	 */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void agentResultRowsCallWriteAndShowTheWay() {
		MappableDetailActivity detail = open(MappableDetailActivity.class, "MappableResult", AGENT, 0);
		assertEquals("Agent Details", text(detail, R.id.title));
		assertEquals("OAK AGENCY", text(detail, R.id.detail_company_name));
		assertEquals("Contact: ALEX SAMPLE", text(detail, R.id.detail_contact_name));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_blue_ribbon).getVisibility());
		assertEquals("3 OAK AVE SUITE 2\nSPRINGFIELD, OH 43215", text(detail, R.id.detail_address));

		Intent call = click(detail, R.id.row_detail_phone);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-555-0100", call.getDataString());
		assertEquals("mailto:agent@example.com", click(detail, R.id.row_detail_email).getDataString());
		// The geo URI gives the coordinates, then the one-line address as the query with spaces
		// encoded as %20 and commas as %2C.
		assertEquals("geo:39.96,-83.0?q=3%20OAK%20AVE%20SUITE%202%2C%20SPRINGFIELD%2C%20OH%2043215",
				click(detail, R.id.get_directions_button).getDataString());

		detail.findViewById(R.id.add_to_contacts_button).performClick();
		// Adding to contacts records one insert into the People table, named after the agency
		// rather than the contact person.
		ShadowContentResolver.InsertStatement person = shadowOf(detail.getContentResolver()).getInsertStatements().get(0);
		assertEquals(Contacts.People.CONTENT_URI, person.getUri());
		assertEquals("OAK AGENCY", person.getContentValues().getAsString(Contacts.People.NAME));
	}

	@Test
	public void repairShopShowsItsRibbonAndHidesWhatItLacks() {
		MappableDetailActivity shop = open(MappableDetailActivity.class, "MappableResult",
				"{\"shopName\":\"null\",\"phone\":\"555-555-0199\",\"latitude\":39.95,\"longitude\":-83.01}", 1);
		assertEquals("Repair Shop Details", text(shop, R.id.title));
		assertEquals("Repair Shop", text(shop, R.id.detail_company_name));
		assertEquals(R.drawable.brrs_blue_ribbon, shadowOf(((android.widget.ImageView) shop.findViewById(R.id.detail_image))
				.getDrawable()).getCreatedFromResId());
		// Rows for data the JSON lacks, such as email and address, are hidden along with the find
		// button layout.
		assertEquals(View.GONE, shop.findViewById(R.id.row_detail_email).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.row_detail_address).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.findButtonLayout).getVisibility());

		// Text that does not parse as JSON shows the error view instead of the details.
		MappableDetailActivity broken = open(MappableDetailActivity.class, "MappableResult", "not json", 1);
		assertEquals(View.VISIBLE, broken.findViewById(R.id.detail_error_view).getVisibility());
	}

	@Test
	public void myAgentAlwaysReturnsAnIntentAndLeavesWhenLoggedOut() {
		NationwideApplication app = (NationwideApplication) org.robolectric.RuntimeEnvironment.getApplication();
		app.setLou(new LoggedOnUser("20", "0000", "Success", "/customers/1001", "s-1"));
		String agent = "{\"agent\":{\"fullName\":\"ALEX SAMPLE\",\"firstName\":\"ALEX\",\"middleName\":\"\",\"lastName\":\"SAMPLE\",\"title\":\"Agent\","
				+ "\"agency\":{\"fullName\":\"OAK AGENCY\",\"contactPointElectronic\":[{\"type\":\"Identifier Website\",\"contactString\":\"oak\","
				+ "\"kind\":\"website\"},{\"type\":\"Identifier Email\",\"contactString\":\"oak@example.com\",\"kind\":\"email\"}],"
				+ "\"contactPointPhone\":[{\"contactString\":\"(555) 555-0103\",\"type\":\"Fax\"},{\"contactString\":\"(555) 555-0102\",\"type\":\"Office\"}]}}}";
		MyAgentInfoActivity mine = open(MyAgentInfoActivity.class, "MyAgentInfoJSON", agent, 0);
		// The Office number is shown even though the Fax entry comes first, and the email comes
		// from the entry of kind email.
		assertEquals("(555) 555-0102", text(mine, R.id.detail_phone));
		assertEquals("oak@example.com", text(mine, R.id.detail_email));
		assertEquals(View.GONE, mine.findViewById(R.id.row_detail_address).getVisibility());
		assertEquals(0, click(mine, R.id.my_agent_button_find).getIntExtra("MapType", -1));
		// Even on success the screen sets RESULT_OK with an ERRORTYPE extra of 0.
		assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
		assertEquals(0, shadowOf(mine).getResultIntent().getIntExtra("ERRORTYPE", 0));

		// An empty JSON object yields ERRORTYPE 2 in the result intent.
		assertEquals(2, shadowOf(open(MyAgentInfoActivity.class, "MyAgentInfoJSON", "{}", 0)).getResultIntent().getIntExtra("ERRORTYPE", 0));

		// After logging out, the screen finishes at once with result code 2 instead of showing the
		// agent.
		app.logOut(false);
		MyAgentInfoActivity afterLogOut = open(MyAgentInfoActivity.class, "MyAgentInfoJSON", agent, 0);
		assertTrue(afterLogOut.isFinishing());
		assertEquals(2, shadowOf(afterLogOut).getResultCode());
	}
}
