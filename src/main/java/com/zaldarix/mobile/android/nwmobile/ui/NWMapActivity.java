package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.Agent;
import com.zaldarix.mobile.android.nwmobile.model.Mappable;
import com.zaldarix.mobile.android.nwmobile.model.MappableElement;
import com.zaldarix.mobile.android.nwmobile.model.NWAddress;
import com.zaldarix.mobile.android.nwmobile.model.SearchCriteria;
import com.zaldarix.mobile.android.nwmobile.service.MappingServiceRequest;
import com.zaldarix.mobile.android.nwmobile.service.NationwideService;
import com.zaldarix.mobile.android.nwmobile.utils.AlarmHelper;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;
import com.zaldarix.mobile.android.nwmobile.utils.StateHelper;
import com.zaldarix.mobile.android.nwmobile.utils.SystemServiceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The purpose of this activity is to allow users to access a map view of their location and perform find an agent or find a
 * blue ribbon repair shop searches on the mapped location.
 */
public class NWMapActivity extends MapActivity {

	// Private Constant Field Declarations
	private static final int MAP_RESULTS = 1001;
	private static final int CURRENT_VIEW = 1002;
	private static final int ERROR_OR_PROCESS_VIEW_DESC = 1003;
	private static final int ERROR_OR_PROCESS_VIEW_ACTION = 1004;
	private static final int LOCATION_OR_SEARCH_IN_PROCESS = 1005;
	private static final int REQUEST_UUID = 1006;
	private static final String LOCATION_SERVICE_TIME_OUT = "LOCATION_SERVICE_TIME_OUT";
	private static final int LOCATION_SERVICE_TIME_OUT_TIME = 10000;
	private static final String TIME_OUT_KEY = "TIME_OUT_KEY";
	private static final String LOCATION_SEARCH_TIME_OUT = "LOCATION_SEARCH_TIME_OUT";
	private static final int LOCATION_SEARCH_TIME_OUT_TIME = 15000;// Location search time out (15 seconds)
	private final int FIND_BY_ADDRESS = 1;
	private final int FIND_BY_ZIP = 2;
	private final int FIND_BY_NAME = 3;
	private final int MAP_VIEW = 0;
	private final int PROCESSING_VIEW = 1;
	private final int ERROR_VIEW = 2;
	private final int LIST_VIEW = 3;

	// Public Constant Field Declarations
	public static final String EXTRA_MAP_TYPE = "MapType";
	public static final int FIND_AGENT_MAP_TYPE = 0;
	public static final int FIND_BRRS_MAP_TYPE = 1;
	public static final int FIND_AGENT_BY_LOCATION = 0;
	public static final int LOCATION_MESSAGE = 0;
	public static final int SEARCH_MESSAGE = 1;
	public static final int NO_GPS_MESSAGE = 2;
	public static final int NO_RESULTS_MESSAGE = 3;
	public static final int CANT_FIND_LOCATION_MESSAGE = 4;
	public static final int NETWORK_NOT_AVAILABLE_MESSAGE = 5;

	// Protected Constant Field Declarations
	protected static final int AGENT_DETAIL_REQUEST_CODE = 0;

	// Private Boolean Field Declarations
	private boolean backFromAgentDetailActivity;

	private int mCurrentView;
	private int viewToShow = MAP_VIEW;
	private int mMapType = FIND_AGENT_MAP_TYPE;
	private String defaultCompanyNameToDisplay = "Company Information";

	private String mRequestUUID = null;
	private MapView mMapView = null;
	private MapController mMapController = null;

	private View mProcessingView = null;
	private TextView mProgressDescription = null;
	private TextView mProgressUserAction = null;

	// Search Dialog Field Declarations
	private final int ALERT_LOCATION_SERVICES = 0;
	private final int ALERT_FIND_BY_ADDRESS = 1;
	private final int ALERT_FIND_BY_NAME = 2;
	private final int ALERT_FIND_BY_ZIP = 3;
	private AlertDialog alertAddressDialog = null;
	private AlertDialog alertZipDialog = null;
	private AlertDialog alertNameDialog = null;
	private String findByAddressStateValue = null;
	private String findByNameStateValue = null;

	private View mErrorView = null;
	private TextView mErrorMessageDescription = null;
	private TextView mErrorMessageUserAction = null;

	private View mListView = null;

	private final long MINTIME = 1000; // minimum time in milliseconds between the locator updates
	private final float MINDISTANCE = 1; // minimum distance in meters between the locator updates

	private LocationManager mLocationManager = null;

	private String mProvider = null;
	private volatile List<Mappable> mMapResults = new ArrayList<Mappable>();

	private Location location = null;

	private boolean updateCurrentLocation = false;
	private volatile boolean locationFound = false;
	private boolean isCurrentLocationSearch = true;
	private volatile boolean findByName = false;

	// Dialog Click Listeners
	private DialogInterface.OnClickListener findByAddressClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (SystemServiceHelper.isNetworkEnabled(NWMapActivity.this)) {
				// Create new NWAddress with the given dialog information
				NWAddress address = new NWAddress(((TextView) alertAddressDialog.findViewById(R.id.dialog_find_by_address_street)).getText()
						.toString(), ((TextView) alertAddressDialog.findViewById(R.id.dialog_find_by_address_city)).getText().toString(),
						findByAddressStateValue, ((TextView) alertAddressDialog.findViewById(R.id.dialog_find_by_address_zip)).getText()
								.toString(), "");

				// Request Agent
				// Assign a UUID for the transaction
				mRequestUUID = UUID.randomUUID().toString();

				// Create the service request (3 = agent by address, 6 = repair shop by address)
				MappingServiceRequest request = new MappingServiceRequest();
				// Tag 3 and 6 select the address search for agents or repair shops. The same tags
				// are used by the zip dialog, which sends only the zip field.
				if (mMapType == FIND_AGENT_MAP_TYPE) {
					request.setRequestTag(NationwideService.REQUEST_NWMAP_FIND_AGENT_BY_ADDRESS_TASK);
					populateMessaging(FIND_AGENT_MAP_TYPE, SEARCH_MESSAGE);
				}
				else {
					request.setRequestTag(NationwideService.REQUEST_NWMAP_FIND_BRRS_BY_ADDRESS_TASK);
					populateMessaging(FIND_BRRS_MAP_TYPE, SEARCH_MESSAGE);
				}

				request.setRequestUUID(mRequestUUID);
				request.setAddress(address);
				request.setNationwideProperties(((NationwideApplication) getApplication()).getNationwideProperties());

				// Issue the request
				((NationwideApplication) getApplication()).getNationwideService().performMappingServiceRequest(request);
			}
			else {
				if (mMapType == FIND_AGENT_MAP_TYPE) {
					populateMessaging(FIND_AGENT_MAP_TYPE, NETWORK_NOT_AVAILABLE_MESSAGE);
				}
				else {
					populateMessaging(FIND_BRRS_MAP_TYPE, NETWORK_NOT_AVAILABLE_MESSAGE);
				}
			}

