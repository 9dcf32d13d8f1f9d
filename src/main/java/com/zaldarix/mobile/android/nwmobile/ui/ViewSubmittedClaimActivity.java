/*
 * Shows a read-only summary of one stored claim, chosen by the long row id that the launching
 * intent carries under CLAIM_ID. onCreate finds the views and reads that id once. Each onResume
 * rebuilds every section from the database through populateSubmittedClaimView. That method opens
 * the claim record and passes either its cursor or the shared claim id to one populate method per
 * section, and each of those opens its own data helper, reads its cursor and closes both. Text
 * sections are built line by line with a StringBuilder and NEW_LINE and then set with a single
 * setText call. toggleView switches the screen between the scrolling summary and a full-size
 * photo, and it records the mode in CURRENT_VIEW so that onResume and the back key can restore or
 * leave it.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Claim;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Driver;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Photos;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Vehicle;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Witness;
import com.zaldarix.mobile.android.nwmobile.utils.DateFormatHelper;
import com.zaldarix.mobile.android.nwmobile.utils.ImageHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;
import com.zaldarix.mobile.android.nwmobile.utils.PhoneTypeHelper;
import com.zaldarix.mobile.android.nwmobile.utils.PhotosHelper;

/**
 * Activity that displays the view allowing a 
 * previously submitted claim to be viewed. 
 */
