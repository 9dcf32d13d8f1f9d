/*
 * Edits the general part of one stored claim: accident date, time and address, policyholder
 * details, contact details and which of the claim's vehicles was in the crash. onResume reads the
 * claim row and its vehicle rows into the widgets, and onPause and each picker result write every
 * widget back through one update call, so the database row is what the screen is rebuilt from. Two
 * asynchronous paths also fill the form: a location search that races platform location updates
 * against a background time-out thread, and a profile fill that fetches customer and vehicle JSON
 * for the logged-on user. Replies arrive as broadcasts matched against request UUIDs held in
 * fields, and a static pane index chooses among form, processing and error panes; both are carried
 * across rotation.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Claim;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Vehicle;
import com.zaldarix.mobile.android.nwmobile.model.Customer;
import com.zaldarix.mobile.android.nwmobile.model.Electronic;
import com.zaldarix.mobile.android.nwmobile.model.JSONError;
import com.zaldarix.mobile.android.nwmobile.model.LoggedOnUser;
import com.zaldarix.mobile.android.nwmobile.model.MyInfo;
import com.zaldarix.mobile.android.nwmobile.model.MyVehicle;
import com.zaldarix.mobile.android.nwmobile.model.NWAddress;
import com.zaldarix.mobile.android.nwmobile.model.Phone;
import com.zaldarix.mobile.android.nwmobile.service.CustomerInfoServiceRequest;
import com.zaldarix.mobile.android.nwmobile.service.MyLocationServiceRequest;
import com.zaldarix.mobile.android.nwmobile.service.NationwideService;
import com.zaldarix.mobile.android.nwmobile.service.VehiclesServiceRequest;
import com.zaldarix.mobile.android.nwmobile.utils.ActivityForSelectedRadioItem;
import com.zaldarix.mobile.android.nwmobile.utils.CustomPhoneNumberFormattingTextWatcher;
import com.zaldarix.mobile.android.nwmobile.utils.DateFormatHelper;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;
import com.zaldarix.mobile.android.nwmobile.utils.PhoneTypeHelper;
import com.zaldarix.mobile.android.nwmobile.utils.RadioButtonManager;
import com.zaldarix.mobile.android.nwmobile.utils.StateHelper;
import com.zaldarix.mobile.android.nwmobile.utils.SystemServiceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * Activity Class for gathering the general information about the claim.
 * <p>
 * 
 * This is part of the File a Claim section of the app.
 * <p>
 * 
 * This screen gathers information about the accident that occurred including date and time.
 * Company specific information for the policy holder is also gathered.  Finally information on the 
 * person to contact regarding the accident must be entered.
 */
public class ClaimGeneralInfoActivity extends NWActivity implements ActivityForSelectedRadioItem {

	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; CLAIM_ID is also the
	 * intent extra onCreate reads to learn which claim row to edit.
	 */
	public static final String ACCIDENT_STATE = "ACCIDENT_STATE";
	public static final String POLICYHOLDER_STATE = "POLICYHOLDER_STATE";
	public static final String ACCIDENT_DATE = "ACCIDENT_DATE";
	public static final String ACCIDENT_TIME = "ACCIDENT_TIME";
	public static final String CLAIM_ID = "CLAIM_ID";
	
	/*
	 * Constant that is used to indicate the given screen view
	 * that is to be presented to the user at a given moment.
	 */
	private static final int SCROLL_VIEW = 0;
	private static final int PROCESSING_VIEW = 1;
	private static final int ERROR_VIEW = 2;
	/**
	 * Index of the visible pane, written only by toggleView. Being static it outlives any one
	 * instance, but onCreate resets it to SCROLL_VIEW unless the retained map from a configuration
	 * change supplies the value.
	 */
	private static int CURRENT_VIEW = SCROLL_VIEW;
	
	/*
	 * Constant that is used to track which screen
	 * has made the call to OptionListActivity.  This
	 * constant is passed in as the request code. 
	 */
	private static final int EDIT_VEHICLE = 0;
	private static final int GET_ACCIDENT_LOCATION_STATE = 1;
	private static final int GET_POLICYHOLDER_STATE = 2;
	private static final int GET_BEST_TIME_TO_CALL = 3;
	private static final int GET_PHONE_TO_CALL = 4;
	/**
	 * onActivityResult hands any result that carries data to updateOptionValue; LOGIN is the only
	 * code acted on when the returned intent is null, and then only if the user is now logged in.
	 */
	private static final int LOGIN = 5;
		
	/**
	 * Values sent under TIME_OUT_KEY in location broadcasts; locationReceiver compares them
	 * case-insensitively to tell a location time-out from a service-request time-out.
	 */
	private static final String LOCATION_SERVICE_TIME_OUT = "LOCATION_SERVICE_TIME_OUT";
	private static final String  SERVICE_REQUEST_TIME_OUT = "SERVICE_REQUEST_TIME_OUT";

	/**
	 * LocationSearchTimer polls every 500 ms and broadcasts once more than this much time has
	 * passed, so with 10000 ms the broadcast follows the first poll after about ten seconds,
	 * roughly the 21st.
	 */
	private static final int TIME_OUT_IN_MILLIS = 10000;
	
	/* Constants used for Intents */
    public static final String TIME_OUT_KEY = "TIME_OUT_KEY";
	
	/* Constants for the alerts */	
	private static final int ALERT_DATE = 0;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; the platform builds the
	 * dialog for an id once per activity instance and reuses it on later showDialog calls.
	 */
	private static final int ALERT_TIME = 1;
	private static final int ALERT_LOCATION_SERVICES = 2;
	private static final int ALERT_LOCATION_NOT_AVAILABLE = 3;
	private static final int ALERT_INFORMATION_NOT_FOUND = 4;
	
	/**
	 * Kinds passed to setErrorMessage; mErrorType remembers the last one so onResume can rebuild
	 * the error text after a configuration change.
	 */
	private static final int NETWORK_ERROR_TYPE = 0;
	private static final int NOT_AVAILABLE_TYPE = 1;
	
	/* Scroll View */
	private View mScrollView;
	
	/* General Information Section */
	private EditText accidentLocationAddressEditText;
	private EditText accidentLocationCityEditText;
	private TextView accidentLocationStateTextView;
	private EditText accidentLocationZipEditText;
	/* In Memory Calendar object */
	private Calendar mCalendarAccidentDate;
	
	
	/*To know if a dialog is showing when */
	private Dialog mLocationServicesDialog;
	/*The screen orientation has changed.*/
	boolean isDialogShowing = false;

	/**
	 * UUID of the running location search, later replaced by the UUID of the address lookup
	 * request. locationReceiver acts on time-outs and replies only when their UUID equals this
	 * value, so starting a new search makes replies to an older one fall through to the failure
	 * branch.
	 */
	private String mRequestUUID = "";
	/**
	 * Thread running LocationSearchTimer; onDestroy interrupts it and drops the reference.
	 */
	private Thread mSearchThread=null;
	
	/* Policyholder Section */
	private EditText policyholderFirstNameEditText;
	private EditText policyholderLastNameEditText;
	private EditText policyholderAddressEditText;
	private EditText policyholderCityEditText;
	private TextView policyholderStateTextView;
	private EditText policyholderZipEditText;
	private EditText policyholderEmailEditText;
	
	/* Information */
	private View accidentLocationStateRow;
	private View policyholderStateRow;
	private String mAccidentDate;
	private String mAccidentTime;
	
	/* Contact Information Section */
	private CheckBox contactIamThePolicyHolder;
	/*
	* Sometimes when the user checks the contactIamThePolicyHolder
	* checkbox, we want the contact information to be populated, other
	* times we do not.
	* Also sometimes when the user unchecks the contactIamThePolicyHolder
	* checkbox, we want the contact information section wiped, other
	* times we do not.
	* There is certain times the combination of these is false.
	*/
	private boolean shouldPerformContactInfoTextWipe = true;
	private EditText contactFirstName;
	private EditText contactLastName;
	/* Best Time To Call */
	private View contactBestTimeToCallRow;
	private TextView contactBestTimeToCallTextView;
	/* Phone To Call  */
	private View contactPhoneToCallRow;
	private TextView contactPhoneToCallTextView;
	private EditText contactPhoneNumber;
	private EditText contactAlternatePhoneNumber;
	private EditText contactEmail;
	
	/**
	 * Stored and returned only for the ActivityForSelectedRadioItem interface; the vehicle choice
	 * that gets saved is read from radioButtonManager.
	 */
	private String selectedVehicleTag = "";

	/* Vehicle Section */
	private LinearLayout mVehiclePlaceholder = null;
	private LinearLayout mAddVehicle = null;
	private CheckBox mCarDrivable = null;
	/**
	 * Keeps the radio buttons of the vehicle rows exclusive by tag; its checked tag, the Long row
	 * id of a vehicle, is what saveClaimData writes as the claim's vehicle.
	 */
	private RadioButtonManager radioButtonManager = new RadioButtonManager();
	
	/* Claim Data from Database */
	private long mClaimId = -1;
	/**
	 * Adapters live from onCreate to onDestroy; the two cursors are refetched on every populate
	 * and closed right after use.
	 */
	private Claim mClaimDbAdapter = null;
    private Cursor mClaim = null;
	
	private Vehicle mVehicleDbAdapter = null;
    private Cursor mVehicle = null;
	
	/**
	 * Profile data mapped from the service plus a list mirroring the vehicle rows on screen; it is
	 * passed to the next instance through the retained map.
	 */
	private MyInfo mProfileInfo;
    
	private LocationManager mLocationManager = null;
	private String mProvider =  null;
	/**
	 * Written on the main thread by myLocationListener and read in a loop by the timer thread;
	 * volatile makes the write visible to that loop without locking.
	 */
	private volatile boolean locationFound = false;

	private Button useMyLocationButton = null;
	
	/**
	 * Minimum interval of one second and distance of one metre passed to requestLocationUpdates.
	 */
	private final long MINTIME = 1*1000;
	private final float MINDISTANCE = 1.0f;
	/**
	 * UUIDs of the pending customer and vehicle requests; autoFillReceiver only handles a reply
	 * whose UUID matches and then sets the field to null, so a repeated or abandoned reply is
	 * ignored.
	 */
	private String mCustomerInfoRequestUUID;
	private String mVehiclesRequestUUID;
	
	private View mProcessingView;
	private View mErrorView;
	private int mErrorType = -1;
	private Button mUpdateMyInfoButton;
	
