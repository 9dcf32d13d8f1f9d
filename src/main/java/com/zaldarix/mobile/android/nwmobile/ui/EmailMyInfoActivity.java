/*
 * Lets the user pick contact fields and one vehicle to put into an e-mail, then opens a mail
 * composer with that text. The update button either maps cached service JSON or starts two
 * background lookups that share one request UUID. The broadcast receiver, registered between
 * onResume and onPause, caches each reply and calls mapToMyInfo, which fills MyInfo only once both
 * replies are present and then shows the info view. toggleView switches among four stacked views
 * and records the current one, which onRetainNonConfigurationInstance and onSaveInstanceState hand
 * to the next instance. Vehicles are added, edited and removed in MyInfo's list, keyed by
 * generated identifiers.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.Customer;
import com.zaldarix.mobile.android.nwmobile.model.Electronic;
import com.zaldarix.mobile.android.nwmobile.model.JSONError;
import com.zaldarix.mobile.android.nwmobile.model.MyInfo;
import com.zaldarix.mobile.android.nwmobile.model.MyVehicle;
import com.zaldarix.mobile.android.nwmobile.model.NWAddress;
import com.zaldarix.mobile.android.nwmobile.model.Phone;
import com.zaldarix.mobile.android.nwmobile.model.Vehicle;
import com.zaldarix.mobile.android.nwmobile.service.CustomerInfoLookupHelper;
import com.zaldarix.mobile.android.nwmobile.service.CustomerInfoServiceRequest;
import com.zaldarix.mobile.android.nwmobile.service.NationwideService;
import com.zaldarix.mobile.android.nwmobile.service.VehiclesLookupHelper;
import com.zaldarix.mobile.android.nwmobile.service.VehiclesServiceRequest;
import com.zaldarix.mobile.android.nwmobile.utils.ActivityForSelectedRadioItem;
import com.zaldarix.mobile.android.nwmobile.utils.CustomPhoneNumberFormattingTextWatcher;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;
import com.zaldarix.mobile.android.nwmobile.utils.RadioButtonManager;
import com.zaldarix.mobile.android.nwmobile.utils.SystemServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * Passed to radioButtonManager as the ActivityForSelectedRadioItem for each vehicle row.
 * getSelectedTag and setSelectedTag read and write selectedVehicleToEmailTag, the unique
 * identifier of the vehicle chosen for the e-mail.
 */
public class EmailMyInfoActivity extends NWActivity implements ActivityForSelectedRadioItem {

	// Activity static data
	static final int ALERT_CANCEL = 0;
	/**
	 * Dialog ids for showDialog and onCreateDialog. ALERT_CANCEL asks before leaving unsaved
	 * vehicle edits, and ALERT_REMOVE confirms removing the vehicle being edited.
	 */
	static final int ALERT_REMOVE = 1;
	/**
	 * Keys into the HashMap built by onRetainNonConfigurationInstance and read back in onCreate. A
	 * key renamed on one side only makes onCreate read null, and the Integer and Boolean entries
	 * are unboxed there, so a missing one throws.
	 */
	private static final String CURRENT_VIEW_KEY = "CURRENT_VIEW_KEY";
	private static final String DIRTY_TEXT = "DIRTY_TEXT";
	private static final String ERROR_TYPE_KEY = "ERROR_TYPE_KEY";
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult: GET_STATE comes
	 * back from the state picker, LOGIN from the login screen.
	 */
	private static final int GET_STATE = 0;
	private static final String IS_NEW_VEHICLE = "IS_NEW_VEHICLE";
	private static final int LOGIN = 1;
	private static final String MY_INFO_TYPE_KEY = "INFO_TYPE_KEY";
	/**
	 * Error types accepted by setErrorMessage and kept in mErrorType, so a recreated activity can
	 * show the same error text again.
	 */
	private static final int NETWORK_ERROR_TYPE = 0;
	private static final int NOT_AVAILABLE_TYPE = 1;
	private static final String REQUEST_UUID = "REQUEST_UUID";
	private static final String SELECTED_CB_LIST_KEY = "SELECTED_CB_LIST_KEY";
	private static final String SELECTED_VEHICLE_TAG = "SELECTED_VEHICLE_TAG";
	// TAGS - shared by each field and its check box; the checked ones are kept as Integers in mCheckedBoxes.
	private static final Integer FIRST_NAME_TAG = 90001;
	/**
	 * The values only need to be distinct Integers. They are compared by value in the HashSet, so
	 * a duplicate would tie two fields to one check box state.
	 */
	private static final Integer LAST_NAME_TAG = 90002;
	private static final Integer HOME_PHONE_TAG = 90003;
	private static final Integer WORK_PHONE_TAG = 90004;
	private static final Integer MOBILE_PHONE_TAG = 90005;
	private static final Integer EMAIL_TAG = 90006;
	private static final Integer ADDRESS_LINE_TAG = 90007;
	private static final Integer CITY_TAG = 90008;
	private static final Integer STATE_TAG = 90009;
	private static final Integer ZIP_TAG = 90010;
	private static final Integer INSURER_TAG = 90011;
	/**
	 * Maps a lower-case state abbreviation to the full state name, filled in onCreate from two
	 * parallel string arrays. It is static, so every instance shares it and refills the same keys.
	 * mapToMyInfo uses it to turn a service address state into the name stored in MyInfo.
	 */
	private static Hashtable<String, String> mStateLookupHash = new Hashtable<String, String>();
	
	// Current Error Code mapping for User Message
	private int mErrorType;

	// State Data Containers
	private MyInfo mMyInfo;

	// Current State View
	private final int PROCESSING_VIEW = 0;
	/**
	 * Values for toggleView and CURRENT_VIEW; PROCESSING_VIEW is the spinner shown while the two
	 * lookups run.
	 */
	private final int ERROR_VIEW = 1;
	private final int VEHICLE_VIEW = 2;
	private final int MY_INFO_VIEW = 3;
	
	// View Components
	private View errorView;
	/**
	 * Frame holding the four state views; toggleView hides all four and brings the chosen one to
	 * the front.
	 */
	private ViewGroup parentView;
	private View processingView;
	private View myInfoView;
	/**
	 * Unique identifier of the vehicle whose details go into the e-mail, or null when none is
	 * chosen. populateVehicleList checks the matching radio button from it.
	 */
	private String selectedVehicleToEmailTag;
	private ScrollView vehicleView;
	/**
	 * Last view passed to toggleView. It starts at MY_INFO_VIEW, which is also what a recreated
	 * activity shows when the saved view was PROCESSING_VIEW.
	 */
	private int CURRENT_VIEW = MY_INFO_VIEW;
	private TextView mTitle;
	
	/**
	 * Identifies the latest pair of lookups started by processMyInfoServiceRequest. The receiver
	 * drops any broadcast whose RequestUUID differs, so replies to an earlier request are ignored.
	 */
	private String mRequestUUID = null;
	
	private Thread mCustomerInfoRequestThread = null;
	private Thread mVehicleInfoRequestThread = null;
	
	/**
	 * Set by textWatcher whenever a vehicle field changes, and cleared after the editor is filled.
	 * When it is set in VEHICLE_VIEW, onKeyDown asks before discarding.
	 */
	private boolean mDirty = false;
	
	// Current Vehicle Editing Data
	protected boolean mIsNewVehicle = false;
	/**
	 * Unique identifier of the vehicle open in the editor. It is set by selectVehicleListener or
	 * addNewVehicle, cleared after a removal, and read by saveState and populateVehicleFields.
	 */
	protected String mCurrentVehicleId = null;

	// Page Customer Info Views
	private EditText mFirstName = null;
	private CheckBox mFirstNameCB = null;
	
	private EditText mLastName = null;
	private CheckBox mLastNameCB = null;
	
	private EditText mHomePhone = null;
	private CheckBox mHomePhoneCB = null;
	
	private EditText mWorkPhone = null;
	private CheckBox mWorkPhoneCB = null;
	
	private EditText mMobilePhone = null;
	private CheckBox mMobilePhoneCB = null;
	
	private EditText mEmail = null;
	private CheckBox mEmailCB = null;
	
	private EditText mAddressLine = null;
	private CheckBox mAddressLineCB = null;
	
	private EditText mCity = null;
	private CheckBox mCityCB = null;
	
	private TextView mState = null;
	private CheckBox mStateCB = null;
	
	private EditText mZip = null;
	private CheckBox mZipCB = null;
	
	private EditText mInsurer = null;
	private CheckBox mInsurerCB = null;
	
	// Check Box Data Containers
	private HashSet<Integer> mCheckedBoxes =  null;

