/*
 * Runs the last step of filing a claim. It first loads a state-specific fraud notice into a
 * WebView. When the user taps submit, it reads the stored claim, vehicle, drivers, witnesses and
 * photos from the local database into one service request and passes it to the application's
 * service. The outcome comes back as a broadcast carrying the claim id and a claim status, and
 * that status picks one of six stacked child views. toggleView is the one place that hides every
 * view, shows one and records it in the static CURRENT_VIEW, which onResume, onKeyDown and the
 * options menu read to decide what to do. The claim id and current step survive configuration
 * changes through onRetainNonConfigurationInstance.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Claim;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Driver;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Photos;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Vehicle;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Witness;
import com.zaldarix.mobile.android.nwmobile.model.JSONError;
import com.zaldarix.mobile.android.nwmobile.model.NWAddress;
import com.zaldarix.mobile.android.nwmobile.model.VehicleType;
import com.zaldarix.mobile.android.nwmobile.service.ClaimSubmitServiceRequest;
import com.zaldarix.mobile.android.nwmobile.service.NationwideService;
import com.zaldarix.mobile.android.nwmobile.utils.CallHelper;
import com.zaldarix.mobile.android.nwmobile.utils.DateFormatHelper;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;
import com.zaldarix.mobile.android.nwmobile.utils.StateHelper;
import com.zaldarix.mobile.android.nwmobile.utils.SystemServiceHelper;

import java.util.HashMap;

import org.json.JSONException;

/**
 * The six view constants below are the cases of toggleView's switch. Any other value hides every
 * view and still becomes CURRENT_VIEW.
 */
public class ClaimSubmitActivity extends NWActivity {

	private static final String TAG = "ClaimSubmitActivity";

	//views
	private static final int PROCESSING_FRAUD_VIEW = 0;
	private static final int STATE_FRAUD_VIEW = 1;
	private static final int ERROR_VIEW = 2;
	private static final int PROCESSING_CLAIM_VIEW = 3;
	private static final int CLAIM_SUBMITTED_VIEW = 4;
	private static final int CLAIM_FAILED_VIEW = 5;
	/**
	 * Static, so every instance of this activity shares it and it outlives any single instance.
	 * onResume resets it to PROCESSING_FRAUD_VIEW whenever the intent's claim id differs from
	 * mClaimId.
	 */
	private static int CURRENT_VIEW = PROCESSING_FRAUD_VIEW;

	/**
	 * Holds the five content views. bringChildToFront on it raises the one being shown above its
	 * siblings.
	 */
	private ViewGroup parentView;
	private View processingView;
	private View errorView;
	private View stateFraudView;
	private View claimSubmittedView;
	private View claimFailedView;

	private Button claimSubmitButton;

	private WebView mStateFraudWebView;
	/**
	 * Set by onReceivedError and read in onPageFinished to choose between the error view and the
	 * fraud notice. It is cleared before each load and after the error has been shown.
	 */
	private boolean mReceivedStateFraudWebViewError = false;

