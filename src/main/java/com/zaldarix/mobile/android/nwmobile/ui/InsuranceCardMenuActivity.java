/*
 * Shows a signed-in user's insurance cards. On each resume it registers a receiver for service
 * completion broadcasts, then either opens the login screen or loads the card JSON, using the copy
 * cached on the application's getLou() object when present and otherwise sending a service request
 * tagged with a fresh UUID. The receiver accepts only the broadcast that matches that tag and
 * UUID, caches the result and hands it to processResponse, where zero cards shows an error, one
 * card opens InsuranceCardActivity directly, and several build a tappable list. Errors go through
 * processErrorMessage, which always clears the cache, and onActivityResult decides whether to
 * finish when a login or card display returns.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.InsuranceCard;
import com.zaldarix.mobile.android.nwmobile.model.JSONError;
import com.zaldarix.mobile.android.nwmobile.service.InsuranceCardServiceRequest;
import com.zaldarix.mobile.android.nwmobile.service.NationwideService;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

import java.util.UUID;

import org.json.JSONException;

public class InsuranceCardMenuActivity extends NWActivity {
	
	/**
	 * View ids passed to toggleView: 0 shows processing, 1 the card list, 2 the error view; only
	 * one of the three stacked children is visible at a time.
	 */
	private static final int ERROR_VIEW = 2;
	/**
	 * This shares the value 2 with ERROR_VIEW; onActivityResult treats it as a logout result.
	 */
	static final int INSURANCE_CARD_LOGOUT = 2;
	/**
	 * Request codes given to startActivityForResult and matched against requestCode in
	 * onActivityResult.
	 */
	private static final int INSURANCE_CARD_LOG_IN = 10;
	private static final int INSURANCE_CARD_DISPLAY = 11;
	private static final int INSURANCE_CARD_MENU_VIEW = 1;
	private static final int PROCESSING_VIEW = 0;
	
	/**
	 * UUID of the latest service request; it is replaced on every new request, so a late reply to
	 * an earlier request no longer matches in the receiver and is ignored.
	 */
	private String mRequestUUID = null;
	
	/**
	 * The three overlapping children of viewGroup switched by toggleView; they are looked up in
	 * onCreate, so toggleView relies on onCreate having run.
	 */
	View mProcessingView = null;
	View mInsuranceCardMenuView = null;
	View mErrorView = null;
	ViewGroup viewGroup = null;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or Android throws; the custom
		// title layout is then applied with setFeatureInt.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.insurance_card_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.std_title);

		TextView title = (TextView) findViewById(R.id.title);

		title.setText("My Insurance Cards");

		//set the global objects
		viewGroup = (ViewGroup) findViewById(R.id.insurance_card_menu_root);
		mProcessingView = findViewById(R.id.insurance_card_menu_processing);
		mInsuranceCardMenuView = findViewById(R.id.insurance_card_menu_list);
		mErrorView = findViewById(R.id.insurance_card_menu_error);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d("InsuranceCardMenuActivity", "In OnResume");
		// this is so we can listen for incoming messages.
		registerReceiver(receiver, new IntentFilter(NationwideService.REQUEST_COMPLETE_EVENT));
				
		Log.d("InsuranceCardMenuActivity", "Is User logged in ? = "+
				((NationwideApplication) getApplication()).isLoggedIn());
		// A NullPointerException from the getLou() chain while loading is treated as code 9000,
		// which opens the login screen with the session timeout flag.
		try {
			if (((NationwideApplication) getApplication()).isLoggedIn()) {
				this.requestInsuranceCardInfo();
			} else {
				this.attemptLogin();
			}
		} catch (NullPointerException e) {
			this.processErrorMessage("9000");
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("InsuranceCardMenuActivity", "Pausing activity");
		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		Log.d("InsuranceCardMenuActivity", "**********\n\nIn onActivityResult");
		super.onActivityResult(requestCode, resultCode, intent);
		
		//if the logout flag has been set...
		switch (resultCode)
		{
		// resultCode is checked before requestCode: result 2 from a child means it logged out and
		// nothing more is done here, leaving onResume, which Android calls right after this, to
		// decide what to show.
		case INSURANCE_CARD_LOGOUT:
			Log.d("InsuranceCardMenuActivity", "Result code was that we logged out.......");
			break;
			default:
				switch (requestCode) {
				// If the user is still logged out when the login screen returns, login was
				// abandoned, so this screen finishes with result 10 for its caller; otherwise
				// onResume goes on to load the cards.
				case INSURANCE_CARD_LOG_IN:
					if (!((NationwideApplication) getApplication()).isLoggedIn()) {
						Log.d("InsuranceCardMenuActivity", "Not Logged in...");
						Intent resultIntent = new Intent();
						setResult(INSURANCE_CARD_LOG_IN, resultIntent);
						finish();
					}
					break;
				case INSURANCE_CARD_DISPLAY:
					// When a card display returns, this screen stays only if the user is logged in
					// and the cached array holds more than one card. Example: a one-card cache
					// gives length 1, so it finishes and back skips a menu that never showed; a
					// three-card cache stays and onResume redraws the list from cache.
					if (!((NationwideApplication) getApplication()).isLoggedIn() || ((NationwideApplication) getApplication()).getLou().getInsuranceCardJSON() == null || JSONHelper.getJSONStringsFromJSONArray(((NationwideApplication) getApplication()).getLou().getInsuranceCardJSON()).length<=1) {
						finish();
					}
					break;
					}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuHelper.onCreateOptionsMenu(this, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Sets visibility on all three views for each known id, so switching never leaves two showing;
	 * any other id changes nothing beyond the superclass call.
	 */
	protected void toggleView(int active_view) {

		super.toggleView(active_view);
		switch (active_view) {

		case PROCESSING_VIEW:
			mProcessingView.setVisibility(View.VISIBLE);
			mInsuranceCardMenuView.setVisibility(View.INVISIBLE);
			mErrorView.setVisibility(View.INVISIBLE);
			viewGroup.bringChildToFront(mProcessingView);
			Log.d("InsuranceCardMenuActivity", "********** Showing Processing View");
			break;

		case INSURANCE_CARD_MENU_VIEW:
			mProcessingView.setVisibility(View.INVISIBLE);
			mInsuranceCardMenuView.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.INVISIBLE);
			viewGroup.bringChildToFront(mInsuranceCardMenuView);
			Log.d("InsuranceCardMenuActivity", "********** Showing Insurance Card View");
			break;
			
		case ERROR_VIEW:
			mProcessingView.setVisibility(View.INVISIBLE);
			mInsuranceCardMenuView.setVisibility(View.INVISIBLE);
			mErrorView.setVisibility(View.VISIBLE);
			Log.d("InsuranceCardMenuActivity", "********** Showing Error View");
			break;

		default:
			break;

		}
	}


	// broadcast receiver to receive broadcasts from the Nationwide Service
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Only a broadcast with the insurance card task tag and the UUID of the current request is
		// handled; any other broadcast just has its tag and UUID logged.
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_INSURANCE_CARD_TASK && intent.getExtras().getString("RequestUUID").equals(mRequestUUID)) {
				Log.d("InsuranceCardMenuActivity", "Right Request Tag... Right UUID");
				String resultString = intent.getExtras().getString("JSONResult");
				Log.d("InsuranceCardMenuActivity", "Result String: "+resultString);
				
				// The REQUEST_ERROR extra marks a failed request, whose JSONResult is then error
				// JSON parsed for a code; a success is stored on getLou() first because
				// processResponse reads the JSON back from there, not from this intent.
				if(!intent.getExtras().getBoolean(NationwideService.REQUEST_ERROR))
				{
					try
					{
						((NationwideApplication) getApplication()).getLou().setInsuranceCardJSON(resultString);
						processResponse();
					}catch(NullPointerException e)
					{
						processErrorMessage("9000");
						e.printStackTrace();
					}
				}
				else
				{
					processErrorJSON(resultString);
				}
			}
			else
			{
				Log.d("InsuranceCardMenuActivity", "Not right Request Tag... Not right UUID");
				Log.d("InsuranceCardMenuActivity", "Request Tag ID: "+intent.getExtras().getInt("RequestTag"));
				Log.d("InsuranceCardMenuActivity", "Request UUID: "+intent.getExtras().getString("RequestUUID"));
			}
		}
	};

	/**
	 * The processing view is shown first in both branches, so a cached result replaces it at once
	 * while a service call leaves it up until the receiver fires.
	 */
	private void requestInsuranceCardInfo() throws NullPointerException
	{
		// Use the cached JSON if we have it, otherwise request it from the service.
		((TextView) findViewById(R.id.progress_description)).setText("Loading information.");
		((TextView) findViewById(R.id.progress_user_action)).setText(R.string.progress_default_user_action);
		this.toggleView(PROCESSING_VIEW);

		if(((NationwideApplication) getApplication()).getLou().getInsuranceCardJSON()!=null)
		{
			processResponse();
		}
		else{
	
		// A fresh UUID is made only when the service is actually called, so the receiver matches
		// this reply alone.
		mRequestUUID = UUID.randomUUID().toString();
		
		//Start the service request..
		Log.d("InsuranceCardMenuActivity", "Requesting Insurance Card Info");
		InsuranceCardServiceRequest request = new InsuranceCardServiceRequest();
		request.setRequestTag(NationwideService.REQUEST_INSURANCE_CARD_TASK);
		request.setRequestUUID(mRequestUUID);
		request.setCustomerUri(((NationwideApplication) getApplication()).getLou().getCustomerUri());
		request.setNationwideProperties(((NationwideApplication) getApplication()).getNationwideProperties());
		((NationwideApplication)getApplication()).getNationwideService().performInsuranceCardServiceRequest(request);
		}
	}
	
	/**
	 * Error JSON found in the cache is routed to processErrorJSON; otherwise the array is split
	 * into one JSON string per card and the count picks the branch.
	 */
	private void processResponse() throws NullPointerException{

		// Process the JSON
		if (!isJSONDataValid(((NationwideApplication) getApplication()).getLou().getInsuranceCardJSON())) {
			processErrorJSON(((NationwideApplication) getApplication()).getLou().getInsuranceCardJSON());
		} else {
			
			
			String[] insuranceCardJSONList =JSONHelper.getJSONStringsFromJSONArray(((NationwideApplication) getApplication()).getLou().getInsuranceCardJSON());
			// Example: an empty array goes to code 0000 and the "no card" message, a single card
			// opens straight away, and three cards build three rows.
			switch(insuranceCardJSONList.length){
				case 0:
					processErrorMessage("0000");
					break;
				case 1:
				
					Intent displayIntent = new Intent(this,
							InsuranceCardActivity.class);
					
					displayIntent.putExtra("InsuranceCardJSON", insuranceCardJSONList[0]);
					
					startActivityForResult(displayIntent, INSURANCE_CARD_DISPLAY);

					//we are done with this and will be finished when we return to this
					//page.
					break;
				default:
					//we will show a list of items to link to your insurance cards..
					if (this.displayListOfInsuranceCards(insuranceCardJSONList)) {
						this.toggleView(this.INSURANCE_CARD_MENU_VIEW);
					}
					break;
		    }
		}
	}
	
	/**
	 * Returns false when a card fails to parse; the error view is then showing and the cache is
	 * cleared, so the list is left hidden.
	 */
	private boolean displayListOfInsuranceCards(String[] JSONDataList)
	{
		//0 for first dataset
		int i=0;
		
		// Old rows are removed first, because each return to this screen can rebuild the list from
		// the cache.
		LinearLayout insuranceCardMenuRowPlaceholder = (LinearLayout) findViewById(R.id.insurance_card_menu_placeholder);
		insuranceCardMenuRowPlaceholder.removeAllViews();
		
		for(String JSONData:JSONDataList)
		{
			LinearLayout insuranceCardRow = (LinearLayout) getLayoutInflater().inflate(R.layout.insurance_card_list_row, null);
			
			LinearLayout insuranceCardMenuRow = (LinearLayout)  insuranceCardRow.findViewById(R.id.insurance_card_list_row_item);
			
			TextView vehicleName = (TextView) insuranceCardRow.findViewById(R.id.insurance_card_list_row_vehicle_name);
			TextView policyNumber = (TextView) insuranceCardRow.findViewById(R.id.insurance_card_list_row_policy_number);
			
			// A row's tag is its index in JSONDataList, and the click listener uses it to pick the
			// same entry from a fresh split of the cached JSON: rows 0, 1 and 2 map to array
			// elements 0, 1 and 2.
			insuranceCardMenuRow.setTag(new Integer(i++));
			insuranceCardMenuRow.setOnClickListener(displayInsuranceCardListener);
			
			//let's fill in the data from the JSON.
			try {
				InsuranceCard _InsuranceCard = JSONHelper.parseSingleInsuranceCardInfo(JSONData);
				// When the parse gives null, the row keeps its layout text but is still added, so
				// row tags stay aligned with array positions.
				if(_InsuranceCard!=null){
					vehicleName.setText(_InsuranceCard.getVehicle().getVehicleType().getYear() +" "+_InsuranceCard.getVehicle().getVehicleType().getMake() +" "+_InsuranceCard.getVehicle().getVehicleType().getModel());
					policyNumber.setText(_InsuranceCard.getAccount().getAgreementLabel() + " Policy "+_InsuranceCard.getAccount().getDisplayAgreementNumber());
					}
			} catch (JSONException e) {
				// A parse failure shows the error view and clears the cache, so no more rows are
				// added.
				processErrorMessage("9999");
				return false;
			}
		
			insuranceCardMenuRowPlaceholder.addView(insuranceCardRow);
		}
		return true;
	}
	
	/**
	 * Maps a status code to a reaction: 9000 opens the login screen flagged as a session timeout,
	 * 9500 and 0000 show their own messages, and any other code shows the generic unavailable
	 * message. The cache is cleared after every code, so the next load asks the service again
	 * instead of reusing bad data.
	 */
	private void processErrorMessage(String error_status_code) {
		
		if (error_status_code.equals("9000")) {
			Intent NextScreen = new Intent(this, LogInActivity.class);
			NextScreen.putExtra("SessionTimeout", true);
			startActivityForResult(NextScreen, INSURANCE_CARD_LOG_IN);

			Log.d("InsuranceCardMenuActivity", "Session Time Out");
		} else if (error_status_code.equals("9500")) {
			((TextView) findViewById(R.id.error_description)).setText(getResources().getString(R.string.error_network_connection_description));
			((TextView) findViewById(R.id.error_user_action)).setText(getResources().getString(R.string.error_network_connection_user_action));
			Log.d("InsuranceCardMenuActivity", "Network Connection");
			this.toggleView(this.ERROR_VIEW);
		} else if (error_status_code.equals("0000")){
			((TextView) findViewById(R.id.error_description)).setText("Sorry, we could not find an auto insurance ID card for this account.");
		    Log.d("InsuranceCardMenuActivity", "No Insurance Cards");
		    this.toggleView(this.ERROR_VIEW);
		} else {
			((TextView) findViewById(R.id.error_description)).setText(R.string.error_info_not_available_description);
			((TextView) findViewById(R.id.error_user_action)).setText(R.string.error_info_not_available_user_action);
			Log.d("InsuranceCardMenuActivity", "9999 - Service Unavailable");
			this.toggleView(this.ERROR_VIEW);
		}
		
		// A NullPointerException from getLou() is caught here so the screen chosen above still
		// stands.
		try {
			((NationwideApplication) getApplication()).getLou().setInsuranceCardJSON(null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The data counts as valid only when JSONHelper runs and reports it is not error JSON; any
	 * exception from that check counts as invalid.
	 */
	private boolean isJSONDataValid(String JSONData) {

		try {
			if (!JSONHelper.isErrorJSON(JSONData)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A parsed error with a null code triggers nothing further, while JSON that can't be parsed as
	 * an error becomes code 9999.
	 */
	private void processErrorJSON(String JSONData) {

		// Parse the error JSON and handle its error code
		try {
			JSONError jsonErrorObject = JSONHelper.parseErrorJSON(JSONData);
			String error_status_code = jsonErrorObject.getErrorCode();
			if (error_status_code != null)
				processErrorMessage(error_status_code);
		} catch (JSONException e) {
			processErrorMessage("9999");
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the 9000 path, this opens the login screen without the SessionTimeout extra; request
	 * code 10 lets onActivityResult finish this screen if login is abandoned.
	 */
	private void attemptLogin()
	{
		Intent NextScreen = new Intent(this, LogInActivity.class);
		startActivityForResult(NextScreen, INSURANCE_CARD_LOG_IN);

	}
	
	/**
	 * Splits the cached JSON again on each click rather than keeping the array, and opens the
	 * login screen instead when the session has ended while the list was showing.
	 */
	View.OnClickListener displayInsuranceCardListener = new View.OnClickListener() {
		
		public void onClick(View v) {
        	if (((NationwideApplication) getApplication()).isLoggedIn()) {
				String[] insuranceCardJSONList = JSONHelper.getJSONStringsFromJSONArray(((NationwideApplication) getApplication()).getLou().getInsuranceCardJSON());
				Intent displayIntent = new Intent(InsuranceCardMenuActivity.this, InsuranceCardActivity.class);
				displayIntent.putExtra("InsuranceCardJSON", insuranceCardJSONList[((Integer) v.getTag()).intValue()]);
				InsuranceCardMenuActivity.this.startActivityForResult(displayIntent, INSURANCE_CARD_DISPLAY);
			} else {
				InsuranceCardMenuActivity.this.attemptLogin();
			}
        }
	};
	
	
}