	// Page Information Views
	private EditText mNickname = null;
	/**
	 * Year, make and model must all be non-blank for the Add or Save button to be enabled; see
	 * enableOrDisableAddButton.
	 */
	private EditText mYear = null;
	private EditText mMake = null;
	private EditText mModel = null;
	private EditText mPolicyNumber = null;
	private EditText mVin = null;
	private ImageView mVinInfo = null;
	private EditText mPlateNumber = null;
	
	// Addtional Containers Holders
	private LinearLayout mVehiclePlaceholder;
	/**
	 * Holds the button bar inflated by populateVehicleButtonBar: either Add alone, or Remove with
	 * Save, depending on mIsNewVehicle.
	 */
	private LinearLayout mVehicleButtonPlaceholder;
	/**
	 * Groups the radio buttons of the vehicle rows. populateVehicleList unregisters and
	 * re-registers them each time it rebuilds the list.
	 */
	private RadioButtonManager radioButtonManager;
	
	private Button mUpdateMyInfoButton;
	/**
	 * Set only when the Add bar is inflated; enableOrDisableAddButton skips it while it is null.
	 */
	private Button addButton = null;
	/**
	 * Assigned when the Remove/Save bar is built. enableOrDisableAddButton looks the save button
	 * up in parentView instead of reading this field.
	 */
	private Button saveButton = null;
	