	/**
	 * -1 means no claim is known yet, so onResume takes the id from the intent extras. It is also
	 * restored from the retained map after a configuration change.
	 */
	private long mClaimId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//Have to do this before the call to setContentView()
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.claim_submit);

		//Attach the custom title
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.claim_submit_title);

		parentView = (ViewGroup) findViewById(R.id.claim_submit_root);
		processingView = parentView.findViewById(R.id.claim_submit_processing_view);
		errorView = parentView.findViewById(R.id.claim_submit_error_view);
		stateFraudView = parentView.findViewById(R.id.state_fraud_view);
		claimSubmittedView = parentView.findViewById(R.id.claim_submit_success);
		claimFailedView = parentView.findViewById(R.id.claim_submit_failure);

		//Initialize our State Fraud Web view
		mStateFraudWebView = (WebView) findViewById(R.id.state_fraud_webview);
		// Moving focus down from the notice lands on the submit button.
		mStateFraudWebView.setNextFocusDownId(R.id.submit_claim_button);
		mStateFraudWebView.setBackgroundColor(Color.TRANSPARENT);
		mStateFraudWebView.setWebViewClient(new StateFraudWebViewClient());

		claimSubmitButton = (Button) findViewById(R.id.submit_claim_button);
		claimSubmitButton.setOnClickListener(submitClaimButtonOnClickListener);

		Button callNwButtonSuccess = (Button) findViewById(R.id.claim_submit_button_success_call_nationwide);
		callNwButtonSuccess.setOnClickListener(callNationwideButtonOnClickListener);

		Button doneButton = (Button) findViewById(R.id.claim_submit_button_success_done);
		doneButton.setNextFocusRightId(R.id.claim_submit_button_success_call_nationwide);

		callNwButtonSuccess.setNextFocusLeftId(R.id.claim_submit_button_success_done);

		// The failure view's call button shares the listener used on the success view, so both
		// dial the same resource number.
		Button callNwButtonFailed = (Button) findViewById(R.id.claim_submit_failed_call_nationwide);
		callNwButtonFailed.setOnClickListener(callNationwideButtonOnClickListener);

		// Looks up the same done button again, this time to attach its click listener. Its focus
		// link was set above.
		doneButton = (Button) findViewById(R.id.claim_submit_button_success_done);
		doneButton.setOnClickListener(doneButtonOnClickListener);

		//Restore our member variables
		Object stateObject = getLastNonConfigurationInstance();
		// The retained object is the map built in onRetainNonConfigurationInstance. Both keys are
		// unboxed here, so both must be present in it.
		if (stateObject != null && stateObject instanceof HashMap<?, ?>) {

			HashMap<String, Object> hashMap = (HashMap<String, Object>) stateObject;
			mClaimId = (Long) hashMap.get("CLAIM_ID");
			CURRENT_VIEW = (Integer) hashMap.get("CURRENT_VIEW");
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		//A new claim id resets the flow to the state fraud step
		if (mClaimId < 0) {
			// getExtras() must be non-null here. Bundle.getLong returns 0 when CLAIM_ID is absent,
			// so a missing extra gives id 0 rather than -1.
			mClaimId = getIntent().getExtras().getLong(ClaimDetailActivity.CLAIM_ID);
			Log.d(TAG, "Claim ID: " + mClaimId);
			CURRENT_VIEW = PROCESSING_FRAUD_VIEW;
		} else if (mClaimId != getIntent().getExtras().getLong(ClaimDetailActivity.CLAIM_ID)) {
			// The activity now belongs to a different claim, so the stale step is dropped and the
			// fraud notice is loaded again.
			CURRENT_VIEW = PROCESSING_FRAUD_VIEW;
			mClaimId = getIntent().getExtras().getLong(ClaimDetailActivity.CLAIM_ID);
		}

		// Both fraud steps reload the notice from the network. A pending submission re-registers
		// the receiver. Every other step is simply shown again.
		if (CURRENT_VIEW == PROCESSING_FRAUD_VIEW || CURRENT_VIEW == STATE_FRAUD_VIEW) {

			//Load up the webview with the fraud content
			Claim claim = new Claim(this);
			claim.open();
			// The cursor is read without a moveToFirst call, so this relies on fetchClaim
			// returning it already positioned on the claim's row.
			Cursor cursor = claim.fetchClaim(mClaimId);

			// The stored incident state is lowercased before StateHelper maps it to an
			// abbreviation, which becomes the state query parameter.
			String incidentState = StateHelper.getStateAbbreviation(this,
					cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTSTATE)).toLowerCase());

			cursor.close();
			claim.close();

			// Example: with CONTENT_API_BASE set to base B and abbreviation OH, the URL becomes
			// B/state-fraud.jsp?state=OH.
			String webViewURL = ((NationwideApplication) getApplication()).getNationwideProperties()
					.getProperty("CONTENT_API_BASE") +
					"/state-fraud.jsp?state=" + incidentState;

			try {

				Log.d(TAG, "webViewURL: " + webViewURL);

				// Cleared before each load so that an error left over from an earlier load cannot
				// turn this page into the error view.
				mReceivedStateFraudWebViewError = false;

				// With no network the load is skipped and the error view shown at once. Otherwise
				// the processing view stays up until onPageFinished swaps in the notice or the
				// error.
				if (SystemServiceHelper.isNetworkEnabled(this)) {

					mStateFraudWebView.loadUrl(webViewURL);

					// loadUrl returns before the page arrives, so the processing view shown here
					// is later replaced by onPageFinished.
					toggleView(PROCESSING_FRAUD_VIEW);

				} else {

					TextView errorDescriptionTextView = (TextView) findViewById(R.id.error_description);
					errorDescriptionTextView.setText(R.string.error_network_connection_description);

					TextView userActionTextView = (TextView) findViewById(com.zaldarix.mobile.android.nwmobile.R.id.error_user_action);
					userActionTextView.setText(R.string.error_network_connection_user_action);

					toggleView(ERROR_VIEW);
				}
			} catch (Throwable t) {

				// Any failure while building or starting the load falls back to the same network
				// error texts as the offline branch.
				TextView errorDescriptionTextView = (TextView) findViewById(R.id.error_description);
				errorDescriptionTextView.setText(R.string.error_network_connection_description);

				TextView userActionTextView = (TextView) findViewById(com.zaldarix.mobile.android.nwmobile.R.id.error_user_action);
				userActionTextView.setText(R.string.error_network_connection_user_action);

				toggleView(ERROR_VIEW);
			}
		} else if (CURRENT_VIEW == PROCESSING_CLAIM_VIEW) {
			//reload the processing view since we are still waiting on a response..
			processClaim();
		} else {
			// The submitted, failed and error steps are redisplayed without any new work.
			toggleView(CURRENT_VIEW);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Keys must match the ones read back in onCreate. mClaimId and CURRENT_VIEW are boxed into
		// the map.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("CLAIM_ID", mClaimId);
		hashMap.put("CURRENT_VIEW", CURRENT_VIEW);
		return hashMap;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuHelper.onPrepareOptionsMenu(this, menu);

		//Disable navigation while the claim is being processed
		if (CURRENT_VIEW == PROCESSING_CLAIM_VIEW) {
			// While a submission is pending, home, login and help are disabled. findItem returns
			// null for an id missing from the menu, so all three must exist in the menu MenuHelper
			// builds.
			menu.findItem(R.id.menu_home).setEnabled(false);
			menu.findItem(R.id.menu_login).setEnabled(false);
			menu.findItem(R.id.menu_help).setEnabled(false);
		} else {
			menu.findItem(R.id.menu_home).setEnabled(true);
			menu.findItem(R.id.menu_login).setEnabled(true);
			menu.findItem(R.id.menu_help).setEnabled(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The superclass result is ignored. Whether the menu is shown depends only on MenuHelper's
		// return value.
		super.onCreateOptionsMenu(menu);

		return MenuHelper.onCreateOptionsMenu(this, menu);
	}

	@Override
	protected void toggleView(int view) {

		// The NWActivity version runs first. Then all five views are hidden, so at most one is
		// visible after the switch.
		super.toggleView(view);

		hideAllViews();

		switch (view) {
		case PROCESSING_FRAUD_VIEW:

			// Both progress steps share the processing view, so its two texts are rewritten here
			// for the notice load and again under PROCESSING_CLAIM_VIEW.
			TextView progressDescriptionTextView = (TextView) findViewById(com.zaldarix.mobile.android.nwmobile.R.id.progress_description);
			progressDescriptionTextView.setText(R.string.claim_submit_processing_fraud_language_description);

			TextView progressUserActionTextView = (TextView) findViewById(com.zaldarix.mobile.android.nwmobile.R.id.progress_user_action);
			progressUserActionTextView.setText(R.string.progress_default_user_action);

			processingView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(processingView);
			break;

		case STATE_FRAUD_VIEW:

			stateFraudView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(stateFraudView);

			// Gives the submit button focus so that a key press acts on it right away.
			claimSubmitButton.setSelected(true);
			claimSubmitButton.requestFocus();
			break;

		case ERROR_VIEW:

			errorView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(errorView);
			break;

		case PROCESSING_CLAIM_VIEW:

			TextView claimProgressDescriptionTextView = (TextView) findViewById(com.zaldarix.mobile.android.nwmobile.R.id.progress_description);
			claimProgressDescriptionTextView.setText(R.string.progress_loading_info_description);

			TextView claimProgressUserActionTextView = (TextView) findViewById(com.zaldarix.mobile.android.nwmobile.R.id.progress_user_action);
			claimProgressUserActionTextView.setText(R.string.progress_default_user_action);

			processingView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(processingView);
			break;

		case CLAIM_SUBMITTED_VIEW:

			claimSubmittedView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(claimSubmittedView);
			break;

		case CLAIM_FAILED_VIEW:

			claimFailedView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(claimFailedView);
			break;
		}

		// Recorded after the switch, so onKeyDown, onPrepareOptionsMenu and onResume all see the
		// step that is now on screen.
		CURRENT_VIEW = view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d(TAG, "Current view: " + CURRENT_VIEW);

		boolean handled;

		// Back is swallowed with only a toast while the claim is processing. It goes home after
		// success and returns to the fraud notice after failure. From any other step it gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (CURRENT_VIEW == PROCESSING_CLAIM_VIEW) {

				Log.d(TAG, "Pressed Back key and in Processing Claim View");

				Toast.makeText(this, R.string.claim_submit_please_wait_processing_toast, Toast.LENGTH_SHORT).show();
				handled = true; //Should do nothing
			} else if (CURRENT_VIEW == CLAIM_SUBMITTED_VIEW) {

				sendUserHome();

				handled = true;
			} else if (CURRENT_VIEW == CLAIM_FAILED_VIEW) {

				//back to the state fraud again
				toggleView(STATE_FRAUD_VIEW);

				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * GONE rather than INVISIBLE, so hidden views take up no layout space.
	 */
	private void hideAllViews() {

		processingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		stateFraudView.setVisibility(View.GONE);
		claimSubmittedView.setVisibility(View.GONE);
		claimFailedView.setVisibility(View.GONE);
	}

	private void sendUserHome() {

		//Go back to the home screen
		Intent i = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes the activities above an existing MainActivity in the task, and
		// SINGLE_TOP reuses that instance instead of creating a new one. finish() then also closes
		// this screen.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(i);
		finish();
	}

	/**
	 * Maps a service error code to the error view's texts. "9500", compared without regard to
	 * case, gives the network message. Any other code, including the "9999" used for unparsable
	 * JSON, gives the info-not-available message.
	 */
	private void processErrorMessage(String errorCode) {

		if ("9500".equalsIgnoreCase(errorCode)) {

			//Network Connection Failure
			setErrorMessage(
					getString(R.string.error_network_connection_description),
					getString(R.string.error_network_connection_user_action));

			Log.d(TAG, "Network Connection Failure");
			toggleView(ERROR_VIEW);
		} else {

			//9999 error
			setErrorMessage(
					getString(R.string.error_info_not_available_description),
					getString(R.string.error_info_not_available_user_action));

			Log.d(TAG, "9999 - Service Unavailable");

			toggleView(ERROR_VIEW);
		}
	}

	private void setErrorMessage(String description, String action) {

		// Does nothing while errorView is null, that is, before onCreate has looked it up. The
		// text views are searched only inside errorView.
		if (errorView != null) {

			TextView errorDescriptionTextView = (TextView) errorView.findViewById(com.zaldarix.mobile.android.nwmobile.R.id.error_description);
			errorDescriptionTextView.setText(description);

			TextView userActionTextView = (TextView) errorView.findViewById(com.zaldarix.mobile.android.nwmobile.R.id.error_user_action);
			userActionTextView.setText(action);
		}
	}

	OnClickListener callNationwideButtonOnClickListener = new OnClickListener() {

		public void onClick(View v) {

			// The number comes from a string resource, not from the claim.
			CallHelper.attemptCall(ClaimSubmitActivity.this, getString(R.string.telephone_number_claim_call_nationwide));
		}
	};

	OnClickListener submitClaimButtonOnClickListener = new OnClickListener() {

		public void onClick(View v) {

			//Get the stuff from the database for the mClaimId and submit it
			if (SystemServiceHelper.isNetworkEnabled(ClaimSubmitActivity.this)) {

				// The whole request is read from the database first, then tagged with the service
				// task and given the application properties before it is sent.
				final ClaimSubmitServiceRequest request = retrieveClaimDataToSend();
				request.setRequestTag(NationwideService.CLAIM_SUBMIT_REQUEST_TASK);

				request.setNationwideProperties(((NationwideApplication) getApplication()).getNationwideProperties());

				//The result arrives through the broadcast receiver, registered before the request starts
				processClaim();
				((NationwideApplication) getApplication()).getNationwideService().performClaimSubmissionServiceRequest(request);
			} else {

				// Without network nothing is read from the database or sent. Only the error texts
				// are set and the error view shown.
				TextView errorDescriptionTextView = (TextView) findViewById(com.zaldarix.mobile.android.nwmobile.R.id.error_description);
				errorDescriptionTextView.setText(R.string.error_network_connection_description);

				TextView userActionTextView = (TextView) findViewById(com.zaldarix.mobile.android.nwmobile.R.id.error_user_action);
				userActionTextView.setText(R.string.error_network_connection_user_action);

				toggleView(ERROR_VIEW);
			}
		}
	};

	OnClickListener doneButtonOnClickListener = new OnClickListener() {

		public void onClick(View v) {

			sendUserHome();
		}
	};

	/**
	 * Builds the request through the five database helpers, each opened and closed in turn. The
	 * claim row comes first, then the chosen vehicle, the policy driver, the other drivers with
	 * their vehicles, the witnesses and the photos.
	 */
	private ClaimSubmitServiceRequest retrieveClaimDataToSend() {

		final ClaimSubmitServiceRequest claimSubmitServiceRequest = new ClaimSubmitServiceRequest();

		Claim claim = new Claim(ClaimSubmitActivity.this);
		claim.open();

		// -1 means no vehicle. The vehicle lookup below is skipped for any negative id.
		long selectedVehicleId = -1;
		// Stays true when the drivable column cannot be read.
		boolean needTowTruck = true;

		Cursor cursor = claim.fetchClaim(mClaimId);

		claimSubmitServiceRequest.setClaimId(mClaimId);

		String date = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTDATE));
		// Reorders the stored year-first pattern yyyy-MM-dd into the month-first pattern
		// MM/dd/yyyy.
		claimSubmitServiceRequest.setAccidentDate(DateFormatHelper.formatDate(date, "yyyy-MM-dd", "MM/dd/yyyy"));

		String time = cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTTIME));
		// Converts 24-hour time to 12-hour time. Example: 14:05:00 becomes 2:05 PM.
		claimSubmitServiceRequest.setAccidentTime(DateFormatHelper.formatTime(time, "HH:mm:ss", "h:mm a"));

		// Type of loss here, and the injury flag below, are fixed values, not read from the claim.
		claimSubmitServiceRequest.setTypeOfLoss("automotive");
		claimSubmitServiceRequest.setAccidentDescription(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTDESC)));

		NWAddress address = new NWAddress();
		address.setAddressLine1(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTSTREET)));
		address.setCity(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTCITY)));
		// The incident state is sent exactly as stored, unlike onResume, which converts it to an
		// abbreviation.
		address.setState(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTSTATE)));
		address.setZipCode(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTZIP)));

		claimSubmitServiceRequest.setAccidentLocationAddress(address);
		claimSubmitServiceRequest.setInjuryReported(false);

		claimSubmitServiceRequest.setPolicyHolderFirstName(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHFIRSTNAME)));
		claimSubmitServiceRequest.setPolicyHolderLastName(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHLASTNAME)));

		NWAddress policyHolderAddress = new NWAddress();
		policyHolderAddress.setAddressLine1(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHSTREET)));
		policyHolderAddress.setCity(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHCITY)));
		policyHolderAddress.setState(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHSTATE)));
		policyHolderAddress.setZipCode(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHZIP)));

		claimSubmitServiceRequest.setPolicyHolderAddress(policyHolderAddress);
		claimSubmitServiceRequest.setPolicyHolderEmail(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_PHEMAIL)));

		claimSubmitServiceRequest.setContactInfoFirstName(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTFIRSTNAME)));
		claimSubmitServiceRequest.setContactInfoLastName(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTLASTNAME)));

		// Stored as an integer code. getBestTimeToCallValue turns it into display text, or an
		// empty string for an unknown code.
		int bestTimeToCall = cursor.getInt(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTPHONECALLTIME));
		claimSubmitServiceRequest.setContactInfoBestTimeToCall(getBestTimeToCallValue(bestTimeToCall));

		int phoneToCall = cursor.getInt(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTPHONETYPE));
		claimSubmitServiceRequest.setContactInfoPhoneToCall(getPhoneTypeValue(phoneToCall));

		claimSubmitServiceRequest.setContactInfoPhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTPHONE)));

		claimSubmitServiceRequest.setContactInfoAlternatePhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTALTPHONE)));
		claimSubmitServiceRequest.setContactInfoEmail(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_CONTACTEMAIL)));

		selectedVehicleId = cursor.getLong(cursor.getColumnIndexOrThrow(Claim.KEY_MYVEHICLEID));

		try {
			// A value of "true" in any case means drivable, so no tow truck is needed. Any other
			// text, including null, parses as false and asks for a tow. Only a failure such as a
			// missing column reaches the catch and keeps the default.
			needTowTruck = !Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow(Claim.KEY_ISDRIVEABLE)));
		} catch (Exception e) {
			//Keep the default when the value cannot be read
		}

		cursor.close();
		claim.close();

		claimSubmitServiceRequest.setNeedTowTruck(needTowTruck);

		//The policyholder's vehicle involved in the accident
		if (selectedVehicleId >= 0) {

			Vehicle vehicle = new Vehicle(ClaimSubmitActivity.this);
			vehicle.open();
			cursor = vehicle.fetchVehicle(selectedVehicleId);

			// A vehicle id with no matching row leaves the accident vehicle unset.
			if (cursor != null && cursor.getCount() > 0) {

				// Fully qualified because the database helper Vehicle is imported under the same
				// simple name.
				com.zaldarix.mobile.android.nwmobile.model.Vehicle accidentVehicle = new com.zaldarix.mobile.android.nwmobile.model.Vehicle();
				accidentVehicle.setVin(cursor.getString(cursor.getColumnIndexOrThrow(Vehicle.KEY_VIN)));
				accidentVehicle.setPlateNumber(cursor.getString(cursor.getColumnIndexOrThrow(Vehicle.KEY_PLATENUMBER)));
				accidentVehicle.setRelatedAccountNumber(cursor.getString(cursor.getColumnIndexOrThrow(Vehicle.KEY_POLICYNUMBER)));

				VehicleType accidentVehicleType = new VehicleType();
				accidentVehicleType.setYear(cursor.getString(cursor.getColumnIndexOrThrow(Vehicle.KEY_YEAR)));
				accidentVehicleType.setMake(cursor.getString(cursor.getColumnIndexOrThrow(Vehicle.KEY_MAKE)));
				accidentVehicleType.setModel(cursor.getString(cursor.getColumnIndexOrThrow(Vehicle.KEY_MODEL)));

				accidentVehicle.setVehicleType(accidentVehicleType);

				claimSubmitServiceRequest.setAccidentVehicle(accidentVehicle);
			}

			cursor.close();
			vehicle.close();
		}

		//Only one driver on the policy is sent; the last row read wins
		Driver drivers = new Driver(ClaimSubmitActivity.this);
		drivers.open();
		cursor = drivers.fetchDriverOnPolicyForParent(mClaimId);

		if (cursor != null && cursor.getCount() > 0) {
			// Moves to the first row so the do-while can read it before moveToNext advances.
			cursor.moveToFirst();

			do {
				claimSubmitServiceRequest.setDriverInfoFirstName(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_FIRSTNAME)));
				claimSubmitServiceRequest.setDriverInfoLastName(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_LASTNAME)));
				claimSubmitServiceRequest.setDriverInfoPhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_PHONE)));
			} while (cursor.moveToNext());
		}

		cursor.close();

		//Populate the Other Drivers collection
		cursor = drivers.fetchAllOtherDriversForParent(mClaimId);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				// Each other driver gets their own vehicle, built from columns of the same driver
				// row.
				ClaimSubmitServiceRequest.Driver otherDriverInfo = new ClaimSubmitServiceRequest.Driver();
				otherDriverInfo.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_FIRSTNAME)));
				otherDriverInfo.setLastName(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_LASTNAME)));
				otherDriverInfo.setInsurer(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_INSURER)));
				otherDriverInfo.setInsurerPhone(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_INSURERPHONE)));
				otherDriverInfo.setLicenseNumber(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_LICENSENUMBER)));
				otherDriverInfo.setPhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_PHONE)));

				com.zaldarix.mobile.android.nwmobile.model.Vehicle vehicle = new com.zaldarix.mobile.android.nwmobile.model.Vehicle();
				vehicle.setPlateNumber(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_PLATENUMBER)));
				vehicle.setVin(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_VIN)));

				VehicleType vehicleType = new VehicleType();
				vehicleType.setYear(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_YEAR)));
				vehicleType.setMake(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_MAKE)));
				vehicleType.setModel(cursor.getString(cursor.getColumnIndexOrThrow(Driver.KEY_MODEL)));

				vehicle.setVehicleType(vehicleType);

				otherDriverInfo.setVehicle(vehicle);

				claimSubmitServiceRequest.getOtherDrivers().add(otherDriverInfo);
			} while (cursor.moveToNext());
		}

		// Counts the policyholder's vehicle plus one per other driver. Example: two other drivers
		// give 3.
		claimSubmitServiceRequest.setNumberOfVehicles(claimSubmitServiceRequest.getOtherDrivers().size() + 1);

		cursor.close();
		drivers.close();

		Witness witness = new Witness(ClaimSubmitActivity.this);
		witness.open();
		cursor = witness.fetchAllWitnessForParent(mClaimId);

		//Grab all of the witnesses and stuff them into the claim object
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				// One request entry is added per witness row. With no rows the list stays as the
				// request created it.
				ClaimSubmitServiceRequest.Witness witnessInfo = new ClaimSubmitServiceRequest.Witness();
				witnessInfo.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow(Witness.KEY_FIRSTNAME)));
				witnessInfo.setLastName(cursor.getString(cursor.getColumnIndexOrThrow(Witness.KEY_LASTNAME)));
				witnessInfo.setPhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow(Witness.KEY_PHONE)));

				claimSubmitServiceRequest.getWitnesses().add(witnessInfo);
			} while (cursor.moveToNext());
		}

		cursor.close();
		witness.close();

		Photos photos = new Photos(ClaimSubmitActivity.this);
		photos.open();
		cursor = photos.fetchAllPhotosForParent(mClaimId);

		//Grab all of the photos and stuff them into the claim object
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				ClaimSubmitServiceRequest.Photo photoInfo = new ClaimSubmitServiceRequest.Photo();
				photoInfo.setType(cursor.getString(cursor.getColumnIndexOrThrow(Photos.KEY_TYPE)));
				// The photo bytes are read whole from the blob column, together with their type
				// string.
				photoInfo.setPhoto(cursor.getBlob(cursor.getColumnIndexOrThrow(Photos.KEY_PHOTO)));

				claimSubmitServiceRequest.getPhotos().add(photoInfo);
			} while (cursor.moveToNext());
		}

		cursor.close();
		photos.close();

		return claimSubmitServiceRequest;
	}

	private void processClaim() {

		// The receiver is registered before progress is shown. onResume calls this again while a
		// submission is pending, so a recreated activity listens again. It is unregistered only
		// when a final status arrives.
		registerReceiver(receiver, new IntentFilter(NationwideService.CLAIM_SUBMIT_REQUEST_COMPLETE_EVENT));
		toggleView(PROCESSING_CLAIM_VIEW);
	}

	private String getPhoneTypeValue( int phoneTypeCode ) {
		// The two resource arrays are parallel: the position of the matching code picks the label.
		// Example: codes {1,2,3} map 2 to the second label. A code not in the list gives an empty
		// string.
		String[] phoneTypeValues = this.getResources().getStringArray( R.array.phone_types_list );
		int[] phoneTypeCodes = this.getResources().getIntArray( R.array.phone_type_codes );

		for (int i = 0; i < phoneTypeCodes.length; i++) {
			if (phoneTypeCode == phoneTypeCodes[i]) {
				return phoneTypeValues[i];
			}
		}

		return "";
	}

	private String getBestTimeToCallValue( int bestTimeToCallCode ) {
		// Same parallel-array lookup as getPhoneTypeValue, using the best-time arrays. An unknown
		// code gives an empty string.
		String[] bestTimeToCallValues = this.getResources().getStringArray( R.array.best_time_to_call_list );
		int[] bestTimeToCallCodes = this.getResources().getIntArray( R.array.best_time_to_call_codes );

		for (int i = 0; i < bestTimeToCallCodes.length; i++) {
			if (bestTimeToCallCode == bestTimeToCallCodes[i]) {
				return bestTimeToCallValues[i];
			}
		}

		return "";
	}

	private void processClaimStatus(int claimStatus) {

		//Unregister the reciever if the claim status is "finally" determined
		if (claimStatus == Claim.CLAIM_STATUS_FAILED || claimStatus == Claim.CLAIM_STATUS_SUBMITTED) {
			// A PROCESSING status keeps the receiver registered, so a later event can still
			// arrive.
			unregisterReceiver(receiver);
		}

		Log.d(TAG, "Determining what to do based on the claim status of: " + claimStatus);

		// A status other than the three handled cases leaves the current view unchanged.
		switch (claimStatus) {
		case Claim.CLAIM_STATUS_PROCESSING:
			Log.d(TAG, "Showing Claim Processing View");
			toggleView(PROCESSING_CLAIM_VIEW);
			break;
		case Claim.CLAIM_STATUS_SUBMITTED:
			Log.d(TAG, "Showing Claim Submitted View");
			toggleView(CLAIM_SUBMITTED_VIEW);
			break;
		case Claim.CLAIM_STATUS_FAILED:
			Log.d(TAG, "Showing Claim Failed view");
			toggleView(CLAIM_FAILED_VIEW);
			break;
		}        
	}

	/**
	 * Handles every completion event. Events whose ClaimId extra differs from mClaimId are
	 * ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d(TAG, "In Receiver Logic");

			//make sure the long matches
			if (intent.getExtras().getLong("ClaimId") == mClaimId) {
				// The status is applied first and the JSONResult payload checked afterwards. An
				// error payload therefore replaces even a submitted or failed view with the error
				// view.
				int claimStatus = intent.getExtras().getInt("ClaimStatus");
				processClaimStatus(claimStatus);

				String errorJSON = intent.getExtras().getString("JSONResult");

				try {
					if (JSONHelper.isErrorJSON(errorJSON)) {
						processErrorJSON(errorJSON);
					}
				} catch (JSONException jsone) {
					// A payload that cannot be checked is only logged. The view chosen from the
					// status stays.
					jsone.printStackTrace();
				}
			}
		}
	};

	/**
	 * A null error code changes nothing. A string that cannot be parsed is treated as code 9999.
	 */
	private void processErrorJSON(String jsonResult) {

		try {
			JSONError jsonError = JSONHelper.parseErrorJSON(jsonResult);

			String errorCode = jsonError.getErrorCode();

			if (errorCode != null) {

				processErrorMessage(errorCode);
			}
		} catch (JSONException e) {

			//Somehow got a bad JSON string back
			processErrorMessage("9999");

			e.printStackTrace();
		}
	}

	/**
	 * Reports page-load results through mReceivedStateFraudWebViewError and routes every link
	 * tapped in the notice.
	 */
	private class StateFraudWebViewClient extends WebViewClient {
		public StateFraudWebViewClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			Log.d(TAG, "onPageFinished: " + url);

			super.onPageFinished(view, url);

			// The flag set by onReceivedError during this load decides whether the finished page
			// leads to the error view or the notice.
			if (mReceivedStateFraudWebViewError) {

				TextView errorDescriptionTextView = (TextView) findViewById(com.zaldarix.mobile.android.nwmobile.R.id.error_description);
				errorDescriptionTextView.setText(R.string.error_info_not_available_description);

				TextView userActionTextView = (TextView) findViewById(com.zaldarix.mobile.android.nwmobile.R.id.error_user_action);
				userActionTextView.setText(R.string.error_info_not_available_user_action);

				toggleView(ERROR_VIEW);

				// Reset so that a later successful load shows the notice.
				mReceivedStateFraudWebViewError = false;
			} else {

				toggleView(STATE_FRAUD_VIEW);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			Log.d(TAG, "onReceivedError: " + description);

			super.onReceivedError(view, errorCode, description, failingUrl);

			mReceivedStateFraudWebViewError = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every URL is handled here and true is returned, so the WebView never navigates by
			// itself. Anchors load inside the view, tel: links go to CallHelper, and anything else
			// opens through ACTION_VIEW. Because the '#' test comes first, a tel: URL containing
			// '#' loads in the view.
			if (url.contains("#")) {
				// Anchor within the page

				view.loadUrl(url);
			} else if (url.startsWith("tel:")) {

				CallHelper.attemptCall(ClaimSubmitActivity.this, url);
			} else {

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}

			return true;
		}
	}
}