			// Dismiss the dialog
			alertAddressDialog.dismiss();
		}
	};
	private DialogInterface.OnClickListener findByZipClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (SystemServiceHelper.isNetworkEnabled(NWMapActivity.this)) {
				// Create a NWAddress object with the given information
				NWAddress address = new NWAddress("", "", "", ((TextView) alertZipDialog.findViewById(R.id.dialog_find_by_zip_zip)).getText()
						.toString(), "");

				// Find the agent
				// Assign a UUID for the transaction
				mRequestUUID = UUID.randomUUID().toString();
				// Create the service request (3 = agent by address, 6 = repair shop by address)
				MappingServiceRequest request = new MappingServiceRequest();
				if (mMapType == FIND_AGENT_MAP_TYPE) {
					request.setRequestTag(NationwideService.REQUEST_NWMAP_FIND_AGENT_BY_ADDRESS_TASK);
					populateMessaging(FIND_AGENT_MAP_TYPE, SEARCH_MESSAGE);
				}
				else {
					request.setRequestTag(NationwideService.REQUEST_NWMAP_FIND_BRRS_BY_ADDRESS_TASK);
					populateMessaging(FIND_BRRS_MAP_TYPE, SEARCH_MESSAGE);
				}
				request.setRequestUUID(mRequestUUID);
				request.setAddress(address);
				request.setNationwideProperties(((NationwideApplication) getApplication()).getNationwideProperties());
				// Issue the request
				((NationwideApplication) getApplication()).getNationwideService().performMappingServiceRequest(request);

				Log.d("NWMapActivity", "Finding information by Zip");
			}
			else {
				if (mMapType == FIND_AGENT_MAP_TYPE) {
					populateMessaging(FIND_AGENT_MAP_TYPE, NETWORK_NOT_AVAILABLE_MESSAGE);
				}
				else {
					populateMessaging(FIND_BRRS_MAP_TYPE, NETWORK_NOT_AVAILABLE_MESSAGE);
				}
			}

			// Dismiss the dialog
			alertZipDialog.dismiss();
		}
	};
	private DialogInterface.OnClickListener findByNameClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			if (SystemServiceHelper.isNetworkEnabled(NWMapActivity.this)) {
				// Find the agent by their name
				// Create the NWAddress Object
				NWAddress address = new NWAddress("", "", findByNameStateValue, "", "");

				// Create an Agent with the name
				Agent agent = new Agent();
				if (((TextView) alertNameDialog.findViewById(R.id.dialog_find_by_name_firstname)).getText().toString() != null) {
					agent.setFirstName(((TextView) alertNameDialog.findViewById(R.id.dialog_find_by_name_firstname)).getText().toString());
				}
				agent.setLastName(((TextView) alertNameDialog.findViewById(R.id.dialog_find_by_name_lastname)).getText().toString().trim());

				// find the agent
				// Assign a UUID for the transaction
				mRequestUUID = UUID.randomUUID().toString();
				// Create the service request (4 = agent by name)
				MappingServiceRequest request = new MappingServiceRequest();
				// Tag 4 is an agent-only search. processMappableResults adds no searched point for
				// it.
				request.setRequestTag(NationwideService.REQUEST_NWMAP_FIND_AGENT_BY_NAME_TASK);
				request.setRequestUUID(mRequestUUID);
				request.setAddress(address);
				request.setAgent(agent);
				request.setNationwideProperties(((NationwideApplication) getApplication()).getNationwideProperties());
				// Issue the request
				((NationwideApplication) getApplication()).getNationwideService().performMappingServiceRequest(request);

				populateMessaging(FIND_AGENT_MAP_TYPE, SEARCH_MESSAGE);

				Log.d("NWMapActivity", "Finding information by Name");
			}
			else {
				populateMessaging(FIND_AGENT_MAP_TYPE, NETWORK_NOT_AVAILABLE_MESSAGE);
			}

			// Dismiss the dialog
			alertNameDialog.dismiss();
		}
	};

	// Dialog Spinner State Listeners
	private AdapterView.OnItemSelectedListener findByAddressSpinnerListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log.d("NWMapActivity", "Address Spinner Changed");

			// The state value is looked up by spinner position, so the spinner entries must stay
			// in the order StateHelper expects.
			findByAddressStateValue = StateHelper.getStateAbbreviation(NWMapActivity.this, position);

			enableOrDisableFindButton(FIND_BY_ADDRESS);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			findByAddressStateValue = null;
			enableOrDisableFindButton(FIND_BY_ADDRESS);
		}
	};
	private AdapterView.OnItemSelectedListener findByNameSpinnerListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log.d("NWMapActivity", "Name Spinner Changed");
			findByNameStateValue = StateHelper.getStateAbbreviation(NWMapActivity.this, position);
			enableOrDisableFindButton(FIND_BY_NAME);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			findByNameStateValue = null;
			enableOrDisableFindButton(FIND_BY_NAME);
		}
	};

	// Dialog Input Text Listeners (detect change for button enabling)
	private TextWatcher findByAddressTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			enableOrDisableFindButton(FIND_BY_ADDRESS);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};

	private TextWatcher findByZipTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			enableOrDisableFindButton(FIND_BY_ZIP);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};

	private TextWatcher findByNameTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			enableOrDisableFindButton(FIND_BY_NAME);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};

	// Receives search results and timeout notifications
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d("NWMapActivity", "Received Broadcast");
			Log.d("NWMapActivity", "Intent = " + intent.toString());
			Log.d("NWMapActivity", "UUID = " + intent.getExtras().getString("RequestUUID"));
			Log.d("NWMapActivity", "TIME OUT? = " + intent.getExtras().getString(LOCATION_SERVICE_TIME_OUT));

			if (intent != null) {
				// Check the request tag and the current UUID to see if the message belongs to the current request
				if ((intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_NWMAP_FIND_AGENT_BY_LOCATION_TASK
						|| intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_NWMAP_FIND_AGENT_BY_ADDRESS_TASK
						|| intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_NWMAP_FIND_AGENT_BY_NAME_TASK
						|| intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_NWMAP_FIND_BRRS_BY_LOCATION_TASK
						|| intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_NWMAP_FIND_BRRS_BY_ADDRESS_TASK)
						&& intent.getExtras().getString("RequestUUID").equals(mRequestUUID)) {
					processMappableResults(intent);
				}
				// Check whether this is a timeout issue
				else if (LOCATION_SERVICE_TIME_OUT.equalsIgnoreCase(intent.getExtras().getString(TIME_OUT_KEY))) {
					Log.d("NWMapActivity", "Broadcast Receiver message received for : " + intent.getExtras().toString());
					// Clearing the UUID means a result that arrives after the timeout no longer
					// matches and is ignored.
					mRequestUUID = null;

					populateMessaging(mMapType, CANT_FIND_LOCATION_MESSAGE);
				}
				// Check whether this is a search timeout issue
				else if (LOCATION_SEARCH_TIME_OUT.equalsIgnoreCase(intent.getExtras().getString(TIME_OUT_KEY))) {
					Log.d("NWMapActivity", "Broadcast Receiver message received for : " + intent.getExtras().toString());
					mRequestUUID = null;

					populateMessaging(mMapType, NO_RESULTS_MESSAGE);
				}
				// Catch everything and log it as an unknown response
				else {
					Log.d("NWMapActivity", "Receiver error matching criteria");
				}

				// Any broadcast ends the automatic search, so later location updates do not start
				// another request.
				updateCurrentLocation = false;
				Log.d("NWMapActivity", "End on Receive");
			}
		}
	};

	// Define a listener that responds to locator and location updates
	LocationListener myLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			NWMapActivity.this.location = location;

			Log.d("NWMapActivity", "Inside onLocation changed");

			if (updateCurrentLocation) {
				Log.d("NWMapActivity", "Inside onLocation changed ... Requesting Mappable info");

				requestCurrentLocation();
			}
		}

		public void onProviderDisabled(String provider) {
			if (mProvider != null && mProvider.equals(provider)) {
				// Falls back to the best provider that is still enabled. This may be null when
				// none are left.
				mProvider = mLocationManager.getBestProvider(new Criteria(), true);
			}
		}

		public void onProviderEnabled(String provider) {
			// The newly enabled provider is used for later requests. Updates already registered
			// keep their original provider until the next resume.
			mProvider = provider;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * Default constructor.
	 */
	public NWMapActivity() {}

	/**
	 * This is the onCreate method. This sets up the UI and member fields for this activity.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The map type is required in the launching intent. Missing extras fail here, and an
		// unknown value leaves the title unset.
		mMapType = getIntent().getExtras().getInt(EXTRA_MAP_TYPE);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.nwmap);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);

		TextView title = (TextView) findViewById(R.id.title);
		switch (mMapType) {
		case FIND_AGENT_MAP_TYPE:
			title.setText(getResources().getString(R.string.nwmap_find_agent_title));
			break;
		case FIND_BRRS_MAP_TYPE:
			title.setText(getResources().getString(R.string.nwmap_find_blue_ribbon_shop_title));
			break;
		default:
			break;
		}

		mMapView = (MapView) findViewById(R.id.nwmap_view);
		mMapController = mMapView.getController();
		mMapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_NEVER);

		mProcessingView = findViewById(R.id.nwmap_processing_view);
		mProgressDescription = (TextView) findViewById(R.id.progress_description);
		mProgressUserAction = (TextView) findViewById(R.id.progress_user_action);

		mErrorView = findViewById(R.id.nwmap_error_view);
		mErrorMessageDescription = (TextView) findViewById(R.id.error_description);
		mErrorMessageUserAction = (TextView) findViewById(R.id.error_user_action);

		mListView = findViewById(R.id.nwmap_list_view);

		// Get an instance of the LocationManager
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Object data = getLastNonConfigurationInstance();

		if (data != null) {
			if (data instanceof HashMap<?, ?>) {
				// Restore the state retained across the configuration change
				HashMap<Integer, Object> retainHash = (HashMap<Integer, Object>) data;
				// The keys and value types here must match what onRetainNonConfigurationInstance
				// stores. A restored state skips the automatic location search because
				// updateCurrentLocation stays false.
				mMapResults = (List<Mappable>) retainHash.get(MAP_RESULTS);
				mCurrentView = (Integer) retainHash.get(CURRENT_VIEW);
				if (mCurrentView == ERROR_VIEW) {
					mErrorMessageDescription.setText((String) retainHash.get(ERROR_OR_PROCESS_VIEW_DESC));
					mErrorMessageUserAction.setText((String) retainHash.get(ERROR_OR_PROCESS_VIEW_ACTION));
				}
				else if (mCurrentView == PROCESSING_VIEW) {
					mProgressDescription.setText((String) retainHash.get(ERROR_OR_PROCESS_VIEW_DESC));
					mProgressUserAction.setText((String) retainHash.get(ERROR_OR_PROCESS_VIEW_ACTION));
					// locationFound is retained only for the processing view. onResume uses it to
					// choose between restarting the search timer and asking for a location again.
					locationFound = (Boolean) retainHash.get(LOCATION_OR_SEARCH_IN_PROCESS);
				}
				// Keeping the UUID lets a reply to a request made before the rotation still be
				// accepted.
				mRequestUUID = (String) retainHash.get(REQUEST_UUID);
				updateCurrentLocation = false;
			}
			else {
				updateCurrentLocation = true;
			}
		}
		else {
			// Launch the location search
			updateCurrentLocation = true;
		}

		registerForContextMenu(mMapView);
		registerForContextMenu(mErrorView);
		registerForContextMenu(mProcessingView);
		registerForContextMenu(mListView);
	}

	/**
	 * This resumes the Activity and gets it ready to display. If there is stored data for the activity, it will redraw the map.
	 */
	@Override
	protected void onResume() {
		Log.d("NWMapActivity", "In onResume");
		super.onResume();

		// Start the rolling timeout.
		updateRollingTimeout();

		// Get network provider status
		mProvider = mLocationManager.getBestProvider(new Criteria(), true);
		// Register the receiver
		registerReceiver(receiver, new IntentFilter(NationwideService.REQUEST_COMPLETE_EVENT));

		if (mProvider != null && isCurrentLocationSearch) {
			Log.d("NWMapActivity", "Provider is not null and this is a current location search");
			// Updates at most every MINTIME ms and MINDISTANCE meters. A fix only starts a search
			// while updateCurrentLocation is true.
			mLocationManager.requestLocationUpdates(mProvider, MINTIME, MINDISTANCE, myLocationListener);
			if (updateCurrentLocation) {
				Log.d("NWMapActivity", "Update variable set... Update the map.");
				updateMap();
			}
			else {
				Log.d("NWMapActivity", "Update not set... Determining if a search needs to be processed.");
				if (mMapResults != null && mCurrentView == MAP_VIEW) {
					Log.d("NWMapActivity", "Map Results is not null... Showing map view");
					showResultsOnMap();
				}
				else if (mMapResults != null && mCurrentView == LIST_VIEW) {
					Log.d("NWMapActivity", "Map Results is not null... Showing List View");
					showResultsInList();
				}

				if (mCurrentView == PROCESSING_VIEW) {
					Log.d("NWMapActivity", "In Processing View");

					mCurrentView = PROCESSING_VIEW;
					// Once a fix has been sent, only the search timeout needs restarting. Without
					// a fix, the location has to be found again.
					if (locationFound) {
						// If the current view is processing start the timer again
						(new Thread(new LocationSearchTimer(LOCATION_SEARCH_TIME_OUT_TIME, LOCATION_SEARCH_TIME_OUT))).start();
					}
					else {
						updateMap();// Request location again
					}
				}
				else if (mCurrentView == ERROR_VIEW) {
					Log.d("NWMapActivity", "In Error View");
				}

				toggleView(mCurrentView);
			}
		}
		else if (!isCurrentLocationSearch) {
			Log.d("NWMapActivity", "This is not a current location search");
			if (mMapResults != null && mCurrentView == MAP_VIEW) {
				showResultsOnMap();
			}
			else if (mMapResults != null && mCurrentView == LIST_VIEW) {
				showResultsInList();
			}
			else if (mCurrentView == PROCESSING_VIEW) {
				Log.d("NWMapActivity", "OnResume !isCurrentLocation->mCurrentView == PROCESSING_VIEW");
				if (!findByName) {
					(new Thread(new LocationSearchTimer(LOCATION_SEARCH_TIME_OUT_TIME, LOCATION_SEARCH_TIME_OUT))).start();
				}
			}

			toggleView(mCurrentView);
		}
		else {
			// Reached when no provider is enabled. Coming back from the detail or settings screen
			// restores the last view instead of showing the error dialog.
			if (backFromAgentDetailActivity == true) {
				backFromAgentDetailActivity = false;
				mCurrentView = viewToShow;
				toggleView(mCurrentView);
			}
			else {
				Log.d("NWMapActivity", "Provider is null... Show Error");

				populateMessaging(mMapType, NO_GPS_MESSAGE);
				mMapResults = null;

				showDialog(ALERT_LOCATION_SERVICES);
			}
		}
		Log.d("NWMapActivity", "onResume -> Current View ? " + CURRENT_VIEW);
	}

	/**
	 * This allows you to restore the instance information of this activity.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * This allows you to save the current information and pass it over configuration changes.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		HashMap<Integer, Object> retainHash = new HashMap<Integer, Object>();
		retainHash.put(MAP_RESULTS, mMapResults);
		retainHash.put(CURRENT_VIEW, mCurrentView);
		retainHash.put(REQUEST_UUID, mRequestUUID);

		// The description and action texts are only saved for the error and processing views,
		// because the other views rebuild their contents from mMapResults.
		if (mCurrentView == ERROR_VIEW) {
			retainHash.put(ERROR_OR_PROCESS_VIEW_DESC, mErrorMessageDescription.getText().toString());
			retainHash.put(ERROR_OR_PROCESS_VIEW_ACTION, mErrorMessageUserAction.getText().toString());
		}
		else if (mCurrentView == PROCESSING_VIEW) {
			retainHash.put(ERROR_OR_PROCESS_VIEW_DESC, mProgressDescription.getText().toString());
			retainHash.put(ERROR_OR_PROCESS_VIEW_ACTION, mProgressUserAction.getText().toString());
			retainHash.put(LOCATION_OR_SEARCH_IN_PROCESS, Boolean.valueOf(locationFound));
		}

		return retainHash;
	}

	/**
	 * This handles the configuration change for this activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Start the rolling timeout.
		if (((NationwideApplication) getApplication()).isLoggedIn()) {
			AlarmHelper.createRollingTimeoutAlarm(((NationwideApplication) getApplication()).getApplicationContext(),
					((NationwideApplication) getApplication()).getRollingTimeOut());
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	};

	/**
	 * This should handle pausing the activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Unregister the receiver
		unregisterReceiver(receiver);
		mLocationManager.removeUpdates(myLocationListener);

		// Keeps existing results from being replaced by a new location search on the next resume.
		// An empty or null list leaves the flag unchanged.
		if (mMapResults != null && mMapResults.size() > 0) {
			updateCurrentLocation = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * An empty method which can be overridden to save any information that corresponds to the activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * This is the onCreateOptionsMenu method.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		Log.d("NWMapActivity", "Creating Options Menu");

		MenuHelper.onCreateOptionsMenu(this, menu);

		menu.findItem(R.id.menu_find_a).setVisible(true);
		menu.findItem(R.id.menu_list).setVisible(true);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * This is the onPrepareOptionsMenu method.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuHelper.onPrepareOptionsMenu(this, menu);

		Log.d("NWMapActivity", new Integer(mCurrentView).toString());
		if (mCurrentView == LIST_VIEW) {
			// if List is showing offer the Map View
			menu.findItem(R.id.menu_list).setTitle("Map View");
			menu.findItem(R.id.menu_list).setIcon(R.drawable.menu_map);
		}
		else {
			// Map or Error showing offer the List View
			menu.findItem(R.id.menu_list).setTitle("List View");
			menu.findItem(R.id.menu_list).setIcon(R.drawable.menu_list);
		}
		if (mMapType == FIND_BRRS_MAP_TYPE) {
			// Relabel the find menu and hide the search by name
			menu.findItem(R.id.menu_find_a).setTitle("Find a Repair Shop");
			menu.findItem(R.id.by_name).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * This is the onOptionsMenuClosed method.
	 */
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	/**
	 * This is the onMenuItemSelected method.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
		case R.id.by_my_location:
			Log.d("NWMapActivity", "Selected By My Location");

			// Clearing the results makes updateMap start a fresh location search instead of
			// redrawing old results.
			mMapResults = null;
			updateMap();

			processed = true;
			break;

		case R.id.by_address:
			Log.d("NWMapActivity", "Selected By Address");

			// showDialog runs first because onCreateDialog assigns alertAddressDialog. The view
			// lookups below need that dialog and its content.
			showDialog(ALERT_FIND_BY_ADDRESS);
			((TextView) alertAddressDialog.findViewById(R.id.dialog_find_by_address_street)).addTextChangedListener(findByAddressTextWatcher);
			((TextView) alertAddressDialog.findViewById(R.id.dialog_find_by_address_city)).addTextChangedListener(findByAddressTextWatcher);
			((Spinner) alertAddressDialog.findViewById(R.id.dialog_find_by_address_state))
					.setOnItemSelectedListener(findByAddressSpinnerListener);
			enableOrDisableFindButton(FIND_BY_ADDRESS);

			processed = true;
			break;

		case R.id.by_zip:
			Log.d("NWMapActivity", "Selected By Zip");

			showDialog(ALERT_FIND_BY_ZIP);
			((TextView) alertZipDialog.findViewById(R.id.dialog_find_by_zip_zip)).addTextChangedListener(findByZipTextWatcher);
			// Sets the initial button state for the current text. The watcher only fires on later
			// edits.
			enableOrDisableFindButton(FIND_BY_ZIP);

			processed = true;
			break;

		case R.id.by_name:
			Log.d("NWMapActivity", "Selected By Name");

			showDialog(ALERT_FIND_BY_NAME);
			((TextView) alertNameDialog.findViewById(R.id.dialog_find_by_name_firstname)).addTextChangedListener(findByNameTextWatcher);
			((TextView) alertNameDialog.findViewById(R.id.dialog_find_by_name_lastname)).addTextChangedListener(findByNameTextWatcher);
			((Spinner) alertNameDialog.findViewById(R.id.dialog_find_by_name_state)).setOnItemSelectedListener(findByNameSpinnerListener);
			enableOrDisableFindButton(FIND_BY_NAME);

			processed = true;
			break;

		// Toggles between map and list. viewToShow records the choice so that updateMap and a
		// return from detail screens keep it.
		case R.id.menu_list:
			if (mCurrentView == MAP_VIEW) {
				viewToShow = LIST_VIEW;
				showResultsInList();
			}
			else if (mCurrentView == LIST_VIEW) {
				viewToShow = MAP_VIEW;
				updateMap();
			}
			processed = true;
			break;
		default:
			processed = super.onMenuItemSelected(featureId, item);
			break;
		}

		return processed;
	}

	/**
	 * Create different dialog requests, currently supports:
	 * <ul>
	 * <li>Location Services</li>
	 * <li>Find by Address</li>
	 * <li>Find by Zip</li>
	 * <li>Find by Name</li>
	 * </ul>
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;

		switch (id) {
		case ALERT_FIND_BY_ADDRESS:

			builder = new AlertDialog.Builder(this).setView(
					((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_find_by_address, (ViewGroup) findViewById(R.id.layout_root)))

			.setInverseBackgroundForced(true)

			.setTitle(R.string.find_by_address)

			.setPositiveButton(R.string.dialog_button_find, findByAddressClickListener);

			alertAddressDialog = builder.create();

			dialog = alertAddressDialog;
			break;

		case ALERT_FIND_BY_ZIP:

			builder = new AlertDialog.Builder(this).setView(
					((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_find_by_zip, (ViewGroup) findViewById(R.id.layout_root)))

			.setInverseBackgroundForced(true)

			.setTitle(R.string.find_by_zip)

			.setPositiveButton(R.string.dialog_button_find, findByZipClickListener);

			alertZipDialog = builder.create();

			dialog = alertZipDialog;
			break;

		case ALERT_FIND_BY_NAME:

			builder = new AlertDialog.Builder(this).setView(
					((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_find_by_name, (ViewGroup) findViewById(R.id.layout_root)))

			.setInverseBackgroundForced(true)

			.setTitle(R.string.find_by_name)

			.setPositiveButton(R.string.dialog_button_find, findByNameClickListener);

			alertNameDialog = builder.create();

			dialog = alertNameDialog;
			break;

		case ALERT_LOCATION_SERVICES:
			dialog = new AlertDialog.Builder(this)

			.setTitle(R.string.alert_location_services_title)

			.setMessage(R.string.alert_location_services_description)

			.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Reuses the detail request code, so coming back from settings also restores
					// the last view in onActivityResult.
					startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), AGENT_DETAIL_REQUEST_CODE);
				}
			})

			.setNegativeButton("Cancel", null).create();
			break;

		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	// disable the find button until the required edit text boxes have values
	private void enableOrDisableFindButton(int findType) {
		switch (findType) {
		case FIND_BY_ADDRESS:
			String addressString, cityString;
			addressString = ((TextView) alertAddressDialog.findViewById(R.id.dialog_find_by_address_street)).getText().toString();
			cityString = ((TextView) alertAddressDialog.findViewById(R.id.dialog_find_by_address_city)).getText().toString();

			// Incomplete address data is allowed, so the button stays enabled
			Log.d("NWMapActivity", "Address: " + addressString + "; City: " + cityString + "; State Value: "
					+ findByAddressStateValue);
			break;

		case FIND_BY_ZIP:
			if (((TextView) alertZipDialog.findViewById(R.id.dialog_find_by_zip_zip)).getText() != null
					&& ((TextView) alertZipDialog.findViewById(R.id.dialog_find_by_zip_zip)).getText().toString().trim().length() > 4) {
				alertZipDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
				alertZipDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}
			else {
				alertZipDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				alertZipDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(false);
			}
			break;

		case FIND_BY_NAME:
			if (((TextView) alertNameDialog.findViewById(R.id.dialog_find_by_name_lastname)).getText() != null
					&& ((TextView) alertNameDialog.findViewById(R.id.dialog_find_by_name_lastname)).getText().toString().trim().length() > 0) {
				alertNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				alertNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
			}
			else {
				alertNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				alertNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(false);
			}
			break;

		default:
			break;
		}
	}

	private void requestCurrentLocation() {
		// Get the location information
		mProvider = mLocationManager.getBestProvider(new Criteria(), true);

		// Request the Mappables
		requestMappables();
	}

	/**
	 * Shows the progress or error message for the given map type and switches to the matching view.
	 * @param mapType
	 *            the map type the message is shown for
	 * @param message
	 *            the identifier of the message to display
	 */
	private void populateMessaging(final int mapType, final int message) {
		switch (message) {
		case LOCATION_MESSAGE:
			mProgressDescription.setText(R.string.nwmap_find_location_progress_description);
			mProgressUserAction.setText(R.string.nwmap_progress_user_action);
			toggleView(PROCESSING_VIEW);
			break;
		case SEARCH_MESSAGE:
			if (mapType == FIND_AGENT_MAP_TYPE) {
				mProgressDescription.setText(R.string.nwmap_find_agent_progress_description);
			}
			else {
				mProgressDescription.setText(R.string.nwmap_find_repair_shop_progress_description);
			}
			mProgressUserAction.setText(R.string.nwmap_progress_user_action);
			toggleView(PROCESSING_VIEW);
			break;

		case NO_GPS_MESSAGE:
			if (mapType == FIND_AGENT_MAP_TYPE) {
				mErrorMessageDescription.setText(R.string.nwmap_find_agent_error_no_gps_descr);
			}
			else {
				mErrorMessageDescription.setText(R.string.nwmap_find_repair_shop_error_no_gps_descr);
			}
			mErrorMessageUserAction.setText("");
			toggleView(ERROR_VIEW);
			break;

		case NO_RESULTS_MESSAGE:
			mErrorMessageDescription.setText(R.string.nwmap_error_message_descr);
			if (mapType == FIND_AGENT_MAP_TYPE) {
				mErrorMessageUserAction.setText(R.string.nwmap_find_agent_error_message_action);
			}
			else {
				mErrorMessageUserAction.setText(R.string.nwmap_find_repair_shop_error_message_action);
			}
			toggleView(ERROR_VIEW);
			break;

		case CANT_FIND_LOCATION_MESSAGE:
			mErrorMessageDescription.setText(R.string.nwmap_location_service_lock_error_descr);
			mErrorMessageUserAction.setText(R.string.nwmap_location_service_lock_error_user_action);
			toggleView(ERROR_VIEW);
			break;

		case NETWORK_NOT_AVAILABLE_MESSAGE:
			mErrorMessageDescription.setText(R.string.error_network_connection_description);
			mErrorMessageUserAction.setText(R.string.error_network_connection_user_action);
			toggleView(ERROR_VIEW);
			break;
		default:
			break;
		}
	}

	/**
	 * This toggles the views between MAP, PROCESSING, ERROR and LIST based on a view identifier.
	 * @param viewIdentifier
	 *            the identifier for which view to show
	 */
	private void toggleView(int viewIdentifier) {
		// Update rolling timeout
		updateRollingTimeout();

		Log.d("NWMapActivity", "INSIDE TOGGLEVIEW");
		// mCurrentView always follows the view shown. viewToShow changes only for the map and list
		// views, so it remembers the last result view across processing and error screens.
		mCurrentView = viewIdentifier;

		switch (viewIdentifier) {
		case MAP_VIEW:
			Log.d("NWMapActivity", "Changing to Map View");
			mMapView.setVisibility(View.VISIBLE);
			mProcessingView.setVisibility(View.GONE);
			mErrorView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			viewToShow = MAP_VIEW;
			break;

		case PROCESSING_VIEW:
			Log.d("NWMapActivity", "Changing to Processing View");
			mMapView.setVisibility(View.GONE);
			mProcessingView.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			break;

		case ERROR_VIEW:
			Log.d("NWMapActivity", "Changing to Error View");
			mMapView.setVisibility(View.GONE);
			mProcessingView.setVisibility(View.GONE);
			mErrorView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			break;

		case LIST_VIEW:
			Log.d("NWMapActivity", "Changing to List View");
			mMapView.setVisibility(View.GONE);
			mProcessingView.setVisibility(View.GONE);
			mErrorView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			viewToShow = LIST_VIEW;
			break;

		default:
			break;
		}
	}

	/**
	 * Processes the new mappable elements or attempts a new coordinate search. This method is also responsible for triggering the
	 * draw of the new mappables if the list of Mappables is successfully loaded/retrieved.
	 */
	private void updateMap() {
		if (SystemServiceHelper.isNetworkEnabled(NWMapActivity.this)) {
			// An empty list is treated like no results, so a new location search is started.
			if (mMapResults != null && mMapResults.size() != 0) {
				Log.d("NWMapActivity", "Showing Results on map");

				switch (viewToShow) {
				case MAP_VIEW:
					showResultsOnMap();
					break;

				case LIST_VIEW:
					showResultsInList();
					break;

				default:
					break;
				}
			}
			else {
				// Check to see if there are any location service providers available to attempt to find location
				if (SystemServiceHelper.isLocationServiceProviderAvailable(NWMapActivity.this)) {
					Log.d("NWMapActivity", "Inside UpdateMap method ... starting new thread.");

					// Start the timer thread; it stops once locationFound is set
					(new Thread(new LocationSearchTimer(LOCATION_SERVICE_TIME_OUT_TIME, LOCATION_SERVICE_TIME_OUT))).start();

					populateMessaging(mMapType, LOCATION_MESSAGE);

					if (!findByName) {
						requestCurrentLocation();
					}
				}
				else {
					populateMessaging(mMapType, NO_GPS_MESSAGE);

					showDialog(ALERT_LOCATION_SERVICES);
				}
			}
		}
		else {
			Log.d("NWMapActivity", "Error Occurred... Network not available");
			populateMessaging(mMapType, NETWORK_NOT_AVAILABLE_MESSAGE);
		}
	}

	/**
	 * Based on the instance type determine the correct common service request to submit.
	 * @return the common service request type
	 */
	private int determineRequestTag() {

		// Stays 0 for an unknown map type. The default company name is also set here as a side
		// effect and is used by the list view.
		int requestTag = 0;

		switch (mMapType) {
		case FIND_AGENT_MAP_TYPE:
			// Agent by location
			requestTag = NationwideService.REQUEST_NWMAP_FIND_AGENT_BY_LOCATION_TASK;
			defaultCompanyNameToDisplay = getString(R.string.map_detail_agent_default_company_name);
			break;

		case FIND_BRRS_MAP_TYPE:
			// Repair shop by location
			requestTag = NationwideService.REQUEST_NWMAP_FIND_BRRS_BY_LOCATION_TASK;
			defaultCompanyNameToDisplay = getString(R.string.map_detail_brrs_default_company_name);
			break;

		default:
			break;
		}
		return requestTag;
	}

	/**
	 * This method is responsible for the display of the results as map markers on the map itself.
	 */
	private void showResultsOnMap() {
		// Nothing to mark or to zoom to
		if (mMapResults.isEmpty()) {
			populateMessaging(mMapType, NO_RESULTS_MESSAGE);
			return;
		}
		mMapView.getOverlays().clear();

		Log.d("NWMapActivity", "Map Result Size: " + mMapResults.size());

		MappableItemizedOverlay mappableItemizedOverlay = new MappableItemizedOverlay(getResources().getDrawable(R.drawable.icon_nwframe),
				this, mMapView, getResources(), mMapType);

		// Create the Overlay items for the map
		for (int currentCount = mMapResults.size() - 1; currentCount > -1; currentCount--) {
			MappableItemizedOverlayItem itemizedOverlayItem = new MappableItemizedOverlayItem(mMapResults.get(currentCount)
					.getMappableElement());
			mappableItemizedOverlay.addOverlayItem(itemizedOverlayItem);
		}

		mMapView.getOverlays().add(mappableItemizedOverlay);

		// Use the largest latitude and longitude and smallest latitude and longitude to determine zoom area for map
		// Initialize the largest latitude and longitude and smallest latitude and longitude
		int largestLatitude = mMapResults.get(0).getMappableElement().getLatitudeInMicroDegrees();
		int smallestLatitude = largestLatitude;
		int largestLongitude = mMapResults.get(0).getMappableElement().getLongitudeInMicroDegrees();
		int smallestLongitude = largestLongitude;

		// Loop through the results and determine which are the largest and the smallest Latitudes and Longitudes
		for (int currentMap = mMapResults.size() - 1; currentMap > -1; currentMap--) {
			MappableElement currentResultElement = mMapResults.get(currentMap).getMappableElement();

			Log.d("NWMapActivity", "Current Result Location (Lat / Long): " + currentResultElement.getLatitude() + " / "
					+ currentResultElement.getLongitude());

			int currentLatitude = currentResultElement.getLatitudeInMicroDegrees();
			int currentLongitude = currentResultElement.getLongitudeInMicroDegrees();

			if (currentLatitude > largestLatitude) {
				largestLatitude = currentLatitude;
			}
			if (currentLatitude < smallestLatitude) {
				smallestLatitude = currentLatitude;
			}
			if (currentLongitude > largestLongitude) {
				largestLongitude = currentLongitude;
			}
			if (currentLongitude < smallestLongitude) {
				smallestLongitude = currentLongitude;
			}
		}

		// Define how much additional padding you would like to allow for on the map
		int mapPadding = 25000;

		// Zoom to the area we need to see the different Latitude and Longitudes
		mMapController.zoomToSpan(largestLatitude - smallestLatitude + mapPadding, largestLongitude - smallestLongitude + mapPadding);

		Log.d("NWMapActivity", "Largest numbers (Lat / Long): " + largestLatitude + " / " + largestLongitude);
		Log.d("NWMapActivity", "Smallest numbers (Lat / Long): " + smallestLatitude + " / " + smallestLongitude);

		// Calculate the center and then animate to that coordinate
		int centerLatitude = largestLatitude - ((largestLatitude - smallestLatitude) / 2);
		int centerLongitude = largestLongitude - ((largestLongitude - smallestLongitude) / 2);

		Log.d("NWMapActivity", "Center Point for zooming (Lat / Long): " + centerLatitude + " / " + centerLongitude);
		GeoPoint point = new GeoPoint(centerLatitude, centerLongitude);

		mMapController.animateTo(point);

		toggleView(MAP_VIEW);
	}

	/**
	 * This method is responsible for showing the results as a list in the view instead of showing them on the map itself.
	 */
	private void showResultsInList() {
		if (mMapResults != null) {
			LinearLayout listViewPlaceholder = (LinearLayout) findViewById(R.id.list_view_placeholder);
			listViewPlaceholder.removeAllViews();

			int currentResult = 0;

			for (int i = 0; i < mMapResults.size(); i++) {
				MappableElement mappableElement = mMapResults.get(i).getMappableElement();
				// Rows are numbered only among elements that show a callout. The searched-point
				// entry therefore gets no row and uses no number.
				if (mappableElement.shouldDisplayCallout()) {

					// Get the JSON String from the mappables list
					String jsonString = mappableElement.getJsonString();

					// Get the number
					currentResult++;

					LinearLayout listViewRow = (LinearLayout) getLayoutInflater().inflate(R.layout.list_view_row, null);
					Log.d("NWMapActivity", mappableElement.toString());

					((TextView) listViewRow.findViewById(R.id.list_view_row_number)).setText(Integer.toString(currentResult));

					TextView listRowName = ((TextView) listViewRow.findViewById(R.id.list_view_row_name));
					if (mappableElement.getCompanyName() != null && mappableElement.getCompanyName().trim().length() > 0) {
						listRowName.setText(mappableElement.getCompanyName().trim());
					}
					else {
						listRowName.setText(defaultCompanyNameToDisplay);
					}

					if (mappableElement.shouldDisplayCertification()) {
						listRowName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_ribbon, 0);
					}

					StringBuilder contactName = new StringBuilder();
					contactName.append("Contact: ");

					if (mappableElement.getContactName() != null && mappableElement.getContactName().trim().length() > 0) {
						contactName.append(mappableElement.getContactName().trim());
					}
					else {
						contactName.append(getString(R.string.map_detail_info_not_available));
					}
					((TextView) listViewRow.findViewById(R.id.list_view_row_contact)).setText(contactName.toString());

					// Distance is shown in miles when present. With no distance the row keeps the
					// layout's default text.
					if (mappableElement.getDistance() != null) {
						((TextView) listViewRow.findViewById(R.id.list_view_row_distance)).setText(mappableElement.getDistance().toString()
								+ " miles");
					}

					((LinearLayout) listViewRow.findViewById(R.id.list_row)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Log.d("NWMapActivity", "Row item clicked");
							Log.d("NWMapActivity", "MappableElement JSON String = " + jsonString);

							launchDetailsScreenForResult(jsonString);
						}
					});
					listViewPlaceholder.addView(listViewRow);
				}
			}
		}
		toggleView(LIST_VIEW);
	}

	/**
	 * This method is responsible for processing the mappable elements that are returned via the broadcast receiver and parsing the JSON
	 * information into elements. Afterwards it updates the map to display the results.
	 * 
	 * @param intent
	 *            the intent information submitted to the broadcast receiver
	 */
	private void processMappableResults(Intent intent) {
		Log.d("NWMapActivity", "Processing Agents");

		// Reset the RequestUUID
		mRequestUUID = null;

		if (!intent.getBooleanExtra(NationwideService.REQUEST_ERROR, false)) {
			// Collect the location details from the response (to calculate distance)
			Double geoLatitude = intent.getExtras().getDouble("RequestLatitude");
			Double geoLongitude = intent.getExtras().getDouble("RequestLongitude");

			Log.d("NWMapActivity", "Location (Lat / Long): " + geoLatitude + " / " + geoLongitude);

			// Create the Mappable List
			if (mMapResults == null) {
				mMapResults = new ArrayList<Mappable>();
			}
			else {
				mMapResults.clear();
			}

			// Parse the JSON results into Agent/BRRS Objects
			String jsonResults = intent.getStringExtra("JSONResult");
			Log.d("NWMapActivity", "Returned json result is : " + jsonResults);

			try {
				if (mMapType == FIND_AGENT_MAP_TYPE) {
					Log.d("NWMapActivity", "Parsing Agent Results");
					mMapResults.addAll(JSONHelper.parseAgentResults(jsonResults));
				}

				else if (mMapType == FIND_BRRS_MAP_TYPE) {
					Log.d("NWMapActivity", "Parsing Repair Shop Results");
					mMapResults.addAll(JSONHelper.parseRepairShopResults(jsonResults));
				}

				// If the request coordinates are not in error and this was not a search by name (tag 4)
				if (!"error".equalsIgnoreCase(intent.getExtras().getString("RequestCoords"))
						&& intent.getExtras().getInt("RequestTag") != NationwideService.REQUEST_NWMAP_FIND_AGENT_BY_NAME_TASK) {
					SearchCriteria searchCriteria = new SearchCriteria();
					// Set the found coordinates
					searchCriteria.setLatitude(geoLatitude);
					searchCriteria.setLongitude(geoLongitude);
					mMapResults.add(searchCriteria);
				}

				// Launch the attempt to update the map, or say that nothing was found (an empty list
				// would make updateMap start a location search)
				if (mMapResults.isEmpty()) {
					populateMessaging(mMapType, NO_RESULTS_MESSAGE);
				}
				else {
					updateMap();
				}
			}
			catch (Exception e) {
				Log.d("NWMapActivity", "Error parsing JSON Results : " + jsonResults);
				populateMessaging(mMapType, NO_RESULTS_MESSAGE);
			}
		}
		else {
			populateMessaging(mMapType, NO_RESULTS_MESSAGE);
		}
	}

	/**
	 * This submits the requests for agents within a location.
	 */
	private void requestMappables() {

		// Create a new UUID
		mRequestUUID = UUID.randomUUID().toString();
		// Make sure there is a provider
		if (mProvider == null) {
			mProvider = mLocationManager.getBestProvider(new Criteria(), true);
		}
		Log.d("NWMapActivity", "Provider is : " + mProvider);
		// Create a request to find the mappables near the current location
		MappingServiceRequest request = new MappingServiceRequest();
		request.setRequestTag(determineRequestTag());
		request.setRequestUUID(mRequestUUID);
		request.setNationwideProperties(((NationwideApplication) NWMapActivity.this.getApplication()).getNationwideProperties());
		// Without a fix nothing is sent, and the new UUID is only stored. The search then starts
		// from onLocationChanged, which calls back here while updateCurrentLocation is true.
		if (location != null) {
			request.setLocation(location);

			locationFound = true;
			// A null result list tells a running search timer that the search is still pending.
			mMapResults = null;
			populateMessaging(mMapType, SEARCH_MESSAGE);

			// Issue the request
			((NationwideApplication) getApplication()).getNationwideService().performMappingServiceRequest(request);
		}
	}

	/**
	 * Updates the NationwideActivity that there has been user activity so we can start a rollingTimeoutInMilliseconds.
	 */
	private void updateRollingTimeout() {
		// Create another alarm to check the rollingTimeoutInMilliseconds if the user is logged in.
		if (((NationwideApplication) getApplication()).isLoggedIn()) {
			// Start the rolling timeout.
			AlarmHelper.createRollingTimeoutAlarm(((NationwideApplication) getApplication()).getApplicationContext(),
					((NationwideApplication) getApplication()).getRollingTimeOut());
		}
	}

	/**
	 * This launches the MappableDetailActivity and sends it the information for the selected mappable element so that it can be used
	 * to populate fields of data.
	 * @param jsonMappableElement
	 *            the JSON string of the selected mappable element
	 */
	private void launchDetailsScreenForResult(String jsonMappableElement) {
		Intent intent = new Intent(NWMapActivity.this, MappableDetailActivity.class);
		// pass the selected item's data as extras with the intent
		intent.putExtra("MappableResult", jsonMappableElement);
		intent.putExtra(EXTRA_MAP_TYPE, mMapType);
		startActivityForResult(intent, AGENT_DETAIL_REQUEST_CODE);
	}

	/**
	 * Restores the previously shown view when returning from the detail screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from the detail screen
		if (requestCode == AGENT_DETAIL_REQUEST_CODE) {
			Log.d("NWMapActivity", "Inside on Activity Result AGENT DETAIL REQUEST CODE");
			mCurrentView = viewToShow;
			backFromAgentDetailActivity = true;
			toggleView(viewToShow);
		}
	}

	/**
	 * Timer that broadcasts a timeout when a location or search does not complete in time.
	 */
	private class LocationSearchTimer implements Runnable {

		/** The default timeout time in milliseconds. */
		private long timeoutInMillis = 10000;
		private String locationOrAgentSearch;

		/**
		 * Creates a timer with the given timeout and timeout type.
		 */
		public LocationSearchTimer(long timeoutInMillis, String locationOrAgentSearch) {
			// Set the timeoutInMilliseconds
			this.timeoutInMillis = timeoutInMillis;
			this.locationOrAgentSearch = locationOrAgentSearch;
		}

		/**
		 * This method will start the timer.
		 */
		public void run() {
			Log.d("NWMapActivity", "Starting timer run method");

			long startTimeInMillis = (new Date()).getTime(); // get the start time

			Log.d("NWMapActivity", "Location Found = " + locationFound);
			Log.d("NWMapActivity", "Find by name  = " + findByName);
			// Keep looping until the time difference between the current time and the startTimeInMilliseconds
			// is greater than the timeoutInMilliseconds
			// The search timer runs until results are in, whether or not a location was found
			while (!locationFound || findByName || LOCATION_SEARCH_TIME_OUT.equalsIgnoreCase(locationOrAgentSearch)) {
				// Sleep
				try {
					Thread.sleep(500);
				}
				catch (Exception e) {}

				// Reset the current timeInMilliseconds
				long currentTimeInMillis = (new Date()).getTime();

				// Check if the location was found or the experience is being reset
				if (LOCATION_SERVICE_TIME_OUT.equalsIgnoreCase(locationOrAgentSearch) && locationFound) {
					Log.d("NWMapActivity",
							"LocationSearchTimer->if (LOCATION_SERVICE_TIME_OUT.equalsIgnoreCase(locationOrAgentSearch) && locationFound) ");

					// Cancel the thread
					break;
				}

				else if (LOCATION_SEARCH_TIME_OUT.equalsIgnoreCase(locationOrAgentSearch) && mMapResults != null) {
					Log.d("NWMapActivity",
							"LocationSearchTimer->if (LOCATION_SEARCH_TIME_OUT.equalsIgnoreCase(locationOrAgentSearch) && locationFound) ");

					// Cancel the thread
					break;
				}

				// Verify if the timeout has been exceeded
				if ((currentTimeInMillis - startTimeInMillis) > timeoutInMillis) {
					Log.d("NWMapActivity", "Inside timer runnable match condition");

					Intent intent = new Intent(NationwideService.REQUEST_COMPLETE_EVENT);
					intent.putExtra(TIME_OUT_KEY, locationOrAgentSearch);

					sendBroadcast(intent);
					break;
				}
			}

			Log.d("NWMapActivity", "Completed timer run method.");
		}
	}
}