	/**
	 * Override the onCreate method and perform necessary setup for this view.
	 * <p>
	 * 
	 * This will setup the layout and wire up the view.
	 * <p>
	 * 
	 * Setup the database adapter for the Nationwide database.
	 * <p>
	 * 
	 * @see onResume
	 *  
	 * @param savedInstanceState The previous instance state (if any)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView and its layout set
		// with setFeatureInt afterwards, which is why the title is wired in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		//Using a custom title layout
		setContentView(R.layout.claim_general_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
		String header = getResources().getString(R.string.claim_general_info_title); 
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(header);
		
		mScrollView =  (View) findViewById(R.id.claim_general_info_scroll_view);
		mProcessingView =  (View) findViewById(R.id.claim_general_info_processing);
		mErrorView =  (View) findViewById(R.id.claim_general_info_error_view);
		
		// No error shown yet; a retained map below may replace this with the type shown before
		// rotation.
		mErrorType = -1;
		
		// The processing pane's two labels are reused through one local variable and set once per
		// creation.
		TextView progressMessage =  (TextView) findViewById(R.id.progress_description);
		progressMessage.setText(R.string.progress_loading_info_description);
		progressMessage =  (TextView) findViewById(R.id.progress_user_action);
		progressMessage.setText(R.string.progress_default_user_action);
		
		//Get the claim Id that was passed in. 
		Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the starting intent must carry extras; if
        // CLAIM_ID is absent getLong yields 0.
        mClaimId = extras.getLong(CLAIM_ID);
        
        // Both adapters are opened here and closed in onDestroy, so every later database call
        // assumes an open adapter.
        mClaimDbAdapter = new Claim(this);
        mClaimDbAdapter.open();
        
        mVehicleDbAdapter = new Vehicle(this);
        mVehicleDbAdapter.open();
        
        Log.d("ClaimGeneralInfoActivity", "Claim ID: " + mClaimId);
        
        useMyLocationButton = (Button) findViewById(R.id.claim_accident_use_my_location);
        useMyLocationButton.setOnClickListener(findLocationListener);
        
        /* General Accident Information */
        accidentLocationAddressEditText = (EditText) findViewById(R.id.claim_detail_address);
        accidentLocationCityEditText = (EditText) findViewById(R.id.claim_detail_city); 
        accidentLocationStateTextView = (TextView) findViewById(R.id.claim_detail_state_description);
        
        accidentLocationStateRow = (View) findViewById(R.id.claim_detail_state_row);
        // Both state rows share stateLookupListener, which tells them apart by view id to pick the
        // request code.
        accidentLocationStateRow.setOnClickListener(stateLookupListener);
        accidentLocationZipEditText = (EditText) findViewById(R.id.claim_detail_zip);
        
        mUpdateMyInfoButton = (Button) findViewById(R.id.claim_general_info_fill_profile_button);
        mUpdateMyInfoButton.setOnClickListener(mUpdateProfileInfoButtonListener);
        
        policyholderFirstNameEditText = (EditText) findViewById(R.id.claim_detail_policyholder_first_name);
        // policyHolderTextWatcher is attached only to first name, last name and email, the three
        // fields that are copied into the contact section.
        policyholderFirstNameEditText.addTextChangedListener(policyHolderTextWatcher);
        policyholderLastNameEditText = (EditText) findViewById(R.id.claim_detail_policyholder_last_name);
        policyholderLastNameEditText.addTextChangedListener(policyHolderTextWatcher);
        policyholderAddressEditText = (EditText) findViewById(R.id.claim_detail_policyholder_address);
        policyholderCityEditText = (EditText) findViewById(R.id.claim_detail_policyholder_city);
        policyholderStateTextView = (TextView) findViewById(R.id.claim_detail_policyholder_state_description);
        
        policyholderStateRow = (View) findViewById(R.id.claim_detail_policyholder_state_row);
        policyholderStateRow.setOnClickListener(stateLookupListener);
        
        policyholderZipEditText = (EditText) findViewById(R.id.claim_detail_policyholder_zip);
        policyholderEmailEditText = (EditText) findViewById(R.id.claim_detail_policyholder_email);
        policyholderEmailEditText.addTextChangedListener(policyHolderTextWatcher);
        
        contactIamThePolicyHolder = (CheckBox) findViewById(R.id.claim_i_am_the_policyholder);
        contactIamThePolicyHolder.setOnCheckedChangeListener(checkChangedChangeListener);
        
        contactFirstName = (EditText) findViewById(R.id.claim_detail_contact_info_first_name);
        // contactInfoTextWatcher is attached only to the contact first and last names, so editing
        // them while the policyholder box is checked unchecks it.
        contactFirstName.addTextChangedListener(contactInfoTextWatcher);
        contactLastName = (EditText) findViewById(R.id.claim_detail_contact_info_last_name);
        contactLastName.addTextChangedListener(contactInfoTextWatcher);
        
        contactBestTimeToCallTextView = (TextView) findViewById(R.id.claim_detail_contact_info_best_time_to_call_description);
        contactBestTimeToCallRow = (View) findViewById(R.id.claim_detail_best_time_to_call_row);
        contactBestTimeToCallRow.setOnClickListener(bestTimeToCallListener);
        
        contactPhoneToCallTextView = (TextView) findViewById(R.id.claim_detail_contact_info_phone_to_call_description);
        contactPhoneToCallRow = (View) findViewById(R.id.claim_detail_contact_info_phone_to_call_row);
        contactPhoneToCallRow.setOnClickListener(phoneToCallListener);
        