	/**
	 * A new manager per instance means the checked vehicle survives a configuration change only
	 * through SELECTED_VEHICLE_TAG in the retained HashMap.
	 */
	public EmailMyInfoActivity() {
		radioButtonManager = new RadioButtonManager();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView and its layout set
		// after it. mTitle below lives in that title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.my_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);

		mTitle = (TextView) findViewById(R.id.title);
		
		findViewById(R.id.my_info_email_button).setOnClickListener(emailMyInfoListener);
		
		// Pairs the two arrays by index, so they must be in the same order and the abbreviation
		// array at least as long as the names array. For example, abbreviation "XY" at index 5
		// maps key "xy" to the name at index 5.
		String[] fullStateNames = getResources().getStringArray(R.array.state_names);
		String[] stateAbbreviations = getResources().getStringArray(R.array.state_abbreviations);
		for ( int i = 0 ; i < fullStateNames.length ; i++)  {
			mStateLookupHash.put(stateAbbreviations[i].toLowerCase(), fullStateNames[i]);
		}
		
		// Get all of the view components into local variables
		parentView = (ViewGroup) findViewById(R.id.my_info_root);
		processingView = parentView.findViewById(R.id.my_info_processing_view);
		errorView = parentView.findViewById(R.id.my_info_error_view);
		myInfoView = parentView.findViewById(R.id.my_info_view);
		vehicleView = (ScrollView) parentView.findViewById(R.id.my_info_vehicle_view);

		mVehiclePlaceholder = (LinearLayout) findViewById(R.id.vehicle_placeholder);

		((TextView) findViewById(R.id.progress_description)).setText("Loading information.");
		((TextView) findViewById(R.id.progress_user_action)).setText("Please wait.");

		mUpdateMyInfoButton = (Button) findViewById(R.id.my_info_fill_profile_button);
		mUpdateMyInfoButton.setOnClickListener(mUpdateMyInfoButtonListener);
		
		// Each field and its check box get the same tag, so the set of checked tags can be tested
		// with either view. Every check box reports to checkChangedChangeListener.
		mFirstName = (EditText) findViewById(R.id.my_info_firstname);
		mFirstNameCB = (CheckBox) findViewById(R.id.my_info_firstname_cb);
		mFirstNameCB.setOnCheckedChangeListener(checkChangedChangeListener);
		mFirstName.setTag(FIRST_NAME_TAG);
		mFirstNameCB.setTag(FIRST_NAME_TAG);
		
		mLastName = (EditText) findViewById(R.id.my_info_lastname);
		mLastNameCB = (CheckBox) findViewById(R.id.my_info_lastname_cb);
		mLastNameCB.setOnCheckedChangeListener(checkChangedChangeListener);
		mLastName.setTag(LAST_NAME_TAG);
		mLastNameCB.setTag(LAST_NAME_TAG);
		
		mHomePhone = (EditText) findViewById(R.id.my_info_home_phone);
		mHomePhoneCB = (CheckBox) findViewById(R.id.my_info_home_phone_cb);
		mHomePhoneCB.setOnCheckedChangeListener(checkChangedChangeListener);
		mHomePhone.setTag(HOME_PHONE_TAG);
		mHomePhoneCB.setTag(HOME_PHONE_TAG);
		
		mWorkPhone = (EditText) findViewById(R.id.my_info_work_phone);
		mWorkPhoneCB = (CheckBox) findViewById(R.id.my_info_work_phone_cb);
		mWorkPhoneCB.setOnCheckedChangeListener(checkChangedChangeListener);
		mWorkPhone.setTag(WORK_PHONE_TAG);
		mWorkPhoneCB.setTag(WORK_PHONE_TAG);
		
		mMobilePhone = (EditText) findViewById(R.id.my_info_mobile_phone);
		mMobilePhoneCB = (CheckBox) findViewById(R.id.my_info_mobile_phone_cb);
		mMobilePhoneCB.setOnCheckedChangeListener(checkChangedChangeListener);
		mMobilePhone.setTag(MOBILE_PHONE_TAG);
		mMobilePhoneCB.setTag(MOBILE_PHONE_TAG);
		
		mEmail = (EditText) findViewById(R.id.my_info_email);
		mEmailCB = (CheckBox) findViewById(R.id.my_info_email_cb);
		mEmailCB.setOnCheckedChangeListener(checkChangedChangeListener);
		mEmail.setTag(EMAIL_TAG);
		mEmailCB.setTag(EMAIL_TAG);
		
		mAddressLine = (EditText) findViewById(R.id.my_info_streetaddress);
		mAddressLineCB = (CheckBox) findViewById(R.id.my_info_streetaddress_cb);
		mAddressLineCB.setOnCheckedChangeListener(checkChangedChangeListener);
		mAddressLine.setTag(ADDRESS_LINE_TAG);
		mAddressLineCB.setTag(ADDRESS_LINE_TAG);
		
		mCity = (EditText) findViewById(R.id.my_info_city);
		mCityCB = (CheckBox) findViewById(R.id.my_info_city_cb);
		mCityCB.setOnCheckedChangeListener(checkChangedChangeListener);
		mCity.setTag(CITY_TAG);
		mCityCB.setTag(CITY_TAG);
		
		// The state is not typed: tapping the row opens the picker through selectStateListener,
		// and the result comes back in onActivityResult.
		LinearLayout stateClickableSection = (LinearLayout) findViewById(R.id.my_info_state_section);
		mState = (TextView) findViewById(R.id.my_info_state_description);
		stateClickableSection.setOnClickListener(selectStateListener);
		mStateCB = (CheckBox) findViewById(R.id.my_info_state_cb);
		mStateCB.setOnCheckedChangeListener(checkChangedChangeListener);
		mState.setTag(STATE_TAG);
		mStateCB.setTag(STATE_TAG);
		
		mZip = (EditText) findViewById(R.id.my_info_zip);
        mZipCB = (CheckBox) findViewById(R.id.my_info_zip_cb);
        mZipCB.setOnCheckedChangeListener(checkChangedChangeListener);
        mZip.setTag(ZIP_TAG);
        mZipCB.setTag(ZIP_TAG);
        
        mInsurer = (EditText) findViewById(R.id.my_info_insurance_company);
        mInsurerCB = (CheckBox) findViewById(R.id.my_info_insurer_cb);
        mInsurerCB.setOnCheckedChangeListener(checkChangedChangeListener);
        mInsurer.setTag(INSURER_TAG);
        mInsurerCB.setTag(INSURER_TAG);
		
		mHomePhone.addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher());
		mMobilePhone.addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher());
		mWorkPhone.addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher());
		
		// Add Vehicle Links
		LinearLayout addVehiclesClickableSection = (LinearLayout) findViewById(R.id.my_info_add_vehicle);
		// Opens an empty vehicle editor in add mode.
		addVehiclesClickableSection
		.setOnClickListener(addVehiclesListener);
		
		mVehicleButtonPlaceholder = (LinearLayout) findViewById(R.id.vehicle_button_placeholder);
		
		// Restored saved data if there is any
		Object lastConfig = getLastNonConfigurationInstance();
		// getLastNonConfigurationInstance returns what onRetainNonConfigurationInstance built for
		// the previous instance, so this branch runs after a configuration change. A fresh start
		// instead gets an empty MyInfo with an empty vehicle list.
		if (lastConfig != null && lastConfig instanceof HashMap)
		{
			@SuppressWarnings("unchecked")
			HashMap<String,Object> data = (HashMap<String,Object>) lastConfig;
			
			// Get last saved MyInfo data
			mMyInfo = (MyInfo) data.get(MY_INFO_TYPE_KEY);
			
			mErrorType = (Integer) data.get(ERROR_TYPE_KEY);

			mDirty = (Boolean) data.get(DIRTY_TEXT);
			
			// Keeping the request UUID lets this instance accept replies to lookups that the
			// previous instance started.
			mRequestUUID = (String) data.get(REQUEST_UUID);
			
			setErrorMessage(mErrorType);
			
			// When the lookups were still running, the spinner is not reshown. Their replies can
			// still reach mapToMyInfo through the kept UUID, and it switches to the info view.
			int savedView = (Integer) data.get(CURRENT_VIEW_KEY);
			if(savedView == ERROR_VIEW || savedView == MY_INFO_VIEW || savedView == VEHICLE_VIEW) {
				CURRENT_VIEW = savedView;
			}

			if (CURRENT_VIEW == ERROR_VIEW)
			{
				setErrorMessage(mErrorType);
			}

			// The state label is refilled from the state held in the retained MyInfo.
			mState.setText(mMyInfo.getState());

			Object list = data.get(SELECTED_CB_LIST_KEY);
			
			// The retained set object itself becomes mCheckedBoxes; populateCheckBoxes below then
			// ticks the matching boxes.
			if(list != null && list instanceof HashSet) {
				retreiveCheckedBoxes(list);
			}
			
			mIsNewVehicle = (Boolean) data.get(IS_NEW_VEHICLE);
			selectedVehicleToEmailTag = (String) data.get(SELECTED_VEHICLE_TAG);
			// The rows and the button bar are built in code rather than from the layout, so they
			// are rebuilt here. The bar only matters when the editor is the saved view.
			populateVehicleList();
			if ( CURRENT_VIEW == VEHICLE_VIEW ) {
				populateVehicleButtonBar();
			}
		}
		else
		{
		
			mMyInfo = new MyInfo();
			mMyInfo.setMyVehicles(new ArrayList<MyVehicle>());
			
		}

		// Null here means no set was retained.
		if ( mCheckedBoxes == null ) {
			mCheckedBoxes = new HashSet<Integer>();
		}
		
		Log.d("EmailMyInfoActivity", "onCreate (after getLastNonConfigurationInstance) Check Boxes ids are : " + mCheckedBoxes.toString());
		// Ticking a box here also fires checkChangedChangeListener, which re-adds a tag that is
		// already in the set.
		populateCheckBoxes();
		
		// The editor fields get textWatcher, which marks mDirty and re-checks the Add/Save button
		// on each change.
		mNickname = (EditText) findViewById(R.id.nickname);
		mNickname.addTextChangedListener(textWatcher);
		
		mYear = (EditText) findViewById(R.id.year);
		mYear.addTextChangedListener(textWatcher);
		
		mMake = (EditText) findViewById(R.id.make);
		mMake.addTextChangedListener(textWatcher);
		
		mModel = (EditText) findViewById(R.id.model);
		mModel.addTextChangedListener(textWatcher);
		
		mPolicyNumber = (EditText) findViewById(R.id.policynumber);
		mPolicyNumber.addTextChangedListener(textWatcher);
		
		mVin = (EditText) findViewById(R.id.vin);
		mVin.addTextChangedListener(textWatcher);
		
		mVinInfo = (ImageView) findViewById(R.id.vehicle_vin_info);
		mVinInfo.setOnClickListener(vinInfoListener);
		
		mPlateNumber = (EditText) findViewById(R.id.platenumber);
		mPlateNumber.addTextChangedListener(textWatcher);
		
		Log.d("EmailMyInfoActivity1", "Inside onCreate()  EOM.. mIsNewVehicle =  " + mIsNewVehicle);
		
		// Run once so the button state matches the field text. The buttons stay null until a bar
		// is inflated, which this method tolerates.
		enableOrDisableAddButton();
	}

	@SuppressWarnings("unchecked")
	private void retreiveCheckedBoxes(Object list) {
		 // Stores the retained set itself, so later check box changes modify that same object.
		 mCheckedBoxes = (HashSet<Integer>) list;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registered here and unregistered in onPause, so broadcasts that arrive while the
		// activity is paused are not received.
		registerReceiver(receiver, new IntentFilter(NationwideService.REQUEST_COMPLETE_EVENT));
		
	    // Compound drawables come back as left, top, right and bottom. Only the right one is
	    // swapped: to the unlock icon when logged in, and to the lock icon otherwise.
	    Drawable[] compoundDrawables = mUpdateMyInfoButton.getCompoundDrawables();

		if (((NationwideApplication)getApplication()).isLoggedIn()) {
			mUpdateMyInfoButton.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], getResources().getDrawable(R.drawable.btn_right_unlock), compoundDrawables[3]);
		} else {
			mUpdateMyInfoButton.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], getResources().getDrawable(R.drawable.btn_right_lock), compoundDrawables[3]);
		}
		
		// Shows whichever view is current, which onRestoreInstanceState may have changed after
		// onCreate.
		toggleView(CURRENT_VIEW);
		
		// Only ticks boxes; none are unticked here.
		populateCheckBoxes();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(receiver);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match those read in onRestoreInstanceState.
		outState.putInt("CURRENT_VIEW", CURRENT_VIEW);
		outState.putBoolean("isNewVehicle", mIsNewVehicle);
		outState.putString("currentVehicleId", mCurrentVehicleId);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// This restores the view and the vehicle being edited after the process is recreated,
		// which the retained HashMap does not cover.
		// As in onCreate, a saved PROCESSING_VIEW is not restored.
		if (savedInstanceState.getInt("CURRENT_VIEW") != PROCESSING_VIEW) {
			CURRENT_VIEW = savedInstanceState.getInt("CURRENT_VIEW");
		}
		// onRestoreInstanceState runs after onCreate and before onResume. These values therefore
		// replace what onCreate took from the retained HashMap, and onResume then shows
		// CURRENT_VIEW.
		mIsNewVehicle = savedInstanceState.getBoolean("isNewVehicle");
		mCurrentVehicleId = savedInstanceState.getString("currentVehicleId");
		
		if ( CURRENT_VIEW == VEHICLE_VIEW ) {
			populateVehicleButtonBar();
		}
	}
	
	/**
	 * Hides the soft keyboard using the window token of the tapped view; callers pass the clicked
	 * button or row.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Starts the customer and vehicle lookups on background threads.
	 * @throws NullPointerException 
	 */
	private void processMyInfoServiceRequest() throws NullPointerException {
		
		// The spinner stays up until mapToMyInfo or an error path calls toggleView.
		toggleView(PROCESSING_VIEW);
		
		// Create the request UUID
		mRequestUUID = UUID.randomUUID().toString();
		
		// Start the request threads
		CustomerInfoServiceRequest customerInfoServiceRequest = new CustomerInfoServiceRequest();
		// Both requests carry the same UUID, so the receiver handles only replies tagged with it.
		// A null from getLou() throws here; mUpdateMyInfoButtonListener catches that and takes the
		// 9000 path.
		customerInfoServiceRequest.setContext(EmailMyInfoActivity.this);
		customerInfoServiceRequest.setRequestUUID(mRequestUUID);
		customerInfoServiceRequest.setCustomerUri(((NationwideApplication)getApplication()).getLou().getCustomerUri());
		customerInfoServiceRequest.setNationwideProperties(((NationwideApplication)getApplication()).getNationwideProperties());
		// The request tag tells the receiver which JSON extra to read from the reply.
		customerInfoServiceRequest.setRequestTag(NationwideService.REQUEST_CUSTOMER_INFO_TASK);
		CustomerInfoLookupHelper customerInfoLookupHelper = new CustomerInfoLookupHelper(customerInfoServiceRequest);
		mCustomerInfoRequestThread = new Thread(customerInfoLookupHelper);
		mCustomerInfoRequestThread.start();

		VehiclesServiceRequest vehiclesServiceRequest = new VehiclesServiceRequest();
		vehiclesServiceRequest.setContext(EmailMyInfoActivity.this);
		vehiclesServiceRequest.setRequestUUID(mRequestUUID);
		vehiclesServiceRequest.setCustomerUri(((NationwideApplication)getApplication()).getLou().getCustomerUri());
		vehiclesServiceRequest.setNationwideProperties(((NationwideApplication)getApplication()).getNationwideProperties());
		vehiclesServiceRequest.setRequestTag(NationwideService.REQUEST_VEHICLES_INFO_TASK);
		VehiclesLookupHelper vehiclesLookupHelper = new VehiclesLookupHelper(vehiclesServiceRequest);
		mVehicleInfoRequestThread = new Thread(vehiclesLookupHelper);
		mVehicleInfoRequestThread.start();
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuHelper.onCreateOptionsMenu(this, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("EmailMyInfoActivity", "mDirty: " + (mDirty?"true":"false"));
		// Back with unsaved vehicle edits asks for confirmation. When dirty in any other view,
		// Back falls through to default handling. With nothing dirty, Back from the editor, error
		// or spinner view returns to the info view instead of leaving.
		if ( keyCode == KeyEvent.KEYCODE_BACK && mDirty ) {
			if(CURRENT_VIEW == VEHICLE_VIEW) {
				showDialog(ALERT_CANCEL);
				return true;
			}
		} else if ( keyCode == KeyEvent.KEYCODE_BACK && !mDirty && CURRENT_VIEW != MY_INFO_VIEW ) {
			toggleView(MY_INFO_VIEW);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// GET_STATE ignores a null result intent. LOGIN starts the lookups only if the user is now
		// logged in; otherwise the current view stays.
		switch (requestCode) {

		// Choose State Response
		case ( GET_STATE ):
			Log.d("ProfileInfoActivity", "Case GET_STATE");

			if ( data != null ) {
				updateStateValue(requestCode, resultCode, data);
			}
			break;
		
		case ( LOGIN ):
			if ( ((NationwideApplication)getApplication()).isLoggedIn() ) {
				processMyInfoServiceRequest();
			}
			break;
		
		}
	}
	
	/**
	 * Opens an e-mail composer holding the selected information.
	 */
	Button.OnClickListener emailMyInfoListener = 
		new Button.OnClickListener() {
			public void onClick(View v) {
				// The subject is fixed. The body is built from the checked fields and the selected
				// vehicle at the moment of the tap.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("plain/text");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Accident Information for Your Insurance");
				i.putExtra(android.content.Intent.EXTRA_TEXT, createEmailBody());
				startActivity(i);
			}
		};
		
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Holds everything needed to rebuild the screen after a configuration change, and onCreate
		// reads each key back. The selected vehicle is taken from radioButtonManager rather than
		// from selectedVehicleToEmailTag.
		HashMap<String,Object> data = new HashMap<String,Object>();

		data.put(CURRENT_VIEW_KEY, CURRENT_VIEW);
		data.put(ERROR_TYPE_KEY, mErrorType);
		data.put(MY_INFO_TYPE_KEY, mMyInfo);
		data.put(SELECTED_CB_LIST_KEY,mCheckedBoxes);
		data.put(IS_NEW_VEHICLE, mIsNewVehicle);
		data.put(SELECTED_VEHICLE_TAG, (String)radioButtonManager.getCurrentlyCheckedTag());
		data.put(DIRTY_TEXT,mDirty);
		data.put(REQUEST_UUID, mRequestUUID);
		
		return data;
	};

	/**
	 * Stores the state picked in the option list.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	protected void updateStateValue(int requestCode, int resultCode, Intent data) {
		// Reads the SelectedValue extra, the same key selectStateListener sends as the initial
		// choice. The picked value is stored in both the label and MyInfo.
		String state = data.getExtras().getString("SelectedValue");
		mState.setText(state);
		mMyInfo.setState(state);
	}


	@Override
	protected void toggleView(int view) {
		// Records the view before switching so onRetainNonConfigurationInstance and
		// onSaveInstanceState see it.
		super.toggleView(view);
		CURRENT_VIEW = view;
		hideAllViews();
		
		// The title resets to the info title; only VEHICLE_VIEW replaces it.
		mTitle.setText(R.string.my_info_title);
		
		// Switch the view
		switch (view) {
		case PROCESSING_VIEW:
			processingView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(processingView);
			break;

		case ERROR_VIEW:
			errorView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(errorView);
			break;

		case MY_INFO_VIEW:
			// The vehicle rows are rebuilt on each return here, which is how adds, edits and
			// removals reach the list.
			populateVehicleList();
			myInfoView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(myInfoView);
			break;
		case VEHICLE_VIEW:
			
			Log.d("EmailMyInfoActivity","Going into Vehicle Mode!");
			if ( mIsNewVehicle ) {
				mTitle.setText(R.string.my_info_add_vehicle_title);
			} else {
				mTitle.setText(R.string.my_info_edit_vehicle_title);
			}
			
			// Focus Nickname whenever the vehicle view is shown
			mNickname.requestFocus();
			
			vehicleView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(vehicleView);

			// The button bar may have just been inflated, so its enabled state is set from the
			// current field text.
			enableOrDisableAddButton();
		}
	}

	/**
	 * The four views share parentView, and toggleView makes one of them visible again right after
	 * this.
	 */
	private void hideAllViews() {
		processingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		myInfoView.setVisibility(View.GONE);
		vehicleView.setVisibility(View.GONE);		
	}

	/**
	 * Tests field and check box tags alike, since each pair shares a tag.
	 */
	private void populateCheckBoxes() {
		if( mCheckedBoxes.contains(mFirstNameCB.getTag()) ) {
			mFirstNameCB.setChecked(true);
		}
		if( mCheckedBoxes.contains(mLastNameCB.getTag()) ) {
			mLastNameCB.setChecked(true);
		}
		if( mCheckedBoxes.contains(mHomePhone.getTag()) ) {
			mHomePhoneCB.setChecked(true);
		}
		if( mCheckedBoxes.contains(mWorkPhone.getTag()) ) {
			mWorkPhoneCB.setChecked(true);
		}
		if( mCheckedBoxes.contains(mMobilePhone.getTag()) ) {
			mMobilePhoneCB.setChecked(true);
		}
		if( mCheckedBoxes.contains(mEmail.getTag()) ) {
			mEmailCB.setChecked(true);
		}
		if( mCheckedBoxes.contains(mAddressLine.getTag()) ) {
			mAddressLineCB.setChecked(true);
		}
		if( mCheckedBoxes.contains(mCity.getTag()) ) {
			mCityCB.setChecked(true);
		}
		if( mCheckedBoxes.contains(mState.getTag()) ) {
			mStateCB.setChecked(true);
		}
		if( mCheckedBoxes.contains(mZip.getTag()) ) {
			mZipCB.setChecked(true);
		}
		if( mCheckedBoxes.contains(mInsurer.getTag()) ) {
			mInsurerCB.setChecked(true);
		}
	}
	
	private void populateVehicleButtonBar () {
		
			// Clears the previous bar first, so switching between add and edit never leaves both
			// bars in place.
			mVehicleButtonPlaceholder.removeAllViews();
		
			if ( mIsNewVehicle ) {
				// Inflating with a parent attaches the layout and returns the parent, so
				// findViewById searches the placeholder.
				LinearLayout myInfoVehicleRow = (LinearLayout) getLayoutInflater().inflate(R.layout.buttonbar_add, mVehicleButtonPlaceholder);
				addButton = (Button) myInfoVehicleRow.findViewById(R.id.buttonbar_button_add);
				addButton.setTag(("Add"));
				addButton.setOnClickListener(addNewVehicleListener);
			} else {
				LinearLayout myInfoVehicleRow = (LinearLayout) getLayoutInflater().inflate(R.layout.buttonbar_removesave, mVehicleButtonPlaceholder);
				Button removeButton = (Button) myInfoVehicleRow.findViewById(R.id.buttonbar_button_remove);
				saveButton = (Button) myInfoVehicleRow.findViewById(R.id.buttonbar_button_save);
				
				saveButton.setTag(("Save"));
				removeButton.setTag(("Remove"));
				removeButton.setText(R.string.my_info_remove_vehicle);
				
				removeButton.setOnClickListener(removeVehicleListener);
				saveButton.setOnClickListener(saveVehicleListener);
			}
	}
	
	/**
	 * Rebuilds the vehicle rows, each with a radio button for choosing the vehicle to e-mail.
	 */
	private void populateVehicleList() {
		// Falls back to the manager's checked tag, read before the rows are unregistered and
		// removed below.
		if ( selectedVehicleToEmailTag == null ) {
			selectedVehicleToEmailTag = (String) radioButtonManager.getCurrentlyCheckedTag();
		}
		mVehiclePlaceholder.removeAllViews();
		radioButtonManager.unregisterRadioButtons();
		List<MyVehicle> vehicles = mMyInfo.getMyVehicles();
		
		String vehicleNickname;
		String make;
		String model;
		String makeAndModel = null;
		int i = 0;

		for (MyVehicle vehicle : vehicles) {
			vehicleNickname =  vehicle.getNickname();
			
			i++;
			
			// An unnamed vehicle is labeled by its 1-based position: the third vehicle in the list
			// with an empty nickname shows as "Vehicle 3".
			if (vehicleNickname.equals("")) {
				 vehicleNickname = "Vehicle " + i;
			}
			
			make = vehicle.getMake();
			model = vehicle.getModel();
			
			// An empty make shows only the model: make "" with model "Z" gives "Z".
			if (make.equals("")) {
				makeAndModel = model;
			} else {
				makeAndModel = make + " " + model;
			}
			
			// Inflated without a parent and appended to the placeholder at the end of the loop.
			LinearLayout vehicleRow = (LinearLayout) getLayoutInflater().inflate(R.layout.my_info_vehicle_row, null);
			
			// Vehicle Row
			LinearLayout vehicleRowContent = (LinearLayout) vehicleRow.findViewById(R.id.my_info_vehicle_row_data);
			vehicleRowContent.setOnClickListener(selectVehicleListener);
			
			TextView vehicleNicknameTextView = (TextView) vehicleRow.findViewById(R.id.my_info_vehicle_row_identifier);
			vehicleNicknameTextView.setText(vehicleNickname);
			
			TextView vehicleMakeModelTextView = (TextView) vehicleRow.findViewById(R.id.my_info_vehicle_row_description);
			vehicleMakeModelTextView.setText(makeAndModel);
			
			// Service-mapped vehicles arrive without an identifier, so one is generated here and
			// kept on the MyVehicle. The row tag and the radio tag both use it.
			if ( vehicle.getUniqueIdentifier() == null ) {
				vehicle.setUniqueIdentifier(UUID.randomUUID().toString());
			}
			
			vehicleRowContent.setTag(vehicle.getUniqueIdentifier());
						
			RadioButton radioButton  = (RadioButton) vehicleRow.findViewById(R.id.my_info_vehicle_selection);
			
			if (selectedVehicleToEmailTag!=null && selectedVehicleToEmailTag.equals(vehicle.getUniqueIdentifier())) {
				radioButton.setChecked(true);
			}
			
			// The activity is passed as the ActivityForSelectedRadioItem for this button.
			radioButtonManager.registerRadioButtonWithTag(radioButton,vehicle.getUniqueIdentifier(),this);
			
			mVehiclePlaceholder.addView(vehicleRow);
		}
	}
	
	/**
	 * Looks up the full state name for a state abbreviation.
	 * @param abbreviation
	 * @return the full state name, or null if unknown
	 */
	private String getStateNameFromAbbreviation( String abbreviation ) {
		// Builds a fresh map on each call from the same arrays as mStateLookupHash. An unknown
		// abbreviation returns null.
		HashMap<String,String> hash = new HashMap<String,String>();
		String[] fullStateNames = getResources().getStringArray(R.array.state_names);
		String[] stateAbbreviations = getResources().getStringArray(R.array.state_abbreviations);
		for ( int i = 0 ; i < fullStateNames.length ; i++)  {
			hash.put( stateAbbreviations[i].toLowerCase(), fullStateNames[i]);
		}
		return hash.get( abbreviation.toLowerCase() );
	}
	

	
	/**
	 * Copies the MyInfo data into the customer fields and shows the info view.
	 */
	private void populateCustomerFields() {
		// Only non-empty MyInfo values are written, so text already in a field stays when the
		// service has nothing for it.
		if (mMyInfo.getFirstName() != null && mMyInfo.getFirstName().length() > 0) {
			mFirstName.setText(mMyInfo.getFirstName());
		}

		if (mMyInfo.getLastName() != null && mMyInfo.getLastName().length() > 0) {
			mLastName.setText(mMyInfo.getLastName());
		}

		if (mMyInfo.getAddress() != null && mMyInfo.getAddress().length() > 0) {
			mAddressLine.setText(mMyInfo.getAddress());
		}

        if (mMyInfo.getCity() != null && mMyInfo.getCity().length() > 0) {
        	mCity.setText(mMyInfo.getCity());
        }
        
        if (mMyInfo.getZip() != null && mMyInfo.getZip().length() > 0) {
        	mZip.setText(mMyInfo.getZip());
        }
        
        if (mMyInfo.getHomePhoneNumber() != null && mMyInfo.getHomePhoneNumber().length() > 0) {
        	mHomePhone.setText(mMyInfo.getHomePhoneNumber());
        }
        
        if (mMyInfo.getWorkPhoneNumber() != null && mMyInfo.getWorkPhoneNumber().length() > 0) {
        	mWorkPhone.setText(mMyInfo.getWorkPhoneNumber());
        }
        
        if (mMyInfo.getMobilePhoneNumber() != null && mMyInfo.getMobilePhoneNumber().length() > 0) {
        	mMobilePhone.setText(mMyInfo.getMobilePhoneNumber());
        }
        
        if (mMyInfo.getEmail() != null && mMyInfo.getEmail().length() > 0) {
        	mEmail.setText(mMyInfo.getEmail());
        }


        if (mMyInfo.getState() != null && mMyInfo.getState().length() > 0) {
        	// A two-character state is treated as an abbreviation and expanded; anything longer is
        	// shown as it is.
        	if ( mMyInfo.getState().length() == 2 ) {
        		mState.setText(getStateNameFromAbbreviation(mMyInfo.getState()));
        	} else {
        		mState.setText(mMyInfo.getState());
        	}
        }
        
        // The insurer gets a default only while empty, so a name the user typed is kept.
        if ( (mInsurer.getText() == null) || ( mInsurer.getText().length() < 1 ) ) {
            mInsurer.setText("Example Mutual");
        }
		
		toggleView(MY_INFO_VIEW);
	}

	/**
	 * Fills the vehicle fields from the vehicle being edited.
	 */
	private void populateVehicleFields () {
		// Nothing changes if the id matches no vehicle.
		MyVehicle vehicle = getVehicle(mCurrentVehicleId);
		if ( vehicle != null ) {
			mNickname.setText(vehicle.getNickname());
			mYear.setText(vehicle.getYear());
			mMake.setText(vehicle.getMake());
			mModel.setText(vehicle.getModel());
			mPolicyNumber.setText(vehicle.getPolicyNumber());
			mVin.setText(vehicle.getVin());
			mPlateNumber.setText(vehicle.getLicensePlateNumber());
		}
	}
	
	/**
	 * @param uniqueId
	 * @return the vehicle with the given identifier, or null
	 */
	private MyVehicle getVehicle (String uniqueId) {
		// Uses an exact, case-sensitive match on the unique identifier; the first match wins.
		if (mMyInfo.getMyVehicles() != null && mMyInfo.getMyVehicles().size() > 0) {
			for (MyVehicle myVehicle : mMyInfo.getMyVehicles()) {
				if (myVehicle.getUniqueIdentifier().equals(uniqueId)) {
					return myVehicle;
				}
			}
		}
		
		return null;
	}

	/**
	 * @param uniqueId
	 * @return true if a vehicle was removed
	 */
	private boolean removeVehicle (String uniqueId) {
		List<MyVehicle> vehicles = mMyInfo.getMyVehicles();
		for (Iterator<MyVehicle> iterator = vehicles.iterator(); iterator.hasNext();) {
			MyVehicle myVehicle = iterator.next();
			// Unlike getVehicle, this ignores case. Only the first match is removed, and it goes
			// through the iterator so the list is not modified during a for-each loop.
			if ( myVehicle.getUniqueIdentifier().equalsIgnoreCase(uniqueId) ) {
				iterator.remove();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Each setText fires textWatcher, which sets mDirty, so callers clear mDirty afterwards.
	 */
	private void initializeVehicleFields () {
		mNickname.setText("");
		mYear.setText("");
		mMake.setText("");
		mModel.setText("");
		mPolicyNumber.setText("");
		mVin.setText("");
		mPlateNumber.setText("");
	}
	
	/**
	 * Handles the Save Vehicle onscreen Action.
	 */
	private void saveState () {
    	// Expects mCurrentVehicleId to name a vehicle in the list, as selectVehicleListener sets
    	// it from the row tag. The editor text overwrites all seven fields.
    	MyVehicle vehicle = getVehicle( mCurrentVehicleId );
    	
		vehicle.setNickname(mNickname.getText().toString());
		vehicle.setYear(mYear.getText().toString());
		vehicle.setMake(mMake.getText().toString());
		vehicle.setModel(mModel.getText().toString());
		vehicle.setPolicyNumber(mPolicyNumber.getText().toString());
		vehicle.setVin(mVin.getText().toString());
		vehicle.setLicensePlateNumber(mPlateNumber.getText().toString());
	}
	
	/**
	 * Handles the New Vehicle onscreen Action.
	 */
	private void addNewVehicle () {
		// The new id is also left in mCurrentVehicleId. Because the vehicle already has an
		// identifier, populateVehicleList keeps it.
		MyVehicle vehicle = new MyVehicle();
		mCurrentVehicleId = UUID.randomUUID().toString();
		vehicle.setNickname(mNickname.getText().toString());
		vehicle.setYear(mYear.getText().toString());
		vehicle.setMake(mMake.getText().toString());
		vehicle.setModel(mModel.getText().toString());
		vehicle.setPolicyNumber(mPolicyNumber.getText().toString());
		vehicle.setVin(mVin.getText().toString());
		vehicle.setLicensePlateNumber(mPlateNumber.getText().toString());
		vehicle.setUniqueIdentifier(mCurrentVehicleId);
		mMyInfo.getMyVehicles().add(vehicle);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        // Android calls this once per dialog id and reuses the dialog on later showDialog calls.
        Dialog alertDialog = null;
        
        switch (id) {
        case ALERT_CANCEL:
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Cancel")
                    .setMessage("Do you want to go back without saving your changes?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        	// Leaving discards the editor text. MyInfo is unchanged, since only
                        	// Add or Save copy the fields into it.
                        	EmailMyInfoActivity.this.toggleView(MY_INFO_VIEW);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            break;

        case ALERT_REMOVE:
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Remove Vehicle")
                    .setMessage("Are you sure you want to remove this vehicle?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        	 // Removes the edited vehicle by its id, clears the id, and returns to
                        	 // the info view, whose list rebuild drops the row.
                        	 EmailMyInfoActivity.this.removeVehicle(EmailMyInfoActivity.this.mCurrentVehicleId);
                        	 EmailMyInfoActivity.this.mCurrentVehicleId = null;
                        	 EmailMyInfoActivity.this.toggleView(MY_INFO_VIEW);
   
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Does nothing
                        }
                    })
                    .create();
            break;
        }
        
        return alertDialog;
	}
	
	private void enableOrDisableAddButton () {
		Log.d("EmailMyInfoActivity", "Inside enableOrDisableAddButton() .. mIsNewVehicle =  " + mIsNewVehicle);
		
		// Example: year "2010", make "  " and model "X" trim to a blank make, so the Add or Save
		// button is disabled. Nickname, policy number, VIN and plate are optional.
		String year = (mYear!=null)?mYear.getEditableText().toString():"";
		String make = (mMake!=null)?mMake.getEditableText().toString():"";
		String model = (mModel!=null)?mModel.getEditableText().toString():"";

		year = year.trim();
		make = make.trim();
		model = model.trim();
		
	    // Looked up in the view tree, not from the saveButton field; it is null when no
	    // Remove/Save bar is attached.
	    Button saveButton = (Button) parentView.findViewById(R.id.buttonbar_button_save);
		
		if (year.length() == 0 || make.length() == 0 || model.length() == 0) {
			if ( mIsNewVehicle ) {
				if (addButton!=null) {
					addButton.setEnabled(false);
				}
			}else if (saveButton!=null){
				saveButton.setEnabled(false);
			}
		} else {
			if (mIsNewVehicle) {
				if (addButton!=null){
					addButton.setEnabled(true);
				}
			}else{
				if (saveButton!=null){
					saveButton.setEnabled(true);
					}
			}
			}
	}

	/////////////////////////////////
	////// LISTENERS
	/////////////////////////////////
	
	View.OnClickListener addVehiclesListener = new View.OnClickListener() {

		public void onClick(View v) {
			mIsNewVehicle = true;
			hideKeyboard(v);
			populateVehicleButtonBar();
			initializeVehicleFields();
			
			// Cleared after initializeVehicleFields, because its setText calls mark the editor
			// dirty through textWatcher.
			mDirty = false;
			
			toggleView(VEHICLE_VIEW);
		}
	};

	/**
	 * Adds the entered vehicle and returns to the info view.
	 */
	View.OnClickListener addNewVehicleListener = new View.OnClickListener() {

		public void onClick(View v) {
			hideKeyboard(v);
			// Adds whatever text the editor holds. The Add button is enabled only once year, make
			// and model are filled.
			addNewVehicle();
			toggleView(MY_INFO_VIEW);
		}
		
	};
	
	View.OnClickListener saveVehicleListener = new View.OnClickListener() {

		public void onClick(View v) {
			hideKeyboard(v);
			saveState();
			toggleView(MY_INFO_VIEW);
		}
		
	};
	
	View.OnClickListener removeVehicleListener = new View.OnClickListener() {

		public void onClick(View v) {
			hideKeyboard(v);
			showDialog(ALERT_REMOVE);
		}
		
	};
	
	

	View.OnClickListener selectVehicleListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The row tag is the vehicle's unique identifier, set in populateVehicleList. mDirty
			// is cleared below after populateVehicleFields has marked it.
			mIsNewVehicle = false;
			mCurrentVehicleId = v.getTag().toString();
			hideKeyboard(v);
			populateVehicleButtonBar();
			populateVehicleFields();
			
			mDirty = false;
			
			toggleView(VEHICLE_VIEW);
		}
	};

	
	
	
	View.OnClickListener mUpdateMyInfoButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			// With the network off, the network error view is shown. If logged in with both JSON
			// replies cached, the data is remapped without a new call. If logged in without them,
			// the lookups start. If not logged in, login opens, and onActivityResult starts the
			// lookups on success.
			if (SystemServiceHelper.isNetworkEnabled(EmailMyInfoActivity.this)) {
				try {
					if (((NationwideApplication) getApplication()).isLoggedIn() && ((NationwideApplication) getApplication()).getLou().getCustomerInfoJSON() != null && ((NationwideApplication) getApplication()).getLou().getVehicleInfoJSON() != null) {
						mapToMyInfo(true, true);
						
					} else if (((NationwideApplication) getApplication()).isLoggedIn()) {
						processMyInfoServiceRequest();
					} else {
						Intent nextScreen = new Intent(EmailMyInfoActivity.this, LogInActivity.class);
						startActivityForResult(nextScreen, LOGIN);
					}
				} catch ( NullPointerException e) {
					// Old Stuff Happened, just fail.
					processErrorMessage("9000");
					e.printStackTrace();
				}
			} else {
				processErrorMessage("9500");
			}
		}
	};

	
	View.OnClickListener vinInfoListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			Resources resources = getResources();
			
			Intent i = new Intent(EmailMyInfoActivity.this,BrowserActivity.class);
			// The URL is the CONTENT_API_BASE property followed by the url_vin_info string, with
			// no separator added.
			i.putExtra(BrowserActivity.KEY_URL, ((NationwideApplication) getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE") + resources.getString(R.string.url_vin_info));
			startActivity(i);

		}
		
	};
	
	//////////////////////////
	////// LISTENERS
	//////////////////////////
 
	
	View.OnClickListener selectStateListener = 
		new Button.OnClickListener() {
			public void onClick(View v) {
                // The current label text is passed as the preselected value; the answer comes back
                // under GET_STATE.
                Intent i = new Intent(EmailMyInfoActivity.this, OptionListActivity.class);
                i.putExtra("ListResource", R.array.state_names);
                i.putExtra("SelectedValue", mState.getText());
                i.putExtra("OptionTitle", "State");
                startActivityForResult(i, GET_STATE);
			}
		};
		
		/**
		 * Marks the vehicle fields dirty and enables/disables the Add or Save Button based on the entered text.
		 */
		private TextWatcher textWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Any change counts, including the setText calls that fill the editor from code.
				mDirty = true;
			}

			public void afterTextChanged(Editable s) {
				enableOrDisableAddButton();
			}
		}; 
		
		CompoundButton.OnCheckedChangeListener checkChangedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Only check boxes carry the Integer tags used as set keys.
				if ( buttonView instanceof CheckBox ) {
					CheckBox cb = (CheckBox) buttonView;
				   if ( isChecked ) {
					   mCheckedBoxes.add((Integer) cb.getTag());
				   } else {
					   mCheckedBoxes.remove((Integer) cb.getTag());
				   }
				}
					
			}     
		};
		
		

	/////////////////////////////////
	////// WEB SERVICE RECEIVER
	/////////////////////////////////
	
	/**
	 * Listens for and handles all intents for Web Services.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// The flags start from the cache, so whichever reply comes second sees the first one
		// already stored. If the customer reply comes first, vehicle JSON is still null and
		// mapToMyInfo(true, false) does nothing. The vehicle reply then finds the customer JSON
		// cached, and mapping runs.
		public  void onReceive( Context context,  Intent intent) {
			
			boolean customerInfoRetrieved = false;
			boolean vehiclesInfoRetrieved = false;
			
			if (((NationwideApplication) getApplication()).getLou().getCustomerInfoJSON() != null) {
				customerInfoRetrieved = true;
			}
			
			if (((NationwideApplication) getApplication()).getLou().getVehicleInfoJSON() != null) {
				vehiclesInfoRetrieved = true;
			}
			
			// Only broadcasts for the current request UUID are handled; any other broadcast falls
			// through with nothing done.
			if (intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_CUSTOMER_INFO_TASK &&
					intent.getExtras().getString("RequestUUID").equals(mRequestUUID)) {
				
				String customerResultString = intent.getExtras().getString("JSONResultCustomer");
				
				try {
					((NationwideApplication) getApplication()).getLou().setCustomerInfoJSON(customerResultString);
					customerInfoRetrieved = true;
					
					mapToMyInfo(customerInfoRetrieved, vehiclesInfoRetrieved);
				} catch ( NullPointerException e) {
					processErrorMessage("9000");
					e.printStackTrace();
				}

			}  else if (intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_VEHICLES_INFO_TASK &&
					intent.getExtras().getString("RequestUUID").equals(mRequestUUID)) {
				
				String vehiclesResultString = intent.getExtras().getString("JSONResultVehicles");
				
				try {
					((NationwideApplication) getApplication()).getLou().setVehicleInfoJSON(vehiclesResultString);
					vehiclesInfoRetrieved = true;
					mapToMyInfo(customerInfoRetrieved, vehiclesInfoRetrieved);
				} catch ( NullPointerException e) {
					processErrorMessage("9000");
					e.printStackTrace();
				}
				
			} 
		}
	};
	

	/**
	 * Passes on the error code from the service's error JSON. If that JSON cannot be parsed, 9999
	 * gives the not-available view.
	 */
	private void processErrorJSON( String  errorJSON ) {
		try {
			JSONError error = JSONHelper.parseErrorJSON( errorJSON );
			processErrorMessage(error.getErrorCode());
		} catch (JSONException e) {
			e.printStackTrace();
			processErrorMessage("9999");
		}
	}
	
	/**
	 * On a parse failure the error view is shown and null is returned. The caller then maps
	 * nothing and leaves the error view showing.
	 */
	private Customer processCustomerInformation ( String  jsonString ) {
		Customer customer = null;
		try {
			customer = JSONHelper.parseCustomerInfo( jsonString );
		} catch ( Exception e ) {
			processErrorMessage("9999");
		}
		return customer;
	}
	
	/**
	 * Follows the same pattern as processCustomerInformation: any parse exception shows the error
	 * view and returns null.
	 */
	private List<Vehicle> processVehicleInformation ( String  jsonString ) {
		List<Vehicle> list =  null;
		try {
			list = JSONHelper.parseVehiclesInfo(jsonString);
		} catch ( Exception e) {
			processErrorMessage("9999");
		}
		return list;
	}
	
	/**
	 * Returns true only when the data is recognised as non-error. If the check itself throws, the
	 * data is treated as an error, and processErrorJSON then picks the code.
	 */
	private boolean isJSONDataValid ( String  jsonData ) {
		try {
			if ( !JSONHelper.isErrorJSON( jsonData ) ) {
				return true;
			}
		} catch ( Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Shows the login screen or the error view for the given error code and clears the cached service data.
	 * 
	 * @param errorCode
	 */
	private void processErrorMessage( String  errorCode) {
		// Check for session timeout
    	if ("9000".equalsIgnoreCase(errorCode)) {
    		// The login result arrives under LOGIN, which restarts the lookups once the user is
    		// logged in.
    		Intent nextScreen = new Intent(EmailMyInfoActivity.this, LogInActivity.class);
			nextScreen.putExtra("SessionTimeout", true);
			startActivityForResult(nextScreen, LOGIN);
			Log.d("EmailMyInfoActivity", "Session Time Out");
    	}
    	// Check for network connection error
    	else if ("9500".equalsIgnoreCase(errorCode)) {
    		setErrorMessage(NETWORK_ERROR_TYPE);
    		Log.d("EmailMyInfoActivity", "Network Connection Failure");
    		toggleView(ERROR_VIEW);
    	}
    	// Catch-All
    	else {
    		// Any other code, including 9999 and codes from a service error JSON, shows the
    		// not-available text.
    		setErrorMessage(NOT_AVAILABLE_TYPE);
    		Log.d("EmailMyInfoActivity", "9999 - Service Unavailable");
    		toggleView(ERROR_VIEW);	
    	}
    	
    	// The cache is cleared on every error path, so the next update press runs new lookups
    	// rather than remapping the same data.
    	try {
			((NationwideApplication) getApplication()).getLou().setCustomerInfoJSON(null);
			((NationwideApplication) getApplication()).getLou().setVehicleInfoJSON(null);
		} catch ( NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the error view texts for the given error type.
	 * 
	 * @param errorType
	 */
	private void setErrorMessage( int errorType) {
		 
		// An unknown type changes neither the texts nor mErrorType.
		if ( errorView != null ) {
			
			TextView description = (TextView) errorView.findViewById(R.id.error_description);
	    	TextView action = (TextView) errorView.findViewById(R.id.error_user_action);
	    	
			switch(errorType) {
		    // Network connection error
		    case NETWORK_ERROR_TYPE:
		    	mErrorType = NETWORK_ERROR_TYPE;
		    	description.setText(getString(R.string.error_network_connection_description));
		    	action.setText(getString(R.string.error_network_connection_user_action));
		    	break;
		    	
		    // Not Available error
		    case NOT_AVAILABLE_TYPE:
		    	mErrorType = NOT_AVAILABLE_TYPE;
		    	description.setText(getString(R.string.error_info_not_available_description));
		    	action.setText(getString(R.string.error_info_not_available_user_action));
		    	break;
			}
		}
    	
	}
	
	/**
	 * Maps the cached customer and vehicle JSON into MyInfo once both have been retrieved.
	 * 
	 * @throws NullPointerException 
	 */
	private void mapToMyInfo( boolean customerDataRetrieved, boolean vehiclesDataRetrieved) throws NullPointerException {

		// Does nothing until both flags are true. Customer JSON is checked first, so when both are
		// error JSON only the customer error is reported.
		if (customerDataRetrieved && vehiclesDataRetrieved) {
			
			if ( !isJSONDataValid(((NationwideApplication) getApplication()).getLou().getCustomerInfoJSON()) ) {
				processErrorJSON(((NationwideApplication) getApplication()).getLou().getCustomerInfoJSON());
	    	} else if ( !isJSONDataValid(((NationwideApplication) getApplication()).getLou().getVehicleInfoJSON()) ) {
	    		processErrorJSON(((NationwideApplication) getApplication()).getLou().getVehicleInfoJSON());
	    	} else {
			
				// map the first Customer to the MyInfo lite
				Customer customer = processCustomerInformation(((NationwideApplication) getApplication()).getLou().getCustomerInfoJSON());
				List<Vehicle> vehicles = processVehicleInformation(((NationwideApplication) getApplication()).getLou().getVehicleInfoJSON());
				// null means the error view is already showing
				if (customer == null || vehicles == null) {
					return;
				}
                if (customer != null) {
                	
		              // A blank name from the service leaves the earlier MyInfo value.
		              if (customer.getFirstName()!=null && customer.getFirstName().trim().length()> 0){
		                mMyInfo.setFirstName(customer.getFirstName());
		              }
	                
		              if (customer.getLastName()!=null && customer.getLastName().trim().length()> 0){
		                mMyInfo.setLastName(customer.getLastName());
		              }

		              // Only a complete first address is taken over
		              List<NWAddress> addresses = customer.getAddresses();
		              if (addresses != null && addresses.size() > 0) {
		                NWAddress address = addresses.get(0);
		                if (address.getAddressLine1() != null && address.getAddressLine1().trim().length() > 0
		                		&& address.getCity() != null && address.getCity().trim().length() > 0
		                		&& address.getState() != null && address.getState().trim().length() > 0
		                		&& address.getZipCode() != null && address.getZipCode().trim().length() > 0) {
		                	mMyInfo.setAddress(address.getAddressLine1());
		                	mMyInfo.setCity(address.getCity());
		                	if (address.getState() != null) {
		                		// The abbreviation is lower-cased to match the mStateLookupHash
		                		// keys; an abbreviation not in the arrays stores null.
		                		mMyInfo.setState(mStateLookupHash.get(address.getState().toLowerCase()));
		                	}
		                	mMyInfo.setZip(address.getZipCode());
		                }
		              }

		              // Only the first electronic contact is used as the e-mail address.
		              List<Electronic> emails = customer.getElectronic();
		              if (emails != null && emails.size() > 0) {
		                Electronic email = emails.get(0);
		                if (email != null && email.getContactString() != null && email.getContactString().trim().length() > 0) {
		                	mMyInfo.setEmail(email.getContactString());
		                }
		              }

                List<Phone> phones = customer.getPhones();
                if (phones != null && phones.size() > 0) {
                  // The type is lower-cased and matched by substring, in this order: home, then
                  // work or business, then mobile or cell; for example, "Business Line" fills the
                  // work number. A later phone of the same kind overwrites an earlier one, and
                  // other types are ignored.
                  for (Phone phone : phones) {
                      if (phone != null && phone.getType() != null && phone.getType().trim().length() > 0 && phone.getContactString() != null && phone.getContactString().trim().length() > 0){
                        if ( phone.getType().toLowerCase().indexOf("home") != -1 ) {
                        	mMyInfo.setHomePhoneNumber(phone.getContactString());
                        } else if ( phone.getType().toLowerCase().indexOf("work") != -1 ||  phone.getType().toLowerCase().indexOf("business") != -1 ) {
                        	mMyInfo.setWorkPhoneNumber(phone.getContactString());
                        } else if ( phone.getType().toLowerCase().indexOf("mobile") != -1 ||  phone.getType().toLowerCase().indexOf("cell") != -1 ) {
                        	mMyInfo.setMobilePhoneNumber(phone.getContactString());
                        }
                      }
                  }
                }
                }

                // An empty vehicle list from the service leaves the local vehicles untouched.
                if (vehicles != null && vehicles.size() > 0) {
	            List<String> vins = new ArrayList<String>();
	            List<MyVehicle> myVehicles = mMyInfo.getMyVehicles();
	            
		            if(vehicles != null){
		                for(Vehicle vehicle : vehicles){
		                    vins.add(vehicle.getVin());
		                }
		            }
	
	                // Drop local vehicles that the service also returned, so they are not listed twice
	                if(myVehicles != null){
	                    // Walks backwards so a removal does not shift entries not yet visited. For
	                    // local [A with VIN X, B with VIN Y] and service VINs [X, Z], A is dropped
	                    // and B kept; X and Z are then appended, giving [B, X, Z].
	                    for(int i = myVehicles.size() - 1; i >= 0; --i){
	                       MyVehicle myVehicle = myVehicles.get(i);
	
	                        String vin = myVehicle.getVin();
	
	                        if(vins.contains(vin)){
	                            myVehicles.remove(myVehicles.get(i));
	                        }
	                    }
	                } else {
	                    mMyInfo.setMyVehicles(new ArrayList<MyVehicle>());
	                }
	                
	                if(vehicles != null){
		                for(Vehicle vehicle : vehicles){
		                	
		                    MyVehicle myVehicle = map(vehicle);
		                    mMyInfo.getMyVehicles().add(myVehicle);
		
		                }
	                }
                }

                // Copies MyInfo into the fields and switches to the info view, which rebuilds the
                // vehicle rows.
                populateCustomerFields();
            }
        }
    }
 
    /**
     * Sets no nickname and no unique identifier; populateVehicleList generates the identifier.
     * Make, model and year come from getVehicleType(), which must be non-null.
     */
    private MyVehicle map( Vehicle vehicle ){
         MyVehicle myVehicle = new MyVehicle();
         
         myVehicle.setVin(vehicle.getVin());
         myVehicle.setPolicyNumber(vehicle.getRelatedAccountNumber());
         myVehicle.setLicensePlateNumber(vehicle.getPlateNumber());
         myVehicle.setMake(vehicle.getVehicleType().getMake());
         myVehicle.setModel(vehicle.getVehicleType().getModel());
         myVehicle.setYear(vehicle.getVehicleType().getYear());
         return myVehicle;
    }

	/**
	 * Part of ActivityForSelectedRadioItem: returns the identifier of the vehicle chosen for the
	 * e-mail.
	 */
	@Override
	public String getSelectedTag() {
		return selectedVehicleToEmailTag;
	}

	/**
	 * Part of ActivityForSelectedRadioItem: stores the identifier that populateVehicleList and
	 * createEmailBody read.
	 */
	@Override
	public void setSelectedTag(String selectedVehicleTag) {
		selectedVehicleToEmailTag = selectedVehicleTag;
		
	}
	
	/**
	 * Builds the e-mail body from the checked fields and the vehicle selected for e-mailing.
	 * 
	 * @return the e-mail body
	 */
	private String createEmailBody() {
		// Customer lines follow a fixed order, with mobile before work phone. A checked field is
		// written even when its text is empty: with first name "Sam" and a blank zip both checked,
		// this part reads "First name: Sam\nZip: \n".
		StringBuilder emailBody = new StringBuilder();
		
		emailBody.append("Below is my personal information for your records:\n\n");
		
		if (mCheckedBoxes.contains(mFirstName.getTag())) {
			emailBody.append("First name: ");
			emailBody.append(mFirstName.getText().toString());
			emailBody.append("\n");
		}
		if (mCheckedBoxes.contains(mLastName.getTag())) {
			emailBody.append("Last name: ");
			emailBody.append(mLastName.getText().toString());
			emailBody.append("\n");
		}
		if (mCheckedBoxes.contains(mHomePhone.getTag())) {
			emailBody.append("Home phone: ");
			emailBody.append(mHomePhone.getText().toString());
			emailBody.append("\n");
		}
		if (mCheckedBoxes.contains(mMobilePhone.getTag())) {
			emailBody.append("Mobile phone: ");
			emailBody.append(mMobilePhone.getText().toString());
			emailBody.append("\n");
		}
		if (mCheckedBoxes.contains(mWorkPhone.getTag())) {
			emailBody.append("Work phone: ");
			emailBody.append(mWorkPhone.getText().toString());
			emailBody.append("\n");
		}
		if (mCheckedBoxes.contains(mEmail.getTag())) {
			emailBody.append("Email: ");
			emailBody.append(mEmail.getText().toString());
			emailBody.append("\n");
		}
		if (mCheckedBoxes.contains(mAddressLine.getTag())) {
			emailBody.append("Address: ");
			emailBody.append(mAddressLine.getText().toString());
			emailBody.append("\n");
		}
		if (mCheckedBoxes.contains(mCity.getTag())) {
			emailBody.append("City: ");
			emailBody.append(mCity.getText().toString());
			emailBody.append("\n");
		}
		if (mCheckedBoxes.contains(mState.getTag())) {
			emailBody.append("State: ");
			emailBody.append(mState.getText().toString());
			emailBody.append("\n");
		}
		if (mCheckedBoxes.contains(mZip.getTag())) {
			emailBody.append("Zip: ");
			emailBody.append(mZip.getText().toString());
			emailBody.append("\n");
		}
		
		if (mCheckedBoxes.contains(mInsurer.getTag())) {
			emailBody.append("Insurer: ");
			emailBody.append(mInsurer.getText().toString());
			emailBody.append("\n");
		}
		
		// A blank line separates the customer part from the vehicle part.
		emailBody.append("\n");
		
		List<MyVehicle> vehicles = mMyInfo.getMyVehicles();
		
		for (MyVehicle vehicle : vehicles) {
			if(vehicle.getUniqueIdentifier() == selectedVehicleToEmailTag){
				// Vehicle lines are written only for values that are non-null and non-empty.
				if (vehicle.getNickname() !=null && !vehicle.getNickname().equals("")){
					emailBody.append("Nickname: ");
					emailBody.append(vehicle.getNickname());
					emailBody.append("\n");
				}
				if (vehicle.getYear() !=null && !vehicle.getYear().equals("")){
					emailBody.append("Year: ");
					emailBody.append(vehicle.getYear());
					emailBody.append("\n");
				}
				if (vehicle.getMake() !=null && !vehicle.getMake().equals("")){
					emailBody.append("Make: ");
					emailBody.append(vehicle.getMake());
					emailBody.append("\n");
				}
				if (vehicle.getModel() !=null && !vehicle.getModel().equals("")){
					emailBody.append("Model: ");
					emailBody.append(vehicle.getModel());
					emailBody.append("\n");
				}
				if (vehicle.getVin() !=null && !vehicle.getVin().equals("")){
					emailBody.append("VIN: ");
					emailBody.append(vehicle.getVin());
					emailBody.append("\n");
				}
				if (vehicle.getLicensePlateNumber() !=null && !vehicle.getLicensePlateNumber().equals("")){
					emailBody.append("License plate: ");
					emailBody.append(vehicle.getLicensePlateNumber());
					emailBody.append("\n");
				}
				if (vehicle.getPolicyNumber() !=null && !vehicle.getPolicyNumber().equals("")){
					emailBody.append("Policy number: ");
					emailBody.append(vehicle.getPolicyNumber());
					emailBody.append("\n");
				}
			}
		}
		
		return emailBody.toString();
	}
}
