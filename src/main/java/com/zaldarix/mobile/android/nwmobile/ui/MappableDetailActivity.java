/*
 * Shows the detail screen for one map result passed in as JSON. The map type chooses whether the
 * JSON is parsed as a repair shop or as an agent. A failed parse switches to an error panel.
 * Otherwise the parsed values fill the layout, and the trimmed phone, e-mail, address and geo URI
 * are kept in fields. The click handler and add to contacts read those fields later, so they work
 * only after showDetails has run.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.AddressBookContact;
import com.zaldarix.mobile.android.nwmobile.model.Mappable;
import com.zaldarix.mobile.android.nwmobile.model.MappableElement;
import com.zaldarix.mobile.android.nwmobile.model.NWAddress;
import com.zaldarix.mobile.android.nwmobile.utils.CallHelper;
import com.zaldarix.mobile.android.nwmobile.utils.ContactHelper;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

/**
 * Shows one agent or Blue Ribbon repair shop picked on the map (extras MappableResult and
 * MapType): name, contact, certification, and phone, e-mail and address rows that call, write
 * and show the place on a map, with add to contacts and directions. MyAgentInfoActivity shows the
 * user's own agent on the same layout.
 */
public class MappableDetailActivity extends NWActivity {

	/**
	 * Holds the trimmed values shown on screen, or null for hidden rows; they are set by
	 * showDetails and read by the click handlers.
	 */
	private String mName = null;
	private String mPhone = null;
	private String mEmail = null;
	private String mAddress = null;
	private String mGeoUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android does not allow window features to be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mappable_detail);
		// Applied after setContentView, once the custom title feature is in place.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);

		// One shared listener handles all six views and tells them apart by id.
		int[] clickableIds = { R.id.row_detail_phone, R.id.row_detail_email, R.id.row_detail_address,
				R.id.add_to_contacts_button, R.id.get_directions_button, R.id.my_agent_button_find };
		for (int id : clickableIds) {
			findViewById(id).setOnClickListener(detailClickListener);
		}

		// Runs after the listeners are set, though clicks only arrive once the screen is shown.
		showDetails();
	}

	/**
	 * Parses the map result by map type; a result that cannot be parsed shows the error panel.
	 */
	protected void showDetails() {
		// A missing extra reads as 0, so any intent without the repair shop map type is treated as
		// an agent.
		boolean isShop = getIntent().getIntExtra(NWMapActivity.EXTRA_MAP_TYPE, 0) == NWMapActivity.FIND_BRRS_MAP_TYPE;
		String json = getIntent().getStringExtra("MappableResult");
		Mappable result;
		if (isShop) {
			result = JSONHelper.parseRepairShopResult(json);
		}
		else {
			result = JSONHelper.parseAgentResult(json);
		}

		// Null comes from the parse helpers; the detail view is then hidden and no fields are set.
		if (result == null) {
			showError();
			return;
		}

		MappableElement element = result.getMappableElement();
		String company = element.getCompanyName();
		// A blank company name falls back to a default string, chosen by map type.
		if (company == null || company.trim().length() == 0) {
			company = getString(isShop ? R.string.map_detail_brrs_default_company_name : R.string.map_detail_agent_default_company_name);
		}
		// Both coordinates join into the geo point, for example "41.5,-93.6".
		showDetails(isShop ? R.string.blue_ribbon_repair_shop_detail_title : R.string.agent_detail_title,
				isShop ? R.drawable.brrs_blue_ribbon : R.drawable.agent_placeholder, company.trim(), element.getContactName(),
				element.shouldDisplayCertification(), element.getPhoneNumber(), element.getEmailAddress(), element.getAddress(),
				element.getLatitude() + "," + element.getLongitude());
	}

	/**
	 * Fills the layout; rows without a value are hidden. geoPoint is "latitude,longitude" for the
	 * directions, "0,0" when only the address is known.
	 */
	protected void showDetails(int titleId, int imageId, String company, String contact, boolean certified, String phone,
			String email, NWAddress address, String geoPoint) {
		((TextView) findViewById(R.id.title)).setText(titleId);
		((ImageView) findViewById(R.id.detail_image)).setImageResource(imageId);
		((TextView) findViewById(R.id.detail_company_name)).setText(company);
		// A blank contact is shown as the not-available string after the "Contact: " prefix.
		if (contact == null || contact.trim().length() == 0) {
			contact = getString(R.string.map_detail_info_not_available);
		}
		((TextView) findViewById(R.id.detail_contact_name)).setText("Contact: " + contact.trim());
		findViewById(R.id.detail_blue_ribbon).setVisibility(certified ? View.VISIBLE : View.GONE);

		// Stays null when there is no address, which hides the address row below.
		String addressText = null;
		if (address != null) {
			addressText = address.getAddressLine1();
			if (address.getAddressLine2() != null && address.getAddressLine2().trim().length() > 0) {
				addressText += " " + address.getAddressLine2();
			}
			addressText += "\n" + address.getCity() + ", " + address.getState() + " " + address.getZipCode();
		}

		// The company is kept even when the phone, e-mail or address are hidden, so contacts and
		// the map query always have a name.
		mName = company;
		mPhone = showRow(R.id.row_detail_phone, R.id.detail_phone, phone);
		mEmail = showRow(R.id.row_detail_email, R.id.detail_email, email);
		mAddress = showRow(R.id.row_detail_address, R.id.detail_address, addressText);
		if (mAddress != null) {
			// The newline suits the two-line label, but contacts and the map query need one line,
			// for example "12 Main St Apt 4, Ames, IA 50010".
			mAddress = mAddress.replace("\n", ", ");
		}
		// The query is URI-encoded, so with the example above it reads
		// "geo:41.5,-93.6?q=12%20Main%20St%20Apt%204%2C%20Ames%2C%20IA%2050010". Without an
		// address, the company name is searched instead.
		mGeoUri = "geo:" + geoPoint + "?q=" + Uri.encode(mAddress != null ? mAddress : company);
	}

	/**
	 * Shows the row with the value, or hides it when the value is blank; returns the value shown.
	 */
	private String showRow(int rowId, int textId, String value) {
		// Null, empty and whitespace-only values all count as blank here.
		if (value == null || value.trim().length() == 0) {
			findViewById(rowId).setVisibility(View.GONE);
			return null;
		}
		((TextView) findViewById(textId)).setText(value.trim());
		findViewById(rowId).setVisibility(View.VISIBLE);
		// The trimmed value is returned, so the stored field matches the text on screen.
		return value.trim();
	}

	protected void showError() {
		((TextView) findViewById(R.id.error_description)).setText(R.string.error_info_not_available_description);
		((TextView) findViewById(R.id.error_user_action)).setText(R.string.error_info_not_available_user_action);
		// Hides the details and shows the error panel in their place, so the two views are never
		// visible together.
		findViewById(R.id.detail_view).setVisibility(View.GONE);
		findViewById(R.id.detail_error_view).setVisibility(View.VISIBLE);
	}

	private void addToContacts() {
		AddressBookContact contact = new AddressBookContact(mName, mPhone, mEmail, mAddress);
		String message;
		// The check runs before adding, so a second tap reports that the contact already exists
		// and adds no duplicate.
		if (ContactHelper.isContactInAddressBook(this, contact)) {
			message = mName + " is already in your contacts.";
		}
		else if (ContactHelper.addContactToAddressBook(this, contact)) {
			message = mName + " was added to your contacts.";
		}
		else {
			message = mName + " could not be added to your contacts.";
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private View.OnClickListener detailClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.row_detail_phone:
				// The phone row is gone when no number is shown, so a tap here always has mPhone
				// set.
				CallHelper.attemptCall(MappableDetailActivity.this, "tel:" + mPhone);
				break;
			case R.id.row_detail_email:
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mEmail)));
				break;
			case R.id.add_to_contacts_button:
				addToContacts();
				break;
			case R.id.my_agent_button_find:
				// Opens the agent map search and asks it to use GPS for the user's location.
				Intent nextScreen = new Intent(MappableDetailActivity.this, NWMapActivity.class);
				nextScreen.putExtra(NWMapActivity.EXTRA_MAP_TYPE, NWMapActivity.FIND_AGENT_MAP_TYPE);
				nextScreen.putExtra("UseGPS", true);
				startActivity(nextScreen);
				break;
			default:
				// The address row and the directions button both open the place in a maps app.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mGeoUri)));
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The superclass items are added first, and MenuHelper's result decides whether the menu
		// is shown.
		super.onCreateOptionsMenu(menu);
		return MenuHelper.onCreateOptionsMenu(this, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// MenuHelper adjusts the items before the superclass gives its answer.
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
}