public class ViewSubmittedClaimActivity extends NWActivity {
	/**
	 * Platform line separator placed between the lines of every text section this activity builds,
	 * including the blank line that separates entries in the other-driver and witness lists.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator");
	private TextView title;
	private ScrollView submittedClaimView;
	private TextView accidentTimeAndLocationTextView;
	private TextView policyHolderInfoTextView;
	private TextView contactInfoTextView;
	private TextView driverInfoTextView;
	private TextView otherDriversTextView;
	private TextView witnessInfoTextView;
	private TextView noAccidentPhotosSubmittedTextView;
	private LinearLayout imageRowOneLinearLayout;
	private LinearLayout imageRowTwoLinearLayout;
	private TextView accidentDescriptionTextView;
	private ImageView submittedClaimAccidentPhotoFullSizeImageView;
	/**
	 * Mode currently on screen, one of the two constants below. It starts on the summary, is
	 * changed only by toggleView, and is read by onResume to re-show the same mode and by
	 * onKeyDown to decide what the back key does.
	 */
	private int CURRENT_VIEW = SUBMITTED_CLAIM_VIEW;
	/**
	 * Mode value for the scrolling summary, which is shown together with the title.
	 */
	private static final int SUBMITTED_CLAIM_VIEW = 0;
	/**
	 * Mode value for the full-size photo, which is shown without the title.
	 */
	private static final int SUBMITTED_CLAIM_ACCIDENT_PHOTO_IMAGE_VIEW = 1;
	/**
	 * Extras key under which the caller must put the claim's row id as a long before starting this
	 * activity.
	 */
	public static final String CLAIM_ID = "CLAIM_ID";
	/**
	 * Claim row id read once in onCreate. It keys the claim fetch and is the parent id for the
	 * driver, other-driver, witness and photo lookups.
	 */
	private long mClaimId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of the layout being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.submitted_claim);
		title = (TextView) findViewById(R.id.submitted_claim_view_title);
		title.setText(R.string.submitted_claim_title);
		submittedClaimView = (ScrollView) findViewById(R.id.submitted_claim_scrollview_main);
		submittedClaimAccidentPhotoFullSizeImageView = (ImageView) findViewById(R.id.submit_claim_accident_photo_full_size_view);
		// Tapping the full-size photo anywhere returns to the summary, which gives a second way
		// back besides the back key handled in onKeyDown.
		submittedClaimAccidentPhotoFullSizeImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleView(SUBMITTED_CLAIM_VIEW);
			}
		});
		accidentTimeAndLocationTextView = (TextView) findViewById(R.id.submit_claim_view_accident_time_location_text_view);
		policyHolderInfoTextView = (TextView) findViewById(R.id.submit_claim_view_policyholder_info_text_view);
		contactInfoTextView = (TextView) findViewById(R.id.submit_claim_view_contact_info_text_view);
		driverInfoTextView = (TextView) findViewById(R.id.submit_claim_view_driver_info_text_view);
		otherDriversTextView = (TextView) findViewById(R.id.submit_claim_view_other_drivers_text_view);
		witnessInfoTextView = (TextView) findViewById(R.id.submit_claim_view_witness_info_text_view);
		noAccidentPhotosSubmittedTextView = (TextView) findViewById(R.id.submit_claim_no_photos_text_view);
		imageRowOneLinearLayout = (LinearLayout) findViewById(R.id.submit_claim_image_row_one);
		imageRowTwoLinearLayout = (LinearLayout) findViewById(R.id.submit_claim_image_row_two);
		accidentDescriptionTextView = (TextView) findViewById(R.id.submit_claim_view_accident_description_text_view);
		// Bundle.getLong returns 0 when the key is absent. The intent must carry extras, because
		// getExtras is dereferenced directly here.
		mClaimId = getIntent().getExtras().getLong(CLAIM_ID);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Population runs on every resume, not just once in onCreate, so coming back to this
		// screen re-reads the database. toggleView runs afterwards so that whichever mode was
		// showing before the pause is shown again.
		populateSubmittedClaimView();
		toggleView(this.CURRENT_VIEW);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Menu item state is left to MenuHelper, and the superclass result is what is returned.
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The superclass builds its menu first, and MenuHelper's return value then decides whether
		// the menu is shown.
		return MenuHelper.onCreateOptionsMenu(this, menu);
	}

	@Override
	protected void toggleView(int view) {
		// Records the requested mode, hides both containers, then makes only the requested one
		// visible. The title is shown only in summary mode. A value other than the two constants
		// leaves both containers hidden, because the switch has no default branch.
		super.toggleView(view);
		this.CURRENT_VIEW = view;
		hideViews();
		switch (view) {
		case SUBMITTED_CLAIM_VIEW:
			title.setVisibility(View.VISIBLE);
			submittedClaimView.setVisibility(View.VISIBLE);
			break;
		case SUBMITTED_CLAIM_ACCIDENT_PHOTO_IMAGE_VIEW:
			title.setVisibility(View.GONE);
			submittedClaimAccidentPhotoFullSizeImageView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Hides both content containers so that toggleView can start from a blank state. The title's
	 * visibility is set separately in toggleView.
	 */
	private void hideViews() {
		submittedClaimView.setVisibility(View.GONE);
		submittedClaimAccidentPhotoFullSizeImageView.setVisibility(View.GONE);
	}
	
	/**
	 * Method to populate the views from the database information. 
	 */
	private void populateSubmittedClaimView() {
		// Use the id to get the records for the selected claim and populate the UI with the information.
		Claim claim = new Claim(this);
		claim.open();
		// The returned cursor is expected to hold at most the single claim row for mClaimId.
		Cursor cursor = claim.fetchClaim(mClaimId);
		// The activity manages this cursor until the views are filled; it then stops managing it
		// and closes it below.
		startManagingCursor(cursor);
		// Positions the cursor on the claim row. Every populate method that takes this cursor
		// reads its columns from that current row, so they all depend on this move.
		cursor.moveToFirst();
		if (cursor != null && cursor.getCount() > 0){
			Log.d("ViewSubmittedClaimActivity", "Start populating views");
			// Accident Time and location
			populateIncidentDateTimeAndLocation(cursor);	
			// Policy Holder Information
			populatePolicyholderInformation(cursor);			
			// Contact Information
			populateContactInformation(cursor);
			// -1 means no policy driver was found, and populateDriverInformation treats any
			// negative id as absent. When the query returns several rows, the loop keeps the last
			// one's id; for example, rows with ids 4 and 9 leave 9.
			long myDriverId = -1;
			Driver driver = new Driver(this);
			driver.open();
			Cursor driverCursor = driver.fetchDriverOnPolicyForParent(mClaimId);
			if (driverCursor != null && driverCursor.getCount() > 0) {
				driverCursor.moveToFirst();
				do {
					myDriverId = driverCursor.getLong(driverCursor.getColumnIndexOrThrow(Driver.KEY_ROWID));
				} while (driverCursor.moveToNext());
			}
			driverCursor.close();
			driver.close();
			// The claim row stores its own vehicle id, so the vehicle is looked up directly rather
			// than through the driver.
			long vehicleId = cursor.getLong(cursor.getColumnIndexOrThrow(Claim.KEY_MYVEHICLEID));			
			// My driver information
			populateDriverInformation(myDriverId, vehicleId);		
			// Other drivers if they exist.
			populateOtherDriversInformation();
			// Witnesses if they exist.
			populateWitnessInformation();
			// Load the photos
			populateAccidentPhotos();
			// Load the incident description
			populateAccidentDescription(cursor);
		}
		// Management is released before closing, so the activity no longer tracks a cursor that
		// has already been closed. This runs whether or not the claim row was found.
		stopManagingCursor(cursor);
		cursor.close();
		// The claim helper is closed only after every section has been filled, because several of
		// them read from its cursor.
		claim.close();	
	}
	
	/**
	 * Method to populate the Incident Date, Time and Location views.
	 * @param cursor The cursor with the Claim record. 
	 */
	private void populateIncidentDateTimeAndLocation(Cursor cursor) {
		StringBuilder accidentDateTimeAndLocationBuilder = new StringBuilder();
		// Accident date
		String existingDate = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTDATE));
		// Converts the stored yyyy-MM-dd text into MM/dd/yyyy for display, with the time following
		// after " - ".
		String formattedDate = DateFormatHelper.formatDate(existingDate, "yyyy-MM-dd", "MM/dd/yyyy");
		accidentDateTimeAndLocationBuilder.append(formattedDate);
		accidentDateTimeAndLocationBuilder.append(" - ");
		// Accident time
		String existingTime = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTTIME));
		// Converts 24-hour stored time to 12-hour display, for example "14:05:00" becomes "2:05
		// PM".
		String formattedTime = DateFormatHelper.formatTime(existingTime, "HH:mm:ss", "h:mm a");
		accidentDateTimeAndLocationBuilder.append(formattedTime);
		// Accident location
		String accidentStreetAddress = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTSTREET));
		// The street goes on its own line only when it is non-blank, so a blank street adds no
		// empty line here.
		if (accidentStreetAddress != null && accidentStreetAddress.trim().length() > 0) {
			accidentDateTimeAndLocationBuilder.append(NEW_LINE);
			accidentDateTimeAndLocationBuilder.append(accidentStreetAddress.trim());
		}
		// This newline is always added, so the city, state and zip line always starts on a new
		// line even when both the street and all location fields are blank.
		accidentDateTimeAndLocationBuilder.append(NEW_LINE);
		String accidentCity = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTCITY));
		// The comma after the city is added only when the city is present. For example, city C,
		// state S and zip Z give "C, S Z", while a blank city gives "S Z". The state is appended
		// untrimmed.
		if (accidentCity != null && accidentCity.trim().length() > 0) {
			accidentDateTimeAndLocationBuilder.append(accidentCity.trim());
			accidentDateTimeAndLocationBuilder.append(", ");			
		}
		String accidentState = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTSTATE));
		if (accidentState != null && accidentState.trim().length() > 0) {
			accidentDateTimeAndLocationBuilder.append(accidentState);
		}
		String accidentZipcode = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTZIP));
		if (accidentZipcode != null && accidentZipcode.trim().length() > 0) {
			accidentDateTimeAndLocationBuilder.append(" " + accidentZipcode.trim());
		}	
		Log.d("ViewSubmittedClaimActivity", "Accident Time and Location = " + accidentDateTimeAndLocationBuilder.toString());
		// Set the text view with the newly constructed text.
		accidentTimeAndLocationTextView.setText(accidentDateTimeAndLocationBuilder.toString());	
	}
	
	/**
	 * Method to populate the Policy Holder Information view. 
	 * @param cursor The cursor with the Claim record. 
	 */
	private void populatePolicyholderInformation(Cursor cursor) {
		StringBuilder policyholderInformationBuilder = new StringBuilder();
		// Name, street, city and zip are trimmed without a null check, so these columns must hold
		// values, or a NullPointerException stops the rest of populateSubmittedClaimView. The
		// state is appended as stored.
		String policyHolderFirstName = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHFIRSTNAME));
		String policyHolderLastName = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHLASTNAME));
		policyholderInformationBuilder.append(policyHolderFirstName.trim());
		policyholderInformationBuilder.append(" ");
		policyholderInformationBuilder.append(policyHolderLastName.trim());
		policyholderInformationBuilder.append(NEW_LINE);
		String policyHolderAddressStreet = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHSTREET));
		policyholderInformationBuilder.append(policyHolderAddressStreet.trim());
		policyholderInformationBuilder.append(NEW_LINE);
		String policyHolderCity = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHCITY));
		policyholderInformationBuilder.append(policyHolderCity.trim());
		policyholderInformationBuilder.append(", ");
		String policyHolderState = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHSTATE));
		policyholderInformationBuilder.append(policyHolderState);
		String policyHolderZipcode = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHZIP));
		policyholderInformationBuilder.append(" " + policyHolderZipcode.trim());
		String policyHolderEmail = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHEMAIL));
		// The email is the only optional policyholder field, and it gets its own line only when
		// non-blank.
		if (policyHolderEmail != null && policyHolderEmail.trim().length() > 0) {
			policyholderInformationBuilder.append(NEW_LINE);
			policyholderInformationBuilder.append(policyHolderEmail.trim());
		}
		Log.d("ViewSubmittedClaimActivity", "Policy Holder Information = " + policyholderInformationBuilder.toString());
		// Set the text view with the newly constructed text.
		policyHolderInfoTextView.setText(policyholderInformationBuilder.toString());
	}
	
	/**
	 * Method to populate the Contact Holder Information view. 
	 * @param cursor The cursor with the Claim record. 
	 */
	private void populateContactInformation(Cursor cursor) {
		StringBuilder contactInformationBuilder = new StringBuilder();
		// The flag reads as Yes only when its trimmed value is "1". Null, blank or any other text
		// shows No.
		String isPolicyHolder = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_ISPOLICYHOLDER));
		contactInformationBuilder.append(getString(R.string.claim_policyholder_row_label));
		contactInformationBuilder.append(" ");
		if (isPolicyHolder != null && isPolicyHolder.trim().length() > 0) {
			if ("1".equalsIgnoreCase(isPolicyHolder.trim())) {
				contactInformationBuilder.append(getString(R.string.Yes));
			} else {
				contactInformationBuilder.append(getString(R.string.No));
			}
		} else {
			contactInformationBuilder.append(getString(R.string.No));
		}
		contactInformationBuilder.append(NEW_LINE);
		
		String contactFirstname = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTFIRSTNAME));
		String contactLastname = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTLASTNAME));
		// Contact names are appended as stored, without trimming, in the form "first last" on one
		// line.
		contactInformationBuilder.append(contactFirstname);
		contactInformationBuilder.append(" ");
		contactInformationBuilder.append(contactLastname);
		contactInformationBuilder.append(NEW_LINE);

		String contactPhone = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTPHONE));
		contactInformationBuilder.append(getString(R.string.Phone));
		contactInformationBuilder.append(" ");
		contactInformationBuilder.append(contactPhone);
		// The stored phone-type code is turned into a label by PhoneTypeHelper, and that label is
		// added in parentheses only when non-blank, giving for example "Phone <number> (<label>)".
		int contactPhoneCode = cursor.getInt(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTPHONETYPE));
		String contactPhoneType = PhoneTypeHelper.getPhoneTypeValue(ViewSubmittedClaimActivity.this, contactPhoneCode);
		if (contactPhoneType != null && contactPhoneType.trim().length() > 0) {
			contactInformationBuilder.append(" ");
			contactInformationBuilder.append("(");
			contactInformationBuilder.append(contactPhoneType.trim());
			contactInformationBuilder.append(")");
		}
		contactInformationBuilder.append(NEW_LINE);
		// Best time to call data
		int contactBestTimeToCallCode = cursor.getInt(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTPHONECALLTIME));
		Log.d("ViewSubmittedClaimActivity", "Best Time to call Code = " + contactBestTimeToCallCode);
		String contactCallTimeValue = PhoneTypeHelper.getBestTimeToCallValue(ViewSubmittedClaimActivity.this, 
				contactBestTimeToCallCode);
		Log.d("ViewSubmittedClaimActivity", "Best Time to call value = " + contactCallTimeValue);

		if (contactCallTimeValue != null && contactCallTimeValue.trim().length() > 0) {
			contactInformationBuilder.append(getString(R.string.contact_info_select_best_time_to_call_with_colon_label));
			contactInformationBuilder.append(" ");
			contactInformationBuilder.append(contactCallTimeValue.trim());
		}
		// Other phone number if it exists
		String altPhoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTALTPHONE));
		// The alternate phone and the email each start a new line only when present, so neither
		// adds an empty line when missing.
		if (altPhoneNumber != null && altPhoneNumber.trim().length() > 0) {
			contactInformationBuilder.append(NEW_LINE);
			contactInformationBuilder.append(getString(R.string.contact_info_alt_phone_number));
			contactInformationBuilder.append(": ");
			contactInformationBuilder.append(altPhoneNumber.trim());
		}	
		// Email address
		String contactEmail = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTEMAIL));		
		if (contactEmail != null && contactEmail.trim().length() > 0) {
			contactInformationBuilder.append(NEW_LINE);
			contactInformationBuilder.append(contactEmail.trim());			
		}
		contactInfoTextView.setText(contactInformationBuilder.toString());	
	}
	
	/**
	 * Method to populate the driver information. 
	 *  
	 * @param myDriverId Driver ID for my driver.
	 * @param vehicleId Vehicle ID for my vehicle.
	 */
	private void populateDriverInformation(long myDriverId, long vehicleId) {
		StringBuilder myDriverInformationBuilder = new StringBuilder();
		// dataCount starts at one per part, the driver and the vehicle, and each part that is
		// absent, not found or fails to load subtracts one. Reaching 0 triggers the default
		// message below. driverInfoShown records whether any driver text has been appended yet, so
		// later parts know whether they need a separating newline.
		int dataCount = 2;
		boolean driverInfoShown = false;
		// When neither id is usable, the message is shown at once and no database helper is
		// opened.
		if (myDriverId < 0 && vehicleId < 0) {
			Log.d("ViewSubmittedClaimActivity", "No driver or vehicle information submitted");
			myDriverInformationBuilder.append(getString(R.string.no_my_driver_reported));
		} else {    
			// If my driver record exists then process it.
			if (myDriverId >= 0) {
				Driver driver = new Driver(this);
				Cursor cursor = null;
				try {
					driver.open();
					Log.d("ViewSubmittedClaimActivity", "Driver ID: " + myDriverId);
			        cursor = driver.fetchDriver(myDriverId);
					// Null names become "" and the others are trimmed before joining. For example,
					// first null and last "X" give " X", which passes the blank check and is
					// appended with its leading space.
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String myFirstName = cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_FIRSTNAME));
						if (myFirstName == null) {
							myFirstName = "";
						} else {
							myFirstName = myFirstName.trim();
						}
						String myLastName = cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_LASTNAME));
						if (myLastName == null) {
							myLastName = "";
						} else {
							myLastName = myLastName.trim();
						}
						Log.d("ViewSubmittedClaimActivity", "Driver Info: " + myFirstName + " " + myLastName);
						String fullName = myFirstName + " " + myLastName;
						if (fullName.trim().length() > 0) {
							driverInfoShown = true;
							Log.d("ViewSubmittedClaimActivity", "Full name is: " + fullName);
							myDriverInformationBuilder.append(fullName);
						}

						// Phone number (if it exists)
						String myPhone = cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_PHONE));
						// The phone starts a new line only when a name was already written, so a
						// driver with a phone but no name shows the phone as the first line.
						if (myPhone != null && myPhone.trim().length() > 0) {
							if (driverInfoShown) {
								myDriverInformationBuilder.append(NEW_LINE);
							}
							driverInfoShown = true;
							myDriverInformationBuilder.append(getString(R.string.Phone));
							myDriverInformationBuilder.append(" ");
							myDriverInformationBuilder.append(myPhone.trim());
						}
					} else {
						// lower the expected data count since not all exists.
						Log.d("ViewSubmittedClaimActivity", "Data count subtraction due to no driver");
						// An id that finds no row counts the same as a missing driver.
						dataCount--;
					}
				} catch (Exception ex) {
					// lower the expected data count since the fetch failed.
					dataCount--;
					Log.d("ViewSubmittedClaimActivity", "Data count subtraction due to driver exception");
				} finally {
					// The cursor and the helper are released whether the fetch succeeded, found
					// nothing or threw.
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					
					if (driver != null) {
						driver.close();						
					}
				}
			} else {
				// lower the expected data count since not all exists.
				Log.d("ViewSubmittedClaimActivity", "Data count subtraction due to no driver");
				dataCount--;
			}

			// If my vehicle record exists then process it.
			if (vehicleId >= 0) {
				Vehicle vehicle = new Vehicle(this);
				Cursor vehicleCursor = null;
				try {
					vehicle.open();
					vehicleCursor = vehicle.fetchVehicle(vehicleId);
					if (vehicleCursor != null && vehicleCursor.getCount() > 0) {
						vehicleCursor.moveToFirst();
						// If we've already appended driver information a new line should be added before the vehicle information.
						if (driverInfoShown) {
							myDriverInformationBuilder.append(NEW_LINE);
						}
						String year = vehicleCursor.getString(vehicleCursor.getColumnIndexOrThrow(Vehicle.KEY_YEAR));
						String make = vehicleCursor.getString(vehicleCursor.getColumnIndexOrThrow(Vehicle.KEY_MAKE));
						String model = vehicleCursor.getString(vehicleCursor.getColumnIndexOrThrow(Vehicle.KEY_MODEL));
						String vin = vehicleCursor.getString(vehicleCursor.getColumnIndexOrThrow(Vehicle.KEY_VIN));
						String licensePlate = vehicleCursor.getString(vehicleCursor.getColumnIndexOrThrow(Vehicle.KEY_PLATENUMBER));
						String policyNumber = vehicleCursor.getString(vehicleCursor.getColumnIndexOrThrow(Vehicle.KEY_POLICYNUMBER));
						
						myDriverInformationBuilder.append(year);
						myDriverInformationBuilder.append(" ");
						myDriverInformationBuilder.append(make);
						myDriverInformationBuilder.append(" ");
						myDriverInformationBuilder.append(model);
						// VIN, plate and policy number each add an untrimmed line only when
						// non-blank.
						if (vin != null && vin.trim().length() > 0) {
							myDriverInformationBuilder.append(NEW_LINE);
							myDriverInformationBuilder.append(getString(R.string.VIN));
							myDriverInformationBuilder.append(" ");
							myDriverInformationBuilder.append(vin);
						}
						if (licensePlate != null && licensePlate.trim().length() > 0) {
							myDriverInformationBuilder.append(NEW_LINE);
							myDriverInformationBuilder.append(getString(R.string.License_plate_no));
							myDriverInformationBuilder.append(" ");
							myDriverInformationBuilder.append(licensePlate);
						}
						if (policyNumber != null && policyNumber.trim().length() > 0) {
							myDriverInformationBuilder.append(NEW_LINE);
							myDriverInformationBuilder.append(getString(R.string.Policy_number));
							myDriverInformationBuilder.append(" ");
							myDriverInformationBuilder.append(policyNumber);
						}
					} else {
						// lower the expected data count since not all exists.
						Log.d("ViewSubmittedClaimActivity", "Data count subtraction due to no vehicle");
						// A vehicle id that finds no row lowers the count, just as a missing
						// driver does.
						dataCount--;
					}
				} catch (Exception ex) {
					// lower the expected data count since the fetch failed.
					dataCount--;
					Log.d("ViewSubmittedClaimActivity", "Data count subtraction due to vehicle exception");
				} finally {
					if (vehicleCursor != null && !vehicleCursor.isClosed()) {
						vehicleCursor.close();						
					}
					if (vehicle != null) {
						vehicle.close();
					}
				}
			} else {
				// lower the expected data count since not all exists.
				Log.d("ViewSubmittedClaimActivity", "Data count subtraction due to no vehicle");
				dataCount--;
			}
			
			// If the count is now less than 1 then show the default messaging.
			if (dataCount < 1) {
				Log.d("ViewSubmittedClaimActivity", "Data count less than 1");
				myDriverInformationBuilder.append(getString(R.string.no_my_driver_reported));
			}
		}
		// Execute the load of the data that was loaded from the db.
		driverInfoTextView.setText(myDriverInformationBuilder.toString());
	}
	
	/**
	 * Method to populate the other driver information. 
	 */
	private void populateOtherDriversInformation() {
		// Each other driver's row is built separately, with every present field as a line ending
		// in NEW_LINE. The row is then trimmed and added with a blank line after it, so drivers
		// appear as blocks separated by one empty line.
		StringBuilder otherDriversInformationBuilder = new StringBuilder();
		Driver driver = new Driver(this);
		Cursor driverCursor = null;
		try {
			driver.open();
			// Same parent id as the claim, but this lookup returns the drivers other than the
			// policy driver read in populateSubmittedClaimView.
			driverCursor = driver.fetchAllOtherDriversForParent(mClaimId);
			if (driverCursor != null && driverCursor.getCount() > 0) {
				driverCursor.moveToFirst();
				do {
					StringBuilder otherDriversInformationBuilderRow = new StringBuilder();
					String otherDriverFirstName = driverCursor.getString(driverCursor.getColumnIndexOrThrow(Driver.KEY_FIRSTNAME));
					if (otherDriverFirstName == null) {
						otherDriverFirstName = "";
					} else {
						otherDriverFirstName = otherDriverFirstName.trim();
					}
					String otherDriverLastName = driverCursor.getString(driverCursor.getColumnIndexOrThrow(Driver.KEY_LASTNAME));
					if (otherDriverLastName == null) {
						otherDriverLastName = "";
					} else {
						otherDriverLastName = otherDriverLastName.trim();
					}

					String fullName = otherDriverFirstName + " " + otherDriverLastName;
					if (fullName.trim().length() > 0) {
						otherDriversInformationBuilderRow.append(fullName);
						otherDriversInformationBuilderRow.append(NEW_LINE);
					}
					String otherDriverPhone = driverCursor.getString(driverCursor.getColumnIndexOrThrow(Driver.KEY_PHONE));
					if (otherDriverPhone != null && otherDriverPhone.trim().length() > 0) {
						otherDriversInformationBuilderRow.append(getString(R.string.Phone));
						otherDriversInformationBuilderRow.append(" ");
						otherDriversInformationBuilderRow.append(otherDriverPhone.trim());
						otherDriversInformationBuilderRow.append(NEW_LINE);
					}
					String otherDriverLicenseNo = driverCursor.getString(driverCursor.getColumnIndexOrThrow(Driver.KEY_LICENSENUMBER));
					if (otherDriverLicenseNo != null && otherDriverLicenseNo.trim().length() > 0) {
						otherDriversInformationBuilderRow.append(getString(R.string.License_no));
						otherDriversInformationBuilderRow.append(" ");
						otherDriversInformationBuilderRow.append(otherDriverLicenseNo.trim());
						otherDriversInformationBuilderRow.append(NEW_LINE);
					}
					String otherDriverInsurer = driverCursor.getString(driverCursor.getColumnIndexOrThrow(Driver.KEY_INSURER));
					if (otherDriverInsurer != null && otherDriverInsurer.trim().length() > 0) {
						otherDriversInformationBuilderRow.append(getString(R.string.Insurer));
						otherDriversInformationBuilderRow.append(" ");
						otherDriversInformationBuilderRow.append(otherDriverInsurer.trim());
						otherDriversInformationBuilderRow.append(NEW_LINE);
					}
					String otherDriverInsurerPhone = driverCursor.getString(driverCursor.getColumnIndexOrThrow(Driver.KEY_INSURERPHONE));
					if (otherDriverInsurerPhone != null && otherDriverInsurerPhone.trim().length() > 0) {
						otherDriversInformationBuilderRow.append(getString(R.string.Insurer_phone));
						otherDriversInformationBuilderRow.append(" ");
						otherDriversInformationBuilderRow.append(otherDriverInsurerPhone.trim());
						otherDriversInformationBuilderRow.append(NEW_LINE);
					}
					String otherDriverVehicleYear = driverCursor.getString(driverCursor.getColumnIndexOrThrow(Driver.KEY_YEAR));
					if (otherDriverVehicleYear == null) {
						otherDriverVehicleYear = "";
					} else {
						otherDriverVehicleYear = otherDriverVehicleYear.trim();
					}
					String otherVehicleMake = driverCursor.getString(driverCursor.getColumnIndexOrThrow(Driver.KEY_MAKE));
					if (otherVehicleMake == null) {
						otherVehicleMake = "";
					} else {
						otherVehicleMake = otherVehicleMake.trim();
					}
					String otherVehicleModel = driverCursor.getString(driverCursor.getColumnIndexOrThrow(Driver.KEY_MODEL));
					if (otherVehicleModel == null) {
						otherVehicleModel = "";
					} else {
						otherVehicleModel = otherVehicleModel.trim();
					}
					// Year, make and model are joined with single spaces and trimmed as a whole.
					// For example, "", "M" and "" give "M", while "Y", "" and "Z" keep the inner
					// double space as "Y  Z".
					String otherVehicleYearmakemodel = otherDriverVehicleYear + " " + 
							otherVehicleMake + " " + otherVehicleModel;
					if (otherVehicleYearmakemodel.trim().length() > 0) {
						otherDriversInformationBuilderRow.append(otherVehicleYearmakemodel.trim());
						otherDriversInformationBuilderRow.append(NEW_LINE);
					}
					String otherDriverVehicleVIN = driverCursor.getString(driverCursor.getColumnIndexOrThrow(Driver.KEY_VIN));
					if (otherDriverVehicleVIN != null && otherDriverVehicleVIN.trim().length() > 0) {
						otherDriversInformationBuilderRow.append(getString(R.string.VIN));
						otherDriversInformationBuilderRow.append(" ");						
						otherDriversInformationBuilderRow.append(otherDriverVehicleVIN.trim());
						otherDriversInformationBuilderRow.append(NEW_LINE);
					}
					String otherDriverVehiclePlateNo = driverCursor.getString(driverCursor.getColumnIndexOrThrow(Driver.KEY_PLATENUMBER));
					if (otherDriverVehiclePlateNo != null && otherDriverVehiclePlateNo.trim().length() > 0) {
						otherDriversInformationBuilderRow.append(getString(R.string.License_plate_no));
						otherDriversInformationBuilderRow.append(" ");						
						otherDriversInformationBuilderRow.append(otherDriverVehiclePlateNo.trim());
						otherDriversInformationBuilderRow.append(NEW_LINE);
					}
					// A row whose fields are all blank is skipped, so it adds no empty block to
					// the list.
					if (otherDriversInformationBuilderRow.toString().trim().length() > 0) {
						otherDriversInformationBuilder.append(otherDriversInformationBuilderRow.toString().trim());
						otherDriversInformationBuilder.append(NEW_LINE);
						otherDriversInformationBuilder.append(NEW_LINE);
					}
				} while (driverCursor.moveToNext());
				// Set the text view with the newly constructed text.
				// If there were other drivers built then set the text, otherwise set the default text for no others. 
				if (otherDriversInformationBuilder.toString().trim().length() > 0) {
					otherDriversTextView.setText(otherDriversInformationBuilder.toString().trim());
				} else {
					otherDriversTextView.setText(getString(R.string.no_other_drivers_reported));		
				}				
			} else {
				// The query returned no rows, so the default text replaces whatever the view held
				// before.
				otherDriversTextView.setText(getString(R.string.no_other_drivers_reported));		
			}
		} catch (Exception ex) {
			// Leave the view as it is on failure.
		} finally {
			// The cursor and the helper are closed on every path, including after the swallowed
			// exception above.
			if (driverCursor != null && !driverCursor.isClosed()) {
				driverCursor.close();
			}
			if (driver != null) {
				driver.close();				
			}
		}				
	}
	
	/**
	 * Method to populate the witness information. 
	 */
	private void populateWitnessInformation() {
		// Witnesses follow the same block layout as other drivers, but each block holds only the
		// name and phone lines.
		StringBuilder witnessInformationBuilder = new StringBuilder();
		Witness witness = new Witness(this);
		Cursor witnessCursor = null;
		try {
			witness.open();
			witnessCursor = witness.fetchAllWitnessForParent(mClaimId);
			// With no witness rows for this claim id, the default no-witness text is shown.
			if (witnessCursor != null && witnessCursor.getCount() > 0) {
				witnessCursor.moveToFirst();
				do {
					StringBuilder witnessInformationBuilderRow = new StringBuilder();
					String witnessFirstName = witnessCursor.getString(witnessCursor.getColumnIndexOrThrow(Witness.KEY_FIRSTNAME));
					if (witnessFirstName == null) {
						witnessFirstName = "";
					} else {
						witnessFirstName = witnessFirstName.trim();
					}
					String witnessLastName = witnessCursor.getString(witnessCursor.getColumnIndexOrThrow(Witness.KEY_LASTNAME));
					if (witnessLastName == null) {
						witnessLastName = "";
					} else {
						witnessLastName = witnessLastName.trim();
					}
					String fullName = witnessFirstName + " " + witnessLastName;
					if (fullName.trim().length() > 0) {
						witnessInformationBuilderRow.append(fullName);
						witnessInformationBuilderRow.append(NEW_LINE);
					}
					String witnessPhone = witnessCursor.getString(witnessCursor.getColumnIndexOrThrow(Witness.KEY_PHONE));
					if (witnessPhone != null && witnessPhone.trim().length() > 0) {
						witnessInformationBuilderRow.append(getString(R.string.Phone));
						witnessInformationBuilderRow.append(" ");
						witnessInformationBuilderRow.append(witnessPhone.trim());
						witnessInformationBuilderRow.append(NEW_LINE);
					}			
					// A witness with neither a name nor a phone adds nothing. When every witness
					// is blank, the no-witness text is shown below.
					if (witnessInformationBuilderRow.toString().trim().length() > 0) {
						witnessInformationBuilder.append(witnessInformationBuilderRow.toString().trim());
						witnessInformationBuilder.append(NEW_LINE);
						witnessInformationBuilder.append(NEW_LINE);
					}
				} while (witnessCursor.moveToNext());
				// Set the text view with the newly constructed text.
				// If there were witnesses built then set the text, otherwise set the default text for no witnesses. 
				if (witnessInformationBuilder.toString().trim().length() > 0) {
					witnessInfoTextView.setText(witnessInformationBuilder.toString().trim());
				} else {
					witnessInfoTextView.setText(getString(R.string.no_witness_reported));		
				}				
			} else {
				witnessInfoTextView.setText(getString(R.string.no_witness_reported));		
			}
		} catch (Exception ex) {
			// Leave the view as it is on failure.
		} finally {
			// Resources are released whether the witness read succeeded, found nothing or threw.
			if (witnessCursor != null && !witnessCursor.isClosed()) {
				witnessCursor.close();
			}
			if (witness != null) {
				witness.close();				
			}
		}				
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval;
		// In photo mode, back returns to the summary and the event is consumed. In any other case
		// the superclass handles it, which normally leaves the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.CURRENT_VIEW == SUBMITTED_CLAIM_ACCIDENT_PHOTO_IMAGE_VIEW) {
			toggleView(SUBMITTED_CLAIM_VIEW);
			retval = true;
		} else {
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;  
	}
	
	/**
	 * Method used to load the photos from the db into the UI. 
	 */
	private void populateAccidentPhotos() {
		Photos photos = new Photos(this);
		Cursor photosCursor = null;
		try {
			photos.open();
			// Fetch all the photos for this claim
			photosCursor = photos.fetchAllPhotosForParent(mClaimId);
			// Counts the photo rows read. Indices 0 and 1 go into the first row and 2 and 3 into
			// the second, so at most four thumbnails are placed.
			int currentIndex = 0;
			// Both rows are cleared first because this runs on every resume, and appending again
			// without clearing would duplicate the thumbnails.
			imageRowOneLinearLayout.removeAllViews();
			imageRowTwoLinearLayout.removeAllViews();
			if (photosCursor != null && photosCursor.getCount() > 0) {
				photosCursor.moveToFirst();	
				do {
					// The row id is read as an int and widened to long. It is kept as a Long tag
					// so the click handler can reload this exact record.
					long photoRowId = photosCursor.getInt(photosCursor.getColumnIndexOrThrow(Photos.KEY_ROWID));
					String photoLabel = PhotosHelper.getPhotoLabelForType(
							ViewSubmittedClaimActivity.this, 
							photosCursor.getInt(photosCursor.getColumnIndexOrThrow(Photos.KEY_TYPE)));
					byte[] photoBytes = photosCursor.getBlob(photosCursor.getColumnIndexOrThrow(Photos.KEY_PHOTO));
					// Create the submitted claim photo image view UI
					LinearLayout claimPhotoImageLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.submitted_claim_photo, null);
					ImageView claimPhotoImageView = (ImageView) claimPhotoImageLinearLayout.findViewById(R.id.submitted_claim_accident_photo_image_view);
					ImageView claimPhotoImageGlow = (ImageView) claimPhotoImageLinearLayout.findViewById(R.id.submitted_claim_accident_photo_image_glow);
					TextView claimPhotoImageLabelTextView = (TextView) claimPhotoImageLinearLayout.findViewById(R.id.submitted_claim_accident_photo_label_text_view);
					// Set the photo id as the tag on the image view
					claimPhotoImageView.setTag(Long.valueOf(photoRowId));
					claimPhotoImageLabelTextView.setText(photoLabel);
					// Set the photo id as the tag on the Glow image view
					claimPhotoImageGlow.setTag(Long.valueOf(photoRowId));
					// Set the glow image view to be clickable and bring up the full size image
					// on click.					
					claimPhotoImageGlow.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The full-size image is reloaded from the database by id through
							// getPhoto instead of reusing the thumbnail bitmap, then shown before
							// switching to photo mode.
							if (v instanceof ImageView) {
								ImageView imageView = (ImageView) v;
								Long selectedId = (Long) imageView.getTag();
								Bitmap photoBitmap = getPhoto(selectedId.longValue());
								submittedClaimAccidentPhotoFullSizeImageView.setImageBitmap(photoBitmap);
								toggleView(SUBMITTED_CLAIM_ACCIDENT_PHOTO_IMAGE_VIEW);
							}	
						}						
					});
					// Decode the photo bytes
					Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
					// Add the photo to the photo image of the view.
					claimPhotoImageView.setImageDrawable(ImageHelper.createScaledButtonImageDrawable(
							photoBitmap, 
							ViewSubmittedClaimActivity.this, 
							claimPhotoImageView));
					
					// Add the view to the layout
					if (currentIndex < 2) {
						imageRowOneLinearLayout.addView(claimPhotoImageLinearLayout);
					} else if (currentIndex < 4) {
						imageRowTwoLinearLayout.addView(claimPhotoImageLinearLayout);
					}
					currentIndex++;
				} while (photosCursor.moveToNext());	
			} else {
				// No photos means the message replaces both thumbnail rows, which are hidden.
				noAccidentPhotosSubmittedTextView.setText(getString(R.string.no_photos_submitted));
				imageRowOneLinearLayout.setVisibility(View.GONE);
				imageRowTwoLinearLayout.setVisibility(View.GONE);
				noAccidentPhotosSubmittedTextView.setVisibility(View.VISIBLE);		
			}
		} catch (Exception e) {
			// A failure is logged, and thumbnails already added before it stay on screen.
			Log.e("ViewSubmittedClaimActicity", "Exception populating photos.", e);
		} finally {
			// The cursor and the helper are closed on every path, including after the logged
			// exception above.
			if (photosCursor != null && !photosCursor.isClosed()) {
				photosCursor.close();
			}
			if (photos != null) {
				photos.close();
			}
		}		
		Log.d("ViewSubmittedClaimActivity", "======================================");
	}
	
	/**
	 * Method to get the photo bytes and return the decoded bitmap, based on the id of 
	 * the photo record in the database.
	 *  
	 * @param selectedId Id of the photo record.
	 * @return The bitmap of the photo.
	 */
	private Bitmap getPhoto(long selectedId) {
		// Returns null when the lookup or the decode throws, because the exception is logged and
		// photoBitmap keeps its initial value.
		Bitmap photoBitmap = null;
		Photos photos = null;
		Cursor photoCursor = null;
		try {
		    photos = new Photos(this);
	        photos.open();
	        // Reads the photo column from the cursor returned for this single id and decodes the
	        // full stored byte array.
	        photoCursor = photos.fetchPhoto(selectedId);
	        byte[] photoBytes = photoCursor.getBlob(photoCursor.getColumnIndexOrThrow(Photos.KEY_PHOTO));
	        photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
		} catch (Exception ex) {
			Log.e("ViewSubmittedClaimActicity", "Exception getting photo for id : " + selectedId, ex);
		} finally {
			// Resources are freed on every path, and photos is null-checked because the exception
			// may come before it is assigned.
			if (photoCursor != null && !photoCursor.isClosed()) {
				photoCursor.close();
			}
			if (photos != null) {
				photos.close();
			}
		}
		// The click handler passes this result straight to the full-size ImageView, so a null from
		// a failed load shows an empty image in photo mode.
		return photoBitmap;
	}
	
	
	/**
	 * Method to populate the accident description information. 
	 *  
	 * @param cursor Cursor with the Claim record information.
	 */
	private void populateAccidentDescription(Cursor cursor) {		
		// The description is shown exactly as stored, untrimmed, when it has any non-blank text.
		// Otherwise the default no-description text is shown.
		String accidentDescription = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTDESC));
		Log.d("ViewSubmittedClaimActivity", "Accident Description value = " + accidentDescription);
		if (accidentDescription != null && accidentDescription.trim().length() > 0) {
			accidentDescriptionTextView.setText(accidentDescription);
		} else {
			accidentDescriptionTextView.setText(getString(R.string.no_description_provided));
		}
	}
}