        contactPhoneNumber = (EditText) findViewById(R.id.claim_detail_contact_info_phone_number);
        // Each phone field gets its own formatting watcher instance rather than sharing one.
        contactPhoneNumber.addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher());
        
        contactAlternatePhoneNumber = (EditText) findViewById(R.id.claim_detail_contact_info_alt_phone_number);
        contactAlternatePhoneNumber.addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher());
        
        contactEmail = (EditText) findViewById(R.id.claim_detail_contact_info_email);

        mVehiclePlaceholder = (LinearLayout) findViewById(R.id.claim_vehicle_placeholder);
        mCarDrivable = (CheckBox) findViewById(R.id.claim_can_drive_vehicle);
        
        /* Add Vehicle Section */
        mAddVehicle = (LinearLayout) findViewById(R.id.claim_add_vehicle);
        mAddVehicle.setOnClickListener(addVehicleListener);
        
        // On a configuration change getLastNonConfigurationInstance returns the map built in
        // onRetainNonConfigurationInstance; restoring the request UUIDs lets broadcasts for
        // requests started before the rotation still match in this instance.
        Object stateObject = getLastNonConfigurationInstance();
        
        if (stateObject != null && stateObject instanceof HashMap<?, ?>) {
        	HashMap<String, Object> hashMap = (HashMap<String, Object>) stateObject;
        	mRequestUUID = (String) hashMap.get("LOCATION_SEARCH_UUID");
        	mCustomerInfoRequestUUID = (String) hashMap.get("CONTACT_INFO_UUID");
        	mVehiclesRequestUUID = (String) hashMap.get("VEHICLES_INFO_UUID");
        	// The casts unbox directly; this works because onRetainNonConfigurationInstance always
        	// writes all seven keys, and a missing Boolean or Integer would throw here.
        	isDialogShowing = (Boolean) hashMap.get("DIALOG_IS_SHOWING");
        	CURRENT_VIEW = (Integer) hashMap.get("CURRENT_VIEW");
        	mErrorType = (Integer) hashMap.get("ERROR_TYPE");
        	mProfileInfo = (MyInfo) hashMap.get("PROFILE_INFO");
        } else {
        	CURRENT_VIEW = SCROLL_VIEW;
        	// On a fresh start the vehicle list begins empty so populateVehicleSection can clear
        	// and refill it without a null check failing.
        	mProfileInfo = new MyInfo();
        	mErrorType = -1;
        	mProfileInfo.setMyVehicles(new ArrayList<MyVehicle>());
        }
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// Records whether the location dialog is up so onResume can reopen it; mProfileInfo is
		// handed over by reference, not rebuilt.
		hashMap.put("DIALOG_IS_SHOWING", mLocationServicesDialog == null? false:mLocationServicesDialog.isShowing());
		hashMap.put("LOCATION_SEARCH_UUID", mRequestUUID);
		hashMap.put("CURRENT_VIEW", CURRENT_VIEW);
		hashMap.put("ERROR_TYPE", mErrorType); 
		hashMap.put("CONTACT_INFO_UUID", mCustomerInfoRequestUUID);
		hashMap.put("VEHICLES_INFO_UUID", mVehiclesRequestUUID);
		hashMap.put("PROFILE_INFO", mProfileInfo);
		
		return hashMap;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and before onResume. The state labels restored here persist because
		// the populate methods keep a non-empty state label instead of the database value.
		super.onRestoreInstanceState(savedInstanceState);

		//Get the claim Id that was passed in. 
        mClaimId = savedInstanceState.getLong(CLAIM_ID);
        
        mAccidentDate = savedInstanceState.getString(ACCIDENT_DATE);
        mAccidentTime = savedInstanceState.getString(ACCIDENT_TIME);
        accidentLocationStateTextView.setText(savedInstanceState.getString(ACCIDENT_STATE));
        policyholderStateTextView.setText(savedInstanceState.getString(POLICYHOLDER_STATE));        
       
        // Rebuilds the calendar from the restored strings so the date and time pickers have
        // values; populateAccidentInfoSection rebuilds it again from the database in onResume.
        mCalendarAccidentDate = DateFormatHelper.formatAccidentCalendarDate(mAccidentDate, mAccidentTime);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The accident date and time are saved as their display strings, in the same formats
		// DateFormatHelper.formatAccidentCalendarDate reads back.
		outState.putLong(CLAIM_ID, mClaimId);

		outState.putString(ACCIDENT_DATE, mAccidentDate);
		outState.putString(ACCIDENT_TIME, mAccidentTime);
		outState.putString(ACCIDENT_STATE, accidentLocationStateTextView.getText().toString());
		outState.putString(POLICYHOLDER_STATE, policyholderStateTextView.getText().toString());        
       
	}
	
	/**
	 * Called when the MENU button is pressed.
	 * <p>
	 * 
	 * Will call the MenuHelper onPrepareOptionsMenu and then call the super class's
	 * onPrepareOptionsMenu.
	 * <p>
	 *   
	 * @param menu The menu object that is used to set the options menu
	 */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {   	
    	//Allows the menu helper to prepare the options menu.
    	MenuHelper.onPrepareOptionsMenu(this, menu);
    	
        return super.onPrepareOptionsMenu(menu);
    }
    
	/**
	 * Called when the menu is first displayed and the menu options need to be loaded.
	 * <p>
	 * 
	 * The method will call the MenuHelper onCreateOptionsMenu and then call the 
	 * super class's onCreateOptionsMenu.
	 * <p>
	 * 
	 * @param menu The menu object that is used to set the options menu
	 * @return Returns true everytime
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// super is called first and the result ignored; the menu items come from MenuHelper and
    	// the method always returns true so the menu is shown.
    	super.onCreateOptionsMenu(menu);
    	
    	MenuHelper.onCreateOptionsMenu(this, menu);
    	
        return true;    	
    }
    
	/**
	 * Override the onResume method and refresh this view.
	 * <p>
	 * 
	 * Registers the broadcast receivers, fills the screen from the database
	 * and shows the view that was last active.
	 * <p>
	 * 
	 * @see onPause
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// getCompoundDrawables returns left, top, right and bottom; only the right slot (index 2)
		// is swapped, to the unlock or lock icon depending on login state.
		Drawable[] drawables = mUpdateMyInfoButton.getCompoundDrawables();
		if (((NationwideApplication) getApplication()).isLoggedIn()) {									
			mUpdateMyInfoButton.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
					getResources().getDrawable(R.drawable.btn_right_unlock), drawables[3]);
		} else {
			mUpdateMyInfoButton.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
					getResources().getDrawable(R.drawable.btn_right_lock), drawables[3]);
		}
				

		// Receivers are registered here and unregistered in onPause, so broadcasts sent while the
		// activity is paused are missed even though the request UUIDs stay set.
		registerReceiver(locationReceiver, new IntentFilter(NationwideService.REQUEST_LOCATION_COMPLETE_EVENT));
		registerReceiver(autoFillReceiver, new IntentFilter(NationwideService.REQUEST_COMPLETE_EVENT));		
		
		// Reloads every field from the database on each resume; anything typed is kept only
		// because onPause saved it first.
		populateScreen();
		
	    // Without a phone number the phone-type label is blanked, even if the row stored a type
	    // code.
	    if (contactPhoneNumber.getText().toString().trim().length() == 0) {
	    	contactPhoneToCallTextView.setText("");
	    }
		
		Log.d("ClaimGeneralInfoActivity","Current View is : " + CURRENT_VIEW);
		// The pane comes from CURRENT_VIEW, which may have been carried over from before a
		// rotation together with mErrorType.
		if(CURRENT_VIEW == PROCESSING_VIEW) {
			toggleView(PROCESSING_VIEW);
		} else if(CURRENT_VIEW == ERROR_VIEW) {
			setErrorMessage(mErrorType);
			toggleView(ERROR_VIEW);
		} else {
			// isDialogShowing comes from the retained map; the location dialog is reopened one
			// second later through a Handler on the main thread while the form pane is shown at
			// once.
			if(isDialogShowing){
				//Shows the dialog again after a short delay
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() { 
				     public void run() { 
				    	 showDialog(ALERT_LOCATION_SERVICES);
				     } 
				}, 1000); 
				toggleView(SCROLL_VIEW);
			}
			else
				toggleView(SCROLL_VIEW);
		}
	}
	
	/**
	 * Override the onPause method.
	 * <p>
	 * 
	 * Saves the claim data and unregisters the broadcast receivers.
	 * <p>
	 * 
	 * @see onResume
	 */
	@Override
	public void onPause() {
		// Saving happens before anything else, while the widgets still hold the user's input;
		// onResume then rebuilds the screen from what was written.
		saveState();
		
		unregisterReceiver(locationReceiver);
		unregisterReceiver(autoFillReceiver);
		super.onPause();
	}	
	
	/**
	 * Called when the activity is destroyed by the system.
	 * <p>
	 * 
	 * Perform any necessary clean up.
	 * <p>
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Stops the timer thread, location updates and cursors tied to this instance; the
		// interrupt wakes the thread out of its sleep.
		super.onDestroy();
		
	    try {
	        if (mSearchThread != null && mSearchThread.isAlive()) {
	        	mSearchThread.interrupt();
	        }
	    } catch (Exception e) {
	        //Ignored
	    } finally {
	    	mSearchThread = null;
	    }
		
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(myLocationListener);
		}
		
		// The populate methods usually close their cursors already, so each close is guarded by
		// isClosed.
		if (mClaim != null && !mClaim.isClosed()) {
			mClaim.close();
		}
		
		if (mClaimDbAdapter != null) {
			mClaimDbAdapter.close();
		}
		
		if (mVehicle != null && !mVehicle.isClosed()) {
			mVehicle.close();
		}
		
		if (mVehicleDbAdapter != null) {
			mVehicleDbAdapter.close();
		}
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the error pane returns to the form; back from the processing pane also nulls
		// both profile UUIDs so their replies are dropped. Other cases, including the form pane,
		// fall through to the default handling; a running location search is not cancelled here.
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
			if(CURRENT_VIEW == ERROR_VIEW) {
				toggleView(SCROLL_VIEW);
				return true;
			}
			else if(CURRENT_VIEW == PROCESSING_VIEW) {
				mCustomerInfoRequestUUID = null;
				mVehiclesRequestUUID = null;
				toggleView(SCROLL_VIEW);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
			
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Any result that carries data goes through updateOptionValue, including vehicle editor
        // results, which match none of its branches but still trigger a save.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {          	
        	Log.d("ClaimGeneralInfoActivity", "Data isn't null");
        	updateOptionValue(requestCode, data);
   			toggleView(SCROLL_VIEW);
        } else if(requestCode == LOGIN){ 
        	if (((NationwideApplication) getApplication()).isLoggedIn()) {
        		requestContactInfo();
        		requestVehiclesInfo();
        		showProcessingView();
        	}
        }
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    // The date and time pickers read mCalendarAccidentDate, so it must be set before the first
	    // showDialog; populateAccidentInfoSection sets it on every resume.
	    Dialog returnDialog = null;
	    
		
		switch(id) {
			case ALERT_DATE:
				DatePickerDialog dateDialog = new DatePickerDialog(this, dateSetListener, 
					mCalendarAccidentDate.get(Calendar.YEAR), mCalendarAccidentDate.get(Calendar.MONTH), mCalendarAccidentDate.get(Calendar.DAY_OF_MONTH));
				dateDialog.setTitle("Date");
				returnDialog = dateDialog;
				break;
			case ALERT_TIME:
				TimePickerDialog timePicker = new TimePickerDialog(this, timeSetListener, 
						mCalendarAccidentDate.get(Calendar.HOUR_OF_DAY), mCalendarAccidentDate.get(Calendar.MINUTE), false);
				timePicker.setTitle("Time");
				
				returnDialog = timePicker;
				break;
			case ALERT_LOCATION_SERVICES:
				// Both location alerts are stored in mLocationServicesDialog, so the field always
				// refers to whichever of the two was built last, and that is the one
				// onRetainNonConfigurationInstance checks.
				if(mLocationServicesDialog != null && mLocationServicesDialog.isShowing()){
					mLocationServicesDialog.cancel();
				}
				mLocationServicesDialog = null;
				mLocationServicesDialog = new AlertDialog.Builder(this).setTitle("Unable to Find Location")
						.setMessage("We were unable to determine your location. Please check your phone's location settings and try again, or enter the street address.")
					    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
					        @Override
							public void onClick(DialogInterface dialog, int whichButton) {
					        	Log.d("ClaimGeneralInfoActivity","Clicked OK button");
					        	toggleView(SCROLL_VIEW);
					        }
					}).create();
			
				returnDialog = mLocationServicesDialog;
				break;
			case ALERT_LOCATION_NOT_AVAILABLE:
				if(mLocationServicesDialog != null && mLocationServicesDialog.isShowing()){
					mLocationServicesDialog.cancel();
				}
				mLocationServicesDialog = null;
				mLocationServicesDialog = new AlertDialog.Builder(this).setTitle(R.string.alert_location_services_title)
						.setMessage(R.string.alert_location_services_description)
						.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Request code 0 has the same value as EDIT_VEHICLE, so
								// onActivityResult treats a settings result exactly like a vehicle
								// editor result.
								startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
							}
						})
		 			    .setNegativeButton("Cancel", null).create();
			
				returnDialog = mLocationServicesDialog;
				break;
			case ALERT_INFORMATION_NOT_FOUND:
				returnDialog = new AlertDialog.Builder(this).setTitle(R.string.alert_info_not_found_title)
						.setMessage(R.string.alert_info_not_found_description)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling only closes the alert; the form pane was already
								// shown by the caller.
								dialog.cancel();
							}
						})
						.create();
				break;
		}
        
        return returnDialog;	
	}
	
	/**
	 * As a result of the call to the OptionListActivity, the selected value is
	 * written to the view that belongs to the request code.
	 * <p>
	 * 
	 * The currently accepted request codes are:
	 * <ul>
	 * <li>
	 * GET_ACCIDENT_LOCATION_STATE</li>
	 * <li>
	 * GET_POLICYHOLDER_STATE</li>
	 * <li>
	 * GET_BEST_TIME_TO_CALL</li>
	 * <li>
	 * GET_PHONE_TO_CALL</li>
	 * </ul>
	 * <p>
	 * 
	 * If any other value is passed no view is changed; the state is still saved.
	 * <p>
	 * 
	 * @param fieldToUpdate Is the request code naming the view that should be updated
	 * @param data Is the information retured from the Option List Activity
	 */
	protected void updateOptionValue(int fieldToUpdate, Intent data) {
		// data.getExtras() must be non-null; the chosen label comes back under the same
		// "SelectedValue" key that the launching listeners send.
		String selectedValue = data.getExtras().getString("SelectedValue");
		
		Log.d("ClaimGeneralInfoActivity", "Selected Value: " + selectedValue);
		
		if (fieldToUpdate == GET_ACCIDENT_LOCATION_STATE) {
			accidentLocationStateTextView.setText(selectedValue);
		} else if (fieldToUpdate == GET_POLICYHOLDER_STATE) {
			policyholderStateTextView.setText(selectedValue);
		} else if (fieldToUpdate == GET_BEST_TIME_TO_CALL) {
			contactBestTimeToCallTextView.setText(selectedValue);
		} else if (fieldToUpdate == GET_PHONE_TO_CALL) {
			contactPhoneToCallTextView.setText(selectedValue);
		}
		
		// Saved at once rather than waiting for onPause, so the database holds the pick before
		// onResume repopulates the screen from it.
		saveState();
	}
	
	@Override
	protected void toggleView(int view) {
		// Hides all three panes and then shows one; a value that matches no case leaves all three
		// hidden but is still stored in CURRENT_VIEW.
		super.toggleView(view);
		
		makeAllInvisible();
		CURRENT_VIEW = view;
		
		switch(view) {
			case SCROLL_VIEW:
				mScrollView.setVisibility(View.VISIBLE);
				break;
			case PROCESSING_VIEW:
				mProcessingView.setVisibility(View.VISIBLE);
				break;
			case ERROR_VIEW:
				mErrorView.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	private void makeAllInvisible() {
		mScrollView.setVisibility(View.GONE);
		mProcessingView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
	}
	
    private void showProcessingView() {
    	// Skips toggleView when the processing pane is already up, e.g. when both profile requests
    	// are sent back to back.
    	if(CURRENT_VIEW != PROCESSING_VIEW) {
			toggleView(PROCESSING_VIEW);
		}
	}
    
    
    private void populateScreen() {
    	// The populate methods read columns without moving the cursor, so fetchClaim must return
    	// it positioned on the claim row. Contact data is loaded after the policyholder data
    	// because loading the policyholder fields can copy into the contact fields.
    	mClaim = mClaimDbAdapter.fetchClaim(mClaimId);
    	
    	populateAccidentInfoSection(mClaim);
    	populatePolicyHolderSection(mClaim);
    	populateContactInfoSection(mClaim);
    	populateVehicleSection(mClaim);
    	
		mClaim.close();
    }
    
    private void populateAccidentInfoSection(Cursor claimCursor) {
    	// Stored date and time are converted for display and converted back in saveClaimData; a
    	// stored time of 14:30:00 shows as 2:30 PM.
    	mAccidentDate = claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTDATE));
    	mAccidentDate = DateFormatHelper.formatDate(mAccidentDate, "yyyy-MM-dd", "MM/dd/yyyy");
    	mAccidentTime = claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTTIME));
    	mAccidentTime = DateFormatHelper.formatTime(mAccidentTime, "HH:mm:ss", "h:mm a");
    	
    	Log.d("ClaimGeneralInfoActivity", "Updating AccidentDate calendar object");
	    mCalendarAccidentDate = DateFormatHelper.formatAccidentCalendarDate(mAccidentDate, mAccidentTime);
	    updateAccidentDateTimeSection();

        //The following section allows the user to enter address information
        accidentLocationAddressEditText.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTSTREET)));
        accidentLocationCityEditText.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTCITY)));
        
        String stateString;
        // A non-empty label wins over the database, so a state restored from the bundle or picked
        // before a save is not overwritten.
        if(accidentLocationStateTextView.getText() != null && accidentLocationStateTextView.getText().length() != 0)
        {
        	Log.d("ClaimGeneralInfoActivity", "State Text View is not null");
        	stateString = accidentLocationStateTextView.getText().toString();
        }
        else
        {
        	Log.d("ClaimGeneralInfoActivity", "State Text View is null");
        	stateString = claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTSTATE));
        }

        accidentLocationStateTextView.setText(stateString);
        accidentLocationZipEditText.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_INCIDENTZIP)));
    }
    
    /**
     * Click listeners are attached again on every call; attaching the same listener again just
     * replaces it.
     */
    private void updateAccidentDateTimeSection() {
    	((TextView) findViewById(R.id.claim_accident_date_text)).setText(mAccidentDate);
    	((LinearLayout) findViewById(R.id.claim_accident_date)).setOnClickListener(accidentDateListener);
    	
    	((TextView) findViewById(R.id.claim_accident_time_text)).setText(mAccidentTime);
    	((LinearLayout) findViewById(R.id.claim_accident_time)).setOnClickListener(accidentTimeListener);

    }
    
    private void populatePolicyHolderSection(Cursor claimCursor) {
    	policyholderFirstNameEditText.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_PHFIRSTNAME)));
    	policyholderLastNameEditText.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_PHLASTNAME)));
    	policyholderAddressEditText.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_PHSTREET)));
    	policyholderCityEditText.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_PHCITY)));
    	
    	String stateString;
    	
        if(policyholderStateTextView.getText() != null && policyholderStateTextView.getText().length() != 0)
        {
        	Log.d("ClaimGeneralInfoActivity", "State Text View is not null");
        	stateString = policyholderStateTextView.getText().toString();
        }
        else
        {
        	Log.d("ClaimGeneralInfoActivity", "State Text View is null");
        	stateString = claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_PHSTATE));
        }
        
        policyholderStateTextView.setText(stateString);
    	
    	policyholderZipEditText.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_PHZIP)));
    	policyholderEmailEditText.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_PHEMAIL)));
    }

    private void populateContactInfoSection(Cursor claimCursor) {
    	contactFirstName.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_CONTACTFIRSTNAME)));
		contactLastName.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_CONTACTLASTNAME)));
		contactPhoneNumber.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_CONTACTPHONE)));
		contactAlternatePhoneNumber.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_CONTACTALTPHONE)));	
		contactEmail.setText(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_CONTACTEMAIL)));
		
		// Codes are turned into labels by PhoneTypeHelper and turned back by saveClaimData, so a
		// code must map to a label that maps back to the same code to survive a save.
		int bestTimeToCallCode = claimCursor.getInt(claimCursor.getColumnIndexOrThrow(Claim.KEY_CONTACTPHONECALLTIME));
		Log.d("ClaimGeneralInfoActivity", "Contact Best time to call code = " + bestTimeToCallCode);
		contactBestTimeToCallTextView.setText(PhoneTypeHelper.getBestTimeToCallValue(this, bestTimeToCallCode));
		
		int contactPhoneTypeCode = claimCursor.getInt(claimCursor.getColumnIndexOrThrow(Claim.KEY_CONTACTPHONETYPE));
		Log.d("ClaimGeneralInfoActivity", "Contact Phone to call code = " + contactPhoneTypeCode);
		contactPhoneToCallTextView.setText(PhoneTypeHelper.getPhoneTypeValue(this, contactPhoneTypeCode));
		
		// Writing the contact names while the box is checked fires contactInfoTextWatcher, which
		// unchecks it without a wipe; this call then restores the stored flag, and a true value
		// makes the checked listener copy the policyholder name and email over the contact fields.
		contactIamThePolicyHolder.setChecked(claimCursor.getInt(claimCursor.getColumnIndexOrThrow(Claim.KEY_ISPOLICYHOLDER)) == 1);    
    }
    
    private void populateVehicleSection(Cursor claimCursor) {
    	try {
    		// The flag is stored as text; parseBoolean gives true only for "true" ignoring case
    		// and false for anything else, including null.
    		mCarDrivable.setChecked(Boolean.parseBoolean(claimCursor.getString(claimCursor.getColumnIndexOrThrow(Claim.KEY_ISDRIVEABLE))));
    	} catch (SQLException ex) {
    		Log.d("ClaimGeneralInfoActivity", "Cannot get claim 'Is Car Drivable' Information");
    	}
    	
    	// Rows are rebuilt from scratch on every call. The checked tag is read before the radio
    	// buttons are unregistered, so an unsaved choice survives a rebuild unless the claim
    	// stores a non-zero vehicle id, which wins: stored 0 with row 7 checked keeps row 7;
    	// stored 5 checks row 5.
    	mVehiclePlaceholder.removeAllViews();
    	
        Long vehicleInCrash = new Long(0);
        Long previouslySelectedVehicle = (Long) radioButtonManager.getCurrentlyCheckedTag();
        
        radioButtonManager.unregisterRadioButtons();
        
        try {
        	vehicleInCrash = new Long(claimCursor.getLong(claimCursor.getColumnIndexOrThrow(Claim.KEY_MYVEHICLEID)));
        } catch (SQLException ex) {
        	Log.d("ClaimGeneralInfoActivity", "Cannot get claim data information from database");        	
        }
        
        String displayMakeAndModel = "";
        String vehicleNickname = "";
        String displayVehicleNickname = "";
        Log.d("ClaimGeneralInfoActivity", "Testing if VIC has been saved to DB");
        
        if (vehicleInCrash.longValue() != 0 && vehicleInCrash != null) {
        	previouslySelectedVehicle = vehicleInCrash;
        }
        
        // Vehicles are children of the claim, fetched by the claim id used as their parent id.
        mVehicle = mVehicleDbAdapter.fetchAllVehiclesForParent(mClaimId);
          
        // The list is cleared and refilled below so it mirrors exactly the rows shown;
        // mapVehiclesInfo relies on that when merging service data.
        if(mProfileInfo.getMyVehicles() != null) {
        	mProfileInfo.getMyVehicles().clear();
        } else {
        	mProfileInfo.setMyVehicles(new ArrayList<MyVehicle>());
        }
        
        // One-based position among all rows, used only for the fallback name.
        int vehiclePosition = 1;
		
		if(mVehicle.getCount() > 0) 
        {
			mVehicle.moveToFirst();
						
			do 
			{
				MyVehicle myVehicle = new MyVehicle();
				
				//Obtain the vehicle id 
				long vehicleId = mVehicle.getLong(mVehicle.getColumnIndexOrThrow(Vehicle.KEY_ROWID));
				
				vehicleNickname = mVehicle.getString(mVehicle.getColumnIndexOrThrow(Vehicle.KEY_NICKNAME));
				String year = mVehicle.getString(mVehicle.getColumnIndexOrThrow(Vehicle.KEY_YEAR));
				String make = mVehicle.getString(mVehicle.getColumnIndexOrThrow(Vehicle.KEY_MAKE));
				String model = mVehicle.getString(mVehicle.getColumnIndexOrThrow(Vehicle.KEY_MODEL));
				String vin = mVehicle.getString(mVehicle.getColumnIndexOrThrow(Vehicle.KEY_VIN));
				String licensePlate = mVehicle.getString(mVehicle.getColumnIndexOrThrow(Vehicle.KEY_PLATENUMBER));				
				String policyNumber = mVehicle.getString(mVehicle.getColumnIndexOrThrow(Vehicle.KEY_POLICYNUMBER));
				
				myVehicle.setUniqueIdentifier(""+vehicleId);
				myVehicle.setNickname(vehicleNickname);
				myVehicle.setYear(year);
				myVehicle.setMake(make);
				myVehicle.setModel(model);
				myVehicle.setVin(vin);
				myVehicle.setLicensePlateNumber(licensePlate);
				myVehicle.setPolicyNumber(policyNumber);
				myVehicle.setVin(vin);
				
				// A row without a nickname is labelled by its position, so the third row with an
				// empty nickname shows "Vehicle 3".
				if (vehicleNickname.equals(""))
				{
					displayVehicleNickname = "Vehicle "+vehiclePosition;
				}
				else
				{
					displayVehicleNickname = vehicleNickname;
				}
				
				// An empty make shows the model alone; otherwise make and model are joined by one
				// space.
				if (make.equals(""))
				{
					displayMakeAndModel = model;
				}
				else
				{
					displayMakeAndModel = make + " " + model;
				}
				
				LinearLayout vehicleRow = (LinearLayout) getLayoutInflater().inflate(R.layout.my_info_vehicle_row, null);
				LinearLayout vehicleRowContent = (LinearLayout) vehicleRow.findViewById(R.id.my_info_vehicle_row_data);
				vehicleRowContent.setOnClickListener(selectVehicleListener);
              
				TextView vehicleNicknameTextView = (TextView) vehicleRow.findViewById(R.id.my_info_vehicle_row_identifier);
				vehicleNicknameTextView.setText(displayVehicleNickname);				

				TextView vehicleMakeModelTextView = (TextView) vehicleRow.findViewById(R.id.my_info_vehicle_row_description);
				vehicleMakeModelTextView.setText(displayMakeAndModel);

				
				// The tag is the row id boxed as a Long; selectVehicleListener casts it back and
				// radioButtonManager uses the same Long, so equals comparisons match.
				vehicleRowContent.setTag(vehicleId);
				
				RadioButton radioButton = (RadioButton) vehicleRow.findViewById(R.id.my_info_vehicle_selection);
				if (previouslySelectedVehicle != null) {
					// Long.equals against the boxed long row id compares values, so the row whose
					// id equals the remembered or stored id is checked.
					if (previouslySelectedVehicle.equals(vehicleId)) {
						radioButton.setChecked(true);
					}
				}
								
				radioButtonManager.registerRadioButtonWithTag(radioButton, vehicleId, this);
				
				mVehiclePlaceholder.addView(vehicleRow);
				
				vehiclePosition++;
				mProfileInfo.getMyVehicles().add(myVehicle);
			}while(mVehicle.moveToNext());
        }
       
        // The cursor is closed but the field still refers to it, which is why onDestroy checks
        // isClosed before closing again.
        mVehicle.close();
               
    }

    private void saveState() {
    	try {
	    	// Any exception is swallowed here as well as inside saveClaimData, so a failed save
	    	// never reaches lifecycle callers such as onPause.
	    	saveClaimData();
    	} catch (Exception ex) {
    		//No need to display an error here, or to do anything with the exception
    	}
    }
    
    private void saveClaimData() {
    	try {
    		long vehicleId = 0;
    		
    		// With no row checked, 0 is stored, which is the same value populateVehicleSection
    		// treats as no stored vehicle.
    		if(radioButtonManager.getCurrentlyCheckedTag() != null)
    		{
    			vehicleId = (Long) radioButtonManager.getCurrentlyCheckedTag();
    		}

    		// Written as "true" or "false", the only form populateVehicleSection parses back to
    		// true.
    		String isDrivable = Boolean.toString(mCarDrivable.isChecked());
    		
    		String tempValue = contactBestTimeToCallTextView.getText().toString();
    		// Labels shown on screen are turned back into the codes the database keeps.
    		int bestTimeToCallCode =  PhoneTypeHelper.getBestTimeToCallCode(this, tempValue);
    				
    				
    		tempValue = contactPhoneToCallTextView.getText().toString();
    		int phoneTypeCode = PhoneTypeHelper.getPhoneTypeCode(this, tempValue);
    				
    		int isPrimaryHolder;
    		if(contactIamThePolicyHolder.isChecked())
    		{
    			isPrimaryHolder = 1;
    		}
    		else
    		{
    			isPrimaryHolder = 0;
    		}
    		
    	Log.d("ClaimGeneralInfoActivity", "Saved Best time to call code = : " + bestTimeToCallCode);
    	Log.d("ClaimGeneralInfoActivity", "Saved Phone type code : "  + phoneTypeCode);
    	Log.d("ClaimGeneralInfoActivity", "Saved I Am the Policy Holder State = : " + isPrimaryHolder);

			// Every general field of the claim row is rewritten on each save, with date and time
			// converted back to storage form, e.g. 2:30 PM becomes 14:30:00.
			boolean isClaimPrimaryInformationUpdated = mClaimDbAdapter.updateClaimPrimaryInformation(
					mClaimId,
					DateFormatHelper.formatDate(mAccidentDate, "MM/dd/yyyy", "yyyy-MM-dd"),
					DateFormatHelper.formatTime(mAccidentTime, "h:mm a", "HH:mm:ss"),
					accidentLocationAddressEditText.getText().toString(), 
					accidentLocationCityEditText.getText().toString(), 
					accidentLocationStateTextView.getText().toString(), 
					accidentLocationZipEditText.getText().toString(),
					policyholderFirstNameEditText.getText().toString(), 
					policyholderLastNameEditText.getText().toString(), 
					policyholderAddressEditText.getText().toString(), 
					policyholderCityEditText.getText().toString(), 
					policyholderStateTextView.getText().toString(), 
					policyholderZipEditText.getText().toString(), 
					policyholderEmailEditText.getText().toString(), 
					isDrivable, 
					vehicleId,
					contactFirstName.getText().toString(), 
					contactLastName.getText().toString(), 
					contactPhoneNumber.getText().toString(), 
					bestTimeToCallCode, 
					phoneTypeCode, 
					contactAlternatePhoneNumber.getText().toString(), 
					contactEmail.getText().toString(), 
					isPrimaryHolder
			);
			
			Log.d("ClaimGeneralInfoActivity", "Is Claim Primary Information Updated in DB?: " + isClaimPrimaryInformationUpdated);
    	} catch (Exception e) {
    		Log.d("ClaimGeneralInfoActivity", "Hmmm, couldn't update the Primary Information.");
    	}
    }
    
    View.OnClickListener accidentDateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("ClaimGeneralInfoActivity","Accident Date.... CLICK!");
			
			// The picker starts from mCalendarAccidentDate when it is first built; the platform
			// then reuses that dialog on later clicks.
			showDialog(ALERT_DATE);
		}
	};
    
    DatePickerDialog.OnDateSetListener dateSetListener =
        new DatePickerDialog.OnDateSetListener()
        {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	Log.d("ClaimGeneralInfoActivity","Date changed! Year: " + year + " Month: " + monthOfYear + " Day: " + dayOfMonth);
            	// monthOfYear is zero-based, the same as Calendar.MONTH, so it is copied without
            	// adjustment; the display string is then rebuilt from the calendar and saved at
            	// once.
            	mCalendarAccidentDate.set(Calendar.YEAR,year);
        	    mCalendarAccidentDate.set(Calendar.MONTH,monthOfYear);
        	    mCalendarAccidentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            
            	mAccidentDate = DateFormatHelper.formatAccidentDateToString(mCalendarAccidentDate);
        	    updateAccidentDateTimeSection();
        	    saveState();
            }
        };

    View.OnClickListener accidentTimeListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		Log.d("ClaimGeneralInfoActivity","Accident Time.... CLICK!");
    		
    		showDialog(ALERT_TIME);
    	}
    };
    
    TimePickerDialog.OnTimeSetListener timeSetListener =
        new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	Log.d("ClaimGeneralInfoActivity","Time Changed! Hour: " + hourOfDay + " Minute: " + minute);
            	// hourOfDay arrives in 0 to 23 even though the picker shows a 12-hour clock,
            	// matching Calendar.HOUR_OF_DAY.
            	mCalendarAccidentDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
            	mCalendarAccidentDate.set(Calendar.MINUTE,minute);
            	mAccidentTime = DateFormatHelper.formatAccidentTimeToString(mCalendarAccidentDate);
            	updateAccidentDateTimeSection();
            	saveState();
            }
        };

    View.OnClickListener stateLookupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// launch an activity for searching state
			Intent i = new Intent(ClaimGeneralInfoActivity.this, OptionListActivity.class);
			// OptionListActivity receives the list resource, a title and the current label, and
			// returns the pick under "SelectedValue".
			i.putExtra("ListResource", R.array.state_names);
			i.putExtra("OptionTitle", "State");
			// One listener serves both state rows, so the view id chooses which label is sent and
			// which request code comes back.
			if(v.getId() == accidentLocationStateRow.getId()) {
				i.putExtra("SelectedValue", accidentLocationStateTextView.getText());
				
				startActivityForResult(i, GET_ACCIDENT_LOCATION_STATE);
			} else if (v.getId() == policyholderStateRow.getId()) {
				i.putExtra("SelectedValue", policyholderStateTextView.getText());
				startActivityForResult(i, GET_POLICYHOLDER_STATE);
			}
			
		}	    		
    };
    
    CompoundButton.OnCheckedChangeListener checkChangedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Fires for taps and for setChecked calls made by this code, so programmatic checks
			// copy and uncheck just as user actions do.
			if (buttonView instanceof CheckBox) {
				if(isChecked) {
					updateContactInfoWithPolicyholderInfo();
					//If a user unchecks the contact info section, a wipe should always take place.
					shouldPerformContactInfoTextWipe = true;
				} else {
					/*
					 * If the shouldPerformContactInfoTextWipe variable is true, perform 
					 * the text wipe, otherwise, don't do anything
					 */
					if(shouldPerformContactInfoTextWipe) {
				    	// The wipe clears the phone fields and labels too, even though checking
				    	// the box never copies them.
				    	contactFirstName.setText("");
				    	contactLastName.setText("");
				    	contactPhoneNumber.setText("");		
				    	contactBestTimeToCallTextView.setText("");
				    	contactPhoneToCallTextView.setText("");
				    	contactAlternatePhoneNumber.setText("");
				    	contactEmail.setText("");
					} else {
						// Skipping the wipe is used up once; the next uncheck wipes again.
						shouldPerformContactInfoTextWipe = true;
					}
				}
			}
		}
	};
    
	/*
	 * These EditTextListener's gets updated if the contactIamThePolicyHolder
	 * is selected.
	 */
    private TextWatcher policyHolderTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {		
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// While the box is checked, each policyholder edit is copied to the contact fields;
			// the copy detaches contactInfoTextWatcher from the name fields, so it does not
			// uncheck the box.
			if(contactIamThePolicyHolder.isChecked()) {
				updateContactInfoWithPolicyholderInfo();
			}
		}
	};
	
	/*
	 * These EditTextListener's cause the contactIamThePolicyHolder checkbox
	 * to be unchecked.
	 */
	private TextWatcher contactInfoTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {		
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A user edit of a contact name while the box is checked means the contact is no
			// longer the policyholder; the flag is cleared first so the uncheck keeps the typed
			// text.
			if(contactIamThePolicyHolder.isChecked()) {
				Log.d("ClaimGeneralInfoActivity", "contactInfoTextWatcher changed: ");
				shouldPerformContactInfoTextWipe = false;
				contactIamThePolicyHolder.setChecked(false);
			}
		}

	};

    
    View.OnClickListener bestTimeToCallListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// launch an activity for searching best time to call
			Intent i = new Intent(ClaimGeneralInfoActivity.this, OptionListActivity.class);
			i.putExtra("ListResource", R.array.best_time_to_call_list);
			i.putExtra("OptionTitle", "Best Time to Call");
			// The current label is sent so the list can show it as selected, and the footer flag
			// is passed on to the list screen.
			i.putExtra("SelectedValue", contactBestTimeToCallTextView.getText().toString());
			i.putExtra("ShowFooter", true);
			
			startActivityForResult( i, GET_BEST_TIME_TO_CALL);
			
		}	    		
    };
    
    View.OnClickListener phoneToCallListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// launch an activity for searching phone to call
			Intent i = new Intent(ClaimGeneralInfoActivity.this, OptionListActivity.class);
			i.putExtra("ListResource", R.array.phone_to_call_list);
			i.putExtra("OptionTitle", "Phone Type");
			i.putExtra("SelectedValue", contactPhoneToCallTextView.getText().toString());
			i.putExtra("ShowFooter", true);
			
			startActivityForResult(i, GET_PHONE_TO_CALL);
		}	    		
    };
    
	View.OnClickListener selectVehicleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Editing an existing vehicle passes its row id and the claim id; the result returns
			// under EDIT_VEHICLE and the row list is rebuilt on resume.
			Intent i = new Intent(ClaimGeneralInfoActivity.this, VehicleInfoActivity.class);
            long vehicleId = ((Long) v.getTag()).longValue();		
            
            i.putExtra("_id", vehicleId);
    		i.putExtra("parentid", mClaimId);
            
            startActivityForResult( i, EDIT_VEHICLE);
		}	    		
    };
    
    View.OnClickListener addVehicleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(ClaimGeneralInfoActivity.this, VehicleInfoActivity.class);
            i.putExtra("parentid", mClaimId);
			// Started without a result request; the new vehicle appears when onResume rebuilds the
			// vehicle rows.
			startActivity( i );
		}	    		
    };
	
private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
		    // Checked in order: a location time-out for the current search clears the UUID and
		    // shows the location alert; a service-request time-out only returns to the form; a
		    // non-error lookup reply for the current UUID fills the address; anything else,
		    // including an error reply or a stale UUID, shows the location alert.
		    if(LOCATION_SERVICE_TIME_OUT.equalsIgnoreCase(intent.getExtras().getString(TIME_OUT_KEY)) && intent.getExtras().getString("LOCATION_SEARCH_UUID").equals(mRequestUUID)) {
		    	Log.d("ClaimGeneralInfoActivity", intent.getExtras().getString(TIME_OUT_KEY));
		    	mRequestUUID = "";
		    	toggleView(SCROLL_VIEW);
		    	showDialog(ALERT_LOCATION_SERVICES);
		    } else if(SERVICE_REQUEST_TIME_OUT.equalsIgnoreCase(intent.getExtras().getString(TIME_OUT_KEY))) {
		    	toggleView(SCROLL_VIEW);
		    } else if(intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_MY_LOCATION_TASK
		    		&& intent.getExtras().getString("RequestUUID").equals(mRequestUUID)
		    		&& ! intent.getExtras().getBoolean(NationwideService.REQUEST_ERROR)) {
		    	// The reply carries a state abbreviation that StateHelper expands to the full
		    	// name, the same form the state picker list uses.
		    	updateAccidentLocationAddress(intent.getExtras().getString("RequestStreet"),
		    								intent.getExtras().getString("RequestCity"),
		    								StateHelper.getStateFullName(ClaimGeneralInfoActivity.this,intent.getExtras().getString("RequestState")),
		    								intent.getExtras().getString("RequestZipCode"));
		    } else {
		    	cannotDetermineAddress();
		    }
		}
	};
	
	private BroadcastReceiver autoFillReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
    		
		    // Customer and vehicle replies share one broadcast action and are told apart by
		    // RequestTag; each is handled only when its UUID matches, then the UUID is nulled so a
		    // repeat is ignored.
		    if (intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_CUSTOMER_INFO_TASK) {
		    	if (intent.getExtras().getString("RequestUUID").equals(mCustomerInfoRequestUUID)) {
		    		
		    	    String customerResultString = intent.getExtras().getString("JSONResultCustomer");
		    		Log.d("ClaimGeneralInfoActivity", "Received Customer Information : " + customerResultString);
		    		
		    		try {
		    			((NationwideApplication) getApplication()).getLou().setCustomerInfoJSON(customerResultString);
		    			
		    			// Each reply is cached on the logged-on user before processResponse runs,
		    			// and processResponse acts only once both are cached: if customer data
		    			// arrives first nothing happens, and the vehicle reply then triggers the
		    			// mapping of both.
		    			boolean customerInfoRetrieved = ((((NationwideApplication) getApplication()).getLou()).getCustomerInfoJSON() != null);
		    			boolean vehicleInfoRetrieved = ((((NationwideApplication) getApplication()).getLou()).getVehicleInfoJSON() != null);
		    			
		    			ClaimGeneralInfoActivity.this.processResponse(customerInfoRetrieved, vehicleInfoRetrieved);
		    		} catch (NullPointerException exception) {
		    			// A NullPointerException here, such as from a missing logged-on user,
		    			// takes the same path as error code 9000: the login screen and a cleared
		    			// cache.
		    			processErrorMessage("9000");
		    			exception.printStackTrace();
		    		}
		    		
		    		
		    		mCustomerInfoRequestUUID = null;
		    	}
		    }
		    
            if (intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_VEHICLES_INFO_TASK) {
            	if (intent.getExtras().getString("RequestUUID").equals(mVehiclesRequestUUID)) {
            		
           		    String vehiclesResultString = intent.getExtras().getString("JSONResultVehicles");
           		    Log.d("ClaimGeneralInfoActivity", "Received Vehicles Information : " + vehiclesResultString);

		    		try {
		    			((NationwideApplication) getApplication()).getLou().setVehicleInfoJSON(vehiclesResultString);

		    			boolean customerInfoRetrieved = ((((NationwideApplication) getApplication()).getLou()).getCustomerInfoJSON() != null);
		    			boolean vehicleInfoRetrieved = ((((NationwideApplication) getApplication()).getLou()).getVehicleInfoJSON() != null);
		    			
		    			ClaimGeneralInfoActivity.this.processResponse(customerInfoRetrieved, vehicleInfoRetrieved); 
		    		} catch (NullPointerException exception) {
		    			processErrorMessage("9000"); 
		    			exception.printStackTrace();
		    		}
                   
            		mVehiclesRequestUUID = null; 
            	}
            }
		}
	};
    
	/**
	 * Handles the processing of completed service requests to 
	 * obtain the customer information and vehicle information.
	 * 
	 * @param customerInfoExists is the boolean flag indicating if customer
	 * 							 information already exisists or not. 
	 * @param vehicleInfoExists is the boolean flag indicating if vehicle
	 * 							 information already exisists or not. 
	 */
    private void processResponse(boolean customerInfoExists, boolean vehicleInfoExists)
	{
		// With either reply missing the method returns silently and waits for the other broadcast.
		if(customerInfoExists && vehicleInfoExists) {
			
			String customerJSON = (((NationwideApplication) getApplication()).getLou()).getCustomerInfoJSON();
			String vehicleJSON = (((NationwideApplication) getApplication()).getLou()).getVehicleInfoJSON();
			
			List<String> jsonArray = new ArrayList<String> (2);
			jsonArray.add(0, customerJSON);
			jsonArray.add(1, vehicleJSON);			
			
			try {
				// Zero means both replies are error JSON; the cache is cleared so the next tap
				// fetches again. With one error and one valid reply the count is 1, mapping goes
				// on and the mapper for the bad reply routes its error code through
				// processErrorJSON.
				if (jsonValidCount(jsonArray) == 0) {
					Log.d("ClaimGeneralInfoActivity", "Showing Dialog for no information found");
					toggleView(SCROLL_VIEW);
					showDialog(ALERT_INFORMATION_NOT_FOUND);
					((NationwideApplication) getApplication()).getLou().setCustomerInfoJSON(null);
					((NationwideApplication) getApplication()).getLou().setVehicleInfoJSON(null);
					
					return;
				}				
				mapCustomerInfo();
				// mapCustomerInfo may have switched to the error pane through processErrorMessage,
				// which is the case for every error code except 9000; the fill stops there.
				if (CURRENT_VIEW == ERROR_VIEW) {
					return;
				}
				populateCustomerFields();
				// Checking the box makes the listener copy the policyholder name and email into
				// the contact fields, the same values just written.
				contactIamThePolicyHolder.setChecked(true);
				
				mapVehiclesInfo();
				// mapVehiclesInfo writes the vehicles into the database and populateVehicleScreen
				// reads them back, so the rows on screen come from the stored data.
				populateVehicleScreen();
				if (CURRENT_VIEW == ERROR_VIEW) {
					return;
				}
			} catch (Exception e) {
            	//Clear the cached JSON
            	e.printStackTrace();
            	((NationwideApplication) getApplication()).getLou().setCustomerInfoJSON(null);
            	((NationwideApplication) getApplication()).getLou().setVehicleInfoJSON(null);
            	showDialog(ALERT_INFORMATION_NOT_FOUND);
            } 
			// Reached after success and after a caught exception alike, so the form is shown in
			// both cases.
			toggleView(SCROLL_VIEW);
			
	    }
	}
	
	/**
	 * Checks through the array list of strings representing each service call
	 * and see if any information was returned, if so, the count will be increased
	 * for each item.  If every item was an error JSON string the returned count
	 * will be zero.
	 *  
	 * @return integer value indicating how many service calls returned information
	 */
    private int jsonValidCount(List<String> jsonArray) {
    	// Counts the strings that are not error JSON; a string that makes the check throw counts
    	// as invalid, so a valid customer reply and an error vehicle reply give 1.
    	int returnCount = 0;
    	
    	for (String jsonString : jsonArray) {
    		try {
    			if(!JSONHelper.isErrorJSON(jsonString))
    				returnCount++;
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    	
    	Log.d("ClaimGeneralInfoActivity", "Return Count: " + returnCount);
    	return returnCount;
    }
    
    View.OnClickListener findLocationListener = new View.OnClickListener() {    	
		@Override
		public void onClick(View v) {
			// Hides the soft keyboard before the processing pane covers the form.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    
			updateAccidentAddressFromLocation();
		}
	};
	
	private void updateAccidentAddressFromLocation() {
		// Reset before each search so the new timer waits for this search's fix rather than a
		// previous one.
		locationFound = false;

		// No network leads to the same alert as a failed lookup; no usable provider shows the
		// alert that offers the settings screen.
		if(SystemServiceHelper.isNetworkEnabled(this)) {	
			if(SystemServiceHelper.isLocationServiceProviderAvailable(this)) {
				mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				if(mProvider == null) {
					// The provider is chosen once and kept; myLocationListener updates mProvider
					// when providers are enabled or disabled.
					mProvider = mLocationManager.getBestProvider(new Criteria(), true);
				}
				mLocationManager.requestLocationUpdates(mProvider, MINTIME, MINDISTANCE, myLocationListener);
				toggleView(PROCESSING_VIEW);
				
				Log.d("ClaimGeneralInfoActivity", "Inside UpdateAddress method ... starting new thread.");    	    	    
	    
				mRequestUUID = UUID.randomUUID().toString();
				
				// The timer gets its own copy of the search UUID, so its time-out broadcast names
				// the search that started it.
				mSearchThread = new Thread(new LocationSearchTimer(TIME_OUT_IN_MILLIS,LOCATION_SERVICE_TIME_OUT,mRequestUUID));
				mSearchThread.start();
				
			} else {
				toggleView(SCROLL_VIEW);
				showDialog(ALERT_LOCATION_NOT_AVAILABLE);
			} 
		} else {
			cannotDetermineAddress();
		}
		
	}
	
	/*
	 * Broadcasts a time out event when no location was found
	 * within the given time.
	 */
	private class LocationSearchTimer implements Runnable {
		/**
		 * Defaults are replaced by the constructor; the inner mRequestUUID shadows the activity
		 * field, while locationFound and mLocationManager are read from the activity.
		 */
		private long timeoutInMillis = TIME_OUT_IN_MILLIS;
		private String mRequestUUID = "";
		private String locationSearch = LOCATION_SERVICE_TIME_OUT;
		
		public LocationSearchTimer(long timeoutInMillis, String locationOrAgentSearch, String requestUUID) {
			this.mRequestUUID = requestUUID;
			this.timeoutInMillis = timeoutInMillis;
			this.locationSearch = locationOrAgentSearch;
		}
		@Override
		public void run() {
			Log.d("ClaimGeneralInfoActivity", "Starting timer run method");
			long startTimeInMillis = (new Date()).getTime();
			long currentTimeInMillis = startTimeInMillis;
			Log.d("ClaimGeneralInfoActivity", "Location Found = " + locationFound);
			// Polls every 500 ms until a fix is flagged or the limit passes; with a 10000 ms limit
			// and no fix, the broadcast follows the first poll past ten seconds.
			while(!locationFound) {
				try {
					Thread.sleep(500);
					Log.d("ClaimGeneralInfoActivity", "Sleeping...");
				} catch (Exception e) {
					//Interrupted by onDestroy: a closed screen stops waiting, a recreated one still gets the time out
					if (isFinishing()) {
						break;
					}
				}
				
				currentTimeInMillis = (new Date()).getTime();
				// A fix ends the wait without any broadcast; myLocationListener has already sent
				// the lookup request.
				if (LOCATION_SERVICE_TIME_OUT.equalsIgnoreCase(locationSearch) && locationFound) {
	    			Log.d("ClaimGeneralInfoActivity","LocationSearchTimer->if (LOCATION_SERVICE_TIME_OUT.equalsIgnoreCase(locationOrAgentSearch) && locationFound) ");
	    			break;
	    		} else if( (currentTimeInMillis - startTimeInMillis) > timeoutInMillis) {
	    			Log.d("ClaimGeneralInfoActivity","Timer has timed out...");
	    			// Stops location updates from this background thread before announcing the
	    			// time-out, so a late fix cannot start a lookup after the alert.
	    			mLocationManager.removeUpdates(myLocationListener);
	    			Intent intent = new Intent(NationwideService.REQUEST_LOCATION_COMPLETE_EVENT);
	    			intent.putExtra(ClaimGeneralInfoActivity.TIME_OUT_KEY, locationSearch);
	    	        intent.putExtra("LOCATION_SEARCH_UUID", mRequestUUID);
	    			sendBroadcast(intent);
	    			break;
	    		} 
			}
			Log.d("ClaimGeneralInfoActivity", "Completed timer run method.");
		}
	}
	
	
	LocationListener myLocationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			// A newly enabled provider becomes the one used by the next search.
			mProvider = provider;
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			if(mProvider != null && mProvider.equals(provider)) {
				// If the provider in use is disabled, the best enabled provider is chosen in its
				// place.
				mProvider = mLocationManager.getBestProvider(new Criteria(), true);
			}
		}
		
		@Override
		public void onLocationChanged(Location location) {
		Log.d("ClaimGeneralInfoActivity", "Inside onLocation changed");
		Log.d("ClaimGeneralInfoActivity", "Lat: " + location.getLatitude());
		Log.d("ClaimGeneralInfoActivity", "Long: " + location.getLongitude());
		
		
			// A fresh UUID for the lookup request replaces the search UUID, so locationReceiver
			// will accept only the lookup reply from here on.
			mRequestUUID = UUID.randomUUID().toString();

			MyLocationServiceRequest serviceRequest = new MyLocationServiceRequest();

			serviceRequest.setRequestTag(NationwideService.REQUEST_MY_LOCATION_TASK);
			serviceRequest.setRequestUUID(mRequestUUID);
			
			if(location != null) {
				// Setting the flag ends the timer loop, and removing updates below means each
				// search sends at most one lookup.
				locationFound = true;
				serviceRequest.setLocation(location);
				((NationwideApplication) getApplication()).getNationwideService().performMyLocationLookupServiceRequest(serviceRequest);				
			}
			mLocationManager.removeUpdates(myLocationListener);
			
		}
	};
	
	View.OnClickListener mUpdateProfileInfoButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!SystemServiceHelper.isNetworkEnabled(ClaimGeneralInfoActivity.this)) {
				setErrorMessage(NETWORK_ERROR_TYPE);
				toggleView(ERROR_VIEW);
			} else {
				// Both UUIDs are cleared so replies to earlier profile requests are ignored before
				// new ones may be sent.
				mCustomerInfoRequestUUID = null;
				mVehiclesRequestUUID = null;
				if (SystemServiceHelper.isNetworkEnabled(ClaimGeneralInfoActivity.this)) {
					processMyInfoServiceRequest();
				} else {
					processErrorMessage("9500");
				}
			}
		}
	};
	
	/**
	 * Fills the accident address from a lookup reply; the state is expected in its full-name form.
	 */
	private void updateAccidentLocationAddress(String streetAddress, String city,
			String state, String zipCode) {
		
		accidentLocationAddressEditText.setText(streetAddress);
		accidentLocationCityEditText.setText(city);
		accidentLocationStateTextView.setText(state);
		accidentLocationZipEditText.setText(zipCode);
		
		toggleView(SCROLL_VIEW);
		
	}
	
    private void updateContactInfoWithPolicyholderInfo() {
    	// The watcher is detached while writing so the copy is not taken for a user edit that
    	// would uncheck the box.
    	contactFirstName.removeTextChangedListener(contactInfoTextWatcher);
    	contactFirstName.setText(policyholderFirstNameEditText.getText());
    	contactFirstName.addTextChangedListener(contactInfoTextWatcher);
    	
    	contactLastName.removeTextChangedListener(contactInfoTextWatcher);
    	contactLastName.setText(policyholderLastNameEditText.getText());
    	contactLastName.addTextChangedListener(contactInfoTextWatcher);
    	
    	//Best time to call and the phone numbers are not copied
    	//from the policyholder.
    	
    	contactEmail.removeTextChangedListener(contactInfoTextWatcher);
    	contactEmail.setText(policyholderEmailEditText.getText());
    }
    
	
	private void cannotDetermineAddress() {
        toggleView(SCROLL_VIEW);
    	showDialog(ALERT_LOCATION_SERVICES);
	}

	/**
	 * Not logged in leads to the login screen under LOGIN, and onActivityResult then sends both
	 * requests. When logged in, cached non-blank JSON is reused and only missing parts are
	 * requested: customer cached and vehicles missing sends just the vehicle request and shows the
	 * processing pane.
	 */
	private void processMyInfoServiceRequest() {
		LoggedOnUser loggedOnUser = null;
		
		try
		{
			if (((NationwideApplication) getApplication()).isLoggedIn()) 
			{									
				loggedOnUser = ((NationwideApplication) getApplication()).getLou();
			} 
			
			if(loggedOnUser != null) {
				String customerInfoJSONString = loggedOnUser.getCustomerInfoJSON();
				String vehicleInfoJSONString = loggedOnUser.getVehicleInfoJSON();
							
				Log.d("ClaimGeneralInfoActivity", "****** Vehicle Info is ? = " + vehicleInfoJSONString);
				
				boolean customerInfoExists = (customerInfoJSONString != null) && (customerInfoJSONString.trim().length() != 0);
				boolean vehicleInfoExists = (vehicleInfoJSONString != null) && (vehicleInfoJSONString.trim().length() != 0);
			
				boolean doRequest = false;
				
				if (!customerInfoExists) {
					Log.d("ClaimGeneralInfoActivity","Customer Info exists? = " + customerInfoExists);
					doRequest = true;
					requestContactInfo();
				} 
				
				if (!vehicleInfoExists) {
					Log.d("ClaimGeneralInfoActivity", "Vehicle Info exists? = " + vehicleInfoExists);
					doRequest = true;
					requestVehiclesInfo();
				}
				
				if(doRequest) {
					showProcessingView();
				} else {
					// Both parts already cached, so the mapping runs at once without a request.
					processResponse(customerInfoExists, vehicleInfoExists);
				}
			} else {
				Intent nextScreen = new Intent(ClaimGeneralInfoActivity.this, LogInActivity.class);
				startActivityForResult(nextScreen, LOGIN);
			}
		} catch (NullPointerException exception) {
			processErrorMessage("9000");
			exception.printStackTrace();
		}		
	}
	
	@Override
	public String getSelectedTag() {
		return selectedVehicleTag;
	}
	
	@Override
	public void setSelectedTag(String selectedVehicleTag) {
		this.selectedVehicleTag = selectedVehicleTag;
	}
	
	private void requestContactInfo() {
		// The UUID is stored before dispatch so the reply can be matched in autoFillReceiver, even
		// one arriving after a rotation once the UUID is restored.
		mCustomerInfoRequestUUID = UUID.randomUUID().toString();
		
		CustomerInfoServiceRequest customerInfoServiceRequest = new CustomerInfoServiceRequest();

		customerInfoServiceRequest.setRequestUUID(mCustomerInfoRequestUUID);
		customerInfoServiceRequest.setCustomerUri(((NationwideApplication) getApplication()).getLou().getCustomerUri());
		customerInfoServiceRequest.setNationwideProperties(((NationwideApplication) getApplication()).getNationwideProperties());
		customerInfoServiceRequest.setRequestTag(NationwideService.REQUEST_CUSTOMER_INFO_TASK);
		
		((NationwideApplication) getApplication()).getNationwideService().performCustomerInfoServiceRequest(customerInfoServiceRequest);
	}
	
	private void requestVehiclesInfo() {
		// Same pattern as requestContactInfo, except this request is also given the activity as
		// its context.
		mVehiclesRequestUUID = UUID.randomUUID().toString();

		VehiclesServiceRequest vehiclesServiceRequest = new VehiclesServiceRequest();

		vehiclesServiceRequest.setContext(this);
		vehiclesServiceRequest.setRequestUUID(mVehiclesRequestUUID);
		vehiclesServiceRequest.setCustomerUri(((NationwideApplication) getApplication()).getLou().getCustomerUri());
		vehiclesServiceRequest.setNationwideProperties(((NationwideApplication) getApplication()).getNationwideProperties());
		vehiclesServiceRequest.setRequestTag(NationwideService.REQUEST_VEHICLES_INFO_TASK);
		
		((NationwideApplication) getApplication()).getNationwideService().performVehiclesServiceRequest(vehiclesServiceRequest);
		
	}
	
	private void processErrorMessage(String errorCode) {
		// Code 9000 opens the login screen with the session flag and clears both cached replies,
		// so after login both are fetched again; 9500 shows the network error pane; any other code
		// shows the not-available pane.
		if ( "9000".equalsIgnoreCase(errorCode) ) {
			//display the login activity, and after successful login
			//display the processing view again until the data is processed
			
			Intent nextScreen = new Intent(ClaimGeneralInfoActivity.this, LogInActivity.class);
			nextScreen.putExtra("SessionTimeout", true);
			startActivityForResult(nextScreen, LOGIN);
			Log.d("ClaimGeneralInfoActivity", "Session Time Out");
			
            //Clear the cached JSON
			try
			{
				((NationwideApplication) getApplication()).getLou().setCustomerInfoJSON(null);
				((NationwideApplication) getApplication()).getLou().setVehicleInfoJSON(null);
			} 
            catch (NullPointerException exception) 
            {
				exception.printStackTrace();
			}
			
		}
		else if("9500".equalsIgnoreCase(errorCode))
		{
			//Show the error view with network unavailable message
			setErrorMessage(NETWORK_ERROR_TYPE);
			toggleView(ERROR_VIEW);
			
			Log.d("ClaimGeneralInfoActivity", "Network Connection Failure");
			
		}
		else
		{
			//Show the error view with service unavailable message
			setErrorMessage(NOT_AVAILABLE_TYPE);
			toggleView(ERROR_VIEW);
			
			Log.d("ClaimGeneralInfoActivity", "9999 - Service Unavailable");
		}		
		
	}
	
	private void setErrorMessage(int errorType) {
		TextView description;
		TextView action;
		// mErrorType is stored so onResume can rebuild the same text after rotation; a type
		// matching neither case leaves the previous text in place.
		if(mErrorView != null) {
		
			description = (TextView) mErrorView.findViewById(R.id.error_description);
			action = (TextView) mErrorView.findViewById(R.id.error_user_action);
			
			mErrorType = errorType;
			
			switch(errorType) {
				case NETWORK_ERROR_TYPE :
						description.setText(getString(R.string.error_network_connection_description));
						action.setText(getString(R.string.error_network_connection_user_action));
					break;
				case NOT_AVAILABLE_TYPE :
						description.setText(getString(R.string.error_info_not_available_description));
						action.setText(getString(R.string.error_info_not_available_user_action));
					break;
			}
		}
	}
	
	private void mapCustomerInfo() throws NullPointerException {
		// An error reply is routed by its code and dropped from the cache so the next fill fetches
		// it again.
		if(!isJSONDataValid(((NationwideApplication) getApplication()).getLou().getCustomerInfoJSON())) {
			processErrorJSON(((NationwideApplication) getApplication()).getLou().getCustomerInfoJSON());
			((NationwideApplication) getApplication()).getLou().setCustomerInfoJSON(null);
		}
		else
		{
			Customer customer = processCustomerInformation(((NationwideApplication) getApplication()).getLou().getCustomerInfoJSON());
			
			if (customer != null) {
				// Only non-blank values are copied, so a missing name or email keeps what
				// mProfileInfo held before.
				if( customer.getFirstName() != null && customer.getFirstName().trim().length() > 0 ) {
					mProfileInfo.setFirstName(customer.getFirstName());
				}
				
				if( customer.getLastName() != null && customer.getLastName().trim().length() > 0 ) {
					mProfileInfo.setLastName(customer.getLastName());
				}
				
				List<NWAddress> addresses = customer.getAddresses();
				if (addresses != null && addresses.size() > 0 ) {
					NWAddress address = addresses.get(0);
					
					// The first address is used only when street, city, state and zip are all
					// non-blank; the state is lowercased before StateHelper expands it to the full
					// name.
					if(	address.getAddressLine1() != null && address.getAddressLine1().trim().length() > 0 &&
							address.getCity() != null && address.getCity().trim().length() > 0 && 
							address.getState() != null && address.getState().trim().length() > 0 &&
							address.getZipCode() != null && address.getZipCode().trim().length() > 0 ) {
						
						mProfileInfo.setAddress(address.getAddressLine1());
						mProfileInfo.setCity(address.getCity());
						if(address.getState() != null) {
							mProfileInfo.setState(StateHelper.getStateFullName(this,address.getState().toLowerCase()));
						}
						mProfileInfo.setZip(address.getZipCode());
					}
				}
				
				
				List<Electronic> emails = customer.getElectronic();
				if (emails != null && emails.size() > 0) {
					Electronic email = emails.get(0);
					if( email != null && email.getContactString() != null && email.getContactString().trim().length() > 0 ) {
						mProfileInfo.setEmail(email.getContactString());
					}
				}
				
				List<Phone> phones = customer.getPhones();
				if(phones != null) {
					for ( Phone phone : phones ) {
						
						if( phone != null && phone.getType() != null && phone.getType().trim().length() > 0 &&
								phone.getContactString() != null && phone.getContactString().trim().length() > 0) {
							
							// Phones are sorted by substring of their lowercased type, home first:
							// "Business Line" goes to work, "Cell" to mobile, a type matching none
							// is skipped, and a later phone of the same kind overwrites an earlier
							// one.
							if(phone.getType().toLowerCase().indexOf("home") != -1) {
								mProfileInfo.setHomePhoneNumber(phone.getContactString());
							} else 	if( phone.getType().toLowerCase().indexOf("work") != -1 || phone.getType().toLowerCase().indexOf("business") != -1) {
								mProfileInfo.setWorkPhoneNumber(phone.getContactString());
							} else	if( phone.getType().toLowerCase().indexOf("mobile") != -1 || phone.getType().toLowerCase().indexOf("cell") != -1) {
								mProfileInfo.setMobilePhoneNumber(phone.getContactString());
							}
						}
					}
				}
		    }
		}
	}
		
	
	private void mapVehiclesInfo() {
		// A reply of exactly "[]" ignoring case means no vehicles, and the claim's vehicle rows
		// are left as they are.
		if(!((NationwideApplication) getApplication()).getLou().getVehicleInfoJSON().equalsIgnoreCase("[]")) {
			if(!isJSONDataValid(((NationwideApplication) getApplication()).getLou().getVehicleInfoJSON())) {
				processErrorJSON(((NationwideApplication) getApplication()).getLou().getVehicleInfoJSON());		
				((NationwideApplication) getApplication()).getLou().setVehicleInfoJSON(null);
			}
			else
			{	
				List<com.zaldarix.mobile.android.nwmobile.model.Vehicle> vehicles = processVehicleInformation(((NationwideApplication) getApplication()).getLou().getVehicleInfoJSON());
				
				//Make sure this is a fresh set of data.  If we have found some data
				//in the database with the same vin number, remove that from the current list
				//and replace it with the new list from the services.
				if(vehicles != null && vehicles.size() > 0) {
					List<String> vins = new ArrayList<String>();
					List<MyVehicle> myVehicles = mProfileInfo.getMyVehicles();
					
					if (vehicles != null) {
						for(com.zaldarix.mobile.android.nwmobile.model.Vehicle vehicle : vehicles) {
							vins.add(vehicle.getVin());
						}
					}
					
					if(myVehicles != null) {
						// Every current vehicle row of the claim is deleted, and list entries
						// whose VIN is in the service reply are dropped; the loop runs backwards
						// so removals do not shift entries not yet visited.
						for(int i=myVehicles.size()-1; i>=0; i--) {
							MyVehicle tempVehicle = myVehicles.get(i);
							String tempString = tempVehicle.getVin();
							
							mVehicleDbAdapter.deleteVehicle(Long.parseLong(tempVehicle.getUniqueIdentifier()));
							
							if(vins.contains(tempString)) {
								MyVehicle temp = myVehicles.get(i);
								myVehicles.remove(temp);
							}
						}
					} else {
						mProfileInfo.setMyVehicles(new ArrayList<MyVehicle>());
					}
					
					if (vehicles != null) {						
						for(com.zaldarix.mobile.android.nwmobile.model.Vehicle vehicle : vehicles) {
							MyVehicle temp = map(vehicle);
							
							// Each service vehicle is inserted as a new row under the claim; a row
							// id of 0 or less is treated as a failed insert, logged and reported
							// in a toast.
							long id = mVehicleDbAdapter.createVehicle(temp.getNickname(), temp.getYear(), temp.getMake(), temp.getModel(), 
									temp.getPolicyNumber(), temp.getVin(), temp.getLicensePlateNumber(), mClaimId);
							if(id > 0) {
								temp.setUniqueIdentifier(id + "");
							} else {
								Log.e("ClaimGeneralInfoActivity", "Error adding vehicle from service into DB. This row is not displayed in vehicle list : " + temp.toString());
								Toast.makeText(this, "Error adding vehicle from service. Please see log for more details.", Toast.LENGTH_SHORT).show();
							}							
						}
					}
					
					
					// Local vehicles whose VIN the service did not return are re-inserted and get
					// new row ids. Local VINs A and B with service VINs A and C end as three rows:
					// A and C from the service, B from the list.
					for(MyVehicle myVehicle : mProfileInfo.getMyVehicles()) {
						mVehicleDbAdapter.createVehicle(myVehicle.getNickname(), myVehicle.getYear(), myVehicle.getMake(), myVehicle.getModel(), 
								myVehicle.getPolicyNumber(), myVehicle.getVin(), myVehicle.getLicensePlateNumber(), mClaimId);
					}
					
				}
			}
		}
	}
	
	private void populateVehicleScreen() {
    	// A fresh claim cursor is needed because populateVehicleSection reads the stored vehicle
    	// choice from it.
    	mClaim = mClaimDbAdapter.fetchClaim(mClaimId);
    	populateVehicleSection(mClaim);
    	mClaim.close();
	}	
	
	private boolean isJSONDataValid(String jsonData) {
		try {
			// A string that makes the error check throw is treated as invalid, like an error
			// reply.
			if(!JSONHelper.isErrorJSON(jsonData)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void processErrorJSON(String errorJSON) {
		JSONError error;
		try {
			// An error reply is turned into its code and routed through processErrorMessage; one
			// that cannot be parsed goes down the 9999 path to the not-available pane.
			error = JSONHelper.parseErrorJSON(errorJSON);
			processErrorMessage(error.getErrorCode());
		} catch (JSONException e) {
			e.printStackTrace();
			processErrorMessage("9999");
		}
	}
	
	private Customer processCustomerInformation(String jsonString)
	{
		Customer customer= null;

		try{
			// A parse failure shows the not-available pane and returns null, which mapCustomerInfo
			// checks before use.
			customer = JSONHelper.parseCustomerInfo(jsonString);
		}
		catch(Exception exception)
		{
			processErrorMessage("9999");
			customer = null;
		}

		return customer;
	}
	
	private List<com.zaldarix.mobile.android.nwmobile.model.Vehicle> processVehicleInformation(String jsonString)
	{
		List<com.zaldarix.mobile.android.nwmobile.model.Vehicle> vehicles = null;
		
		try{
			// A parse failure shows the not-available pane and returns null, which mapVehiclesInfo
			// checks before merging.
			vehicles = JSONHelper.parseVehiclesInfo(jsonString);	
		}
		catch(Exception exception)
		{
			processErrorMessage("9999");
			vehicles = null;
		}
			
		return vehicles;
	}
	
	private void populateCustomerFields() {
		/* Policyholder Information */
        policyholderFirstNameEditText.setText(mProfileInfo.getFirstName());
        policyholderLastNameEditText.setText(mProfileInfo.getLastName());
        policyholderAddressEditText.setText(mProfileInfo.getAddress()); 
        policyholderCityEditText.setText(mProfileInfo.getCity()); 
        policyholderZipEditText.setText(mProfileInfo.getZip());
        policyholderStateTextView.setText(mProfileInfo.getState());
        policyholderEmailEditText.setText(mProfileInfo.getEmail());
		
        contactFirstName.setText(mProfileInfo.getFirstName());
        contactLastName.setText(mProfileInfo.getLastName());
		// Primary phone preference is mobile, then work, then home, with the alternate taken from
		// the next kinds down: no mobile but work and home present makes work primary labelled
		// "Work" and home the alternate. saveClaimData turns these labels into codes through
		// PhoneTypeHelper.
		if(mProfileInfo.getMobilePhoneNumber() != null && mProfileInfo.getMobilePhoneNumber().trim().length() > 0) {
			contactPhoneNumber.setText(mProfileInfo.getMobilePhoneNumber());			
			contactPhoneToCallTextView.setText("Mobile");
			
			if( mProfileInfo.getWorkPhoneNumber() != null && mProfileInfo.getWorkPhoneNumber().trim().length() > 0 ) {
				contactAlternatePhoneNumber.setText(mProfileInfo.getWorkPhoneNumber());
			} else {
				if( mProfileInfo.getHomePhoneNumber() != null && mProfileInfo.getHomePhoneNumber().trim().length() > 0 ) {
					contactAlternatePhoneNumber.setText(mProfileInfo.getHomePhoneNumber());
				} else {
					contactAlternatePhoneNumber.setText("");
				}
			}
		} else if( mProfileInfo.getWorkPhoneNumber() != null && mProfileInfo.getWorkPhoneNumber().trim().length() > 0 ) {
			contactPhoneNumber.setText(mProfileInfo.getWorkPhoneNumber());
			contactPhoneToCallTextView.setText("Work");
			
			if( mProfileInfo.getHomePhoneNumber() != null && mProfileInfo.getHomePhoneNumber().trim().length() > 0 ) {
				contactAlternatePhoneNumber.setText(mProfileInfo.getHomePhoneNumber());
			} else {
				contactAlternatePhoneNumber.setText("");
			}
		} else if( mProfileInfo.getHomePhoneNumber() != null && mProfileInfo.getHomePhoneNumber().trim().length() > 0 ) {
			contactPhoneNumber.setText(mProfileInfo.getHomePhoneNumber());
			contactPhoneToCallTextView.setText("Home");
			contactAlternatePhoneNumber.setText("");
		} else {
			contactPhoneNumber.setText("");
			contactPhoneToCallTextView.setText("");
			contactAlternatePhoneNumber.setText("");
		}
	}
	
	private MyVehicle map(com.zaldarix.mobile.android.nwmobile.model.Vehicle vehicle) {
		// Copies VIN, policy number taken from the related account number, plate, make, model and
		// year; the nickname is left unset, and getVehicleType must not return null.
		MyVehicle myVehicle = new MyVehicle();
		
		myVehicle.setVin(vehicle.getVin());
		myVehicle.setPolicyNumber(vehicle.getRelatedAccountNumber());
		myVehicle.setLicensePlateNumber(vehicle.getPlateNumber());
		myVehicle.setMake(vehicle.getVehicleType().getMake());
		myVehicle.setModel(vehicle.getVehicleType().getModel());
		myVehicle.setYear(vehicle.getVehicleType().getYear());
		
		return myVehicle;
	}
}
