/*
 * Shows the logged-in customer's assigned agents. On resume it either reuses agent JSON cached on
 * the application's getLou() object or sends a service request stamped with a fresh UUID. The
 * broadcast receiver only accepts a completion broadcast that carries that task tag and UUID.
 * processResponse routes by agent count: none shows the no-agent panel, one opens
 * MyAgentInfoActivity directly, and more builds a clickable list. Failures go through
 * processErrorMessage, which either starts login or fills the error panel and then clears the
 * cached JSON, while toggleView keeps one of four panels visible.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.Agent;
import com.zaldarix.mobile.android.nwmobile.model.JSONError;
import com.zaldarix.mobile.android.nwmobile.service.MyAgentInfoServiceRequest;
import com.zaldarix.mobile.android.nwmobile.service.NationwideService;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

import java.util.UUID;

import org.json.JSONException;

public class MyAgentInfoMenuActivity  extends NWActivity{
	/**
	 * MY_AGENT_INFO_LOG_OUT is compared against the result code, while LOG_IN and DISPLAY are
	 * request codes that onActivityResult uses to tell which started screen returned.
	 */
	final static int MY_AGENT_INFO_LOG_OUT = 2;
	private final static int MY_AGENT_INFO_LOG_IN = 0;
	private final static int MY_AGENT_INFO_DISPLAY = 1;
	
	/**
	 * View-state values for toggleView; each one makes its own panel visible and hides the other
	 * three.
	 */
	private final int PROCESSING_VIEW = 0;
	private final int RESULTS_VIEW = 1;
	private final int NO_AGENTS_VIEW = 2;
	private final int ERROR_VIEW = 3;

	private View mProcessingView;
	private View mResultsView;
	private View mNoAgentAssignedView;
	private View mErrorView;
	
	/**
	 * Replaced on every lookupAgentInfo call, so a broadcast answering an earlier request no
	 * longer matches and is ignored by the receiver.
	 */
	private String mRequestUUID = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title feature must be requested before setContentView, and its layout can
		// only be installed with setFeatureInt afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.my_agent_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
		
		TextView localTitle = (TextView) findViewById(R.id.title);
		localTitle.setText(R.string.my_agent_title);
		
		mProcessingView = findViewById(R.id.my_agent_list_processing);
		mResultsView = findViewById(R.id.my_agent_list);
		mNoAgentAssignedView = findViewById(R.id.my_agent_not_assigned);
		mErrorView = findViewById(R.id.my_agent_list_error);

		Button findAgentButton = (Button) findViewById(R.id.find_an_agent_button);
		findAgentButton.setOnClickListener(findAnAgentListener);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
        // Registered here and unregistered in onPause, so completion broadcasts are only handled
        // while this screen is in the foreground.
        registerReceiver(receiver, new IntentFilter(NationwideService.REQUEST_COMPLETE_EVENT));

		// A NullPointerException from the application's session objects is treated as an expired
		// session (code 9000), which sends the user to the login screen.
		try{
	        if (((NationwideApplication) getApplication()).isLoggedIn()) {
				lookupAgentInfo();
	        } else {
	        	attemptLogin();
	        }
		}
		catch(NullPointerException e){
			processErrorMessage("9000");
			e.printStackTrace();
		}  

	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    	
        unregisterReceiver(receiver);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MyAgentInfoMenuActivity", "**********\n\nIn onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		
		// The result code is checked first, so a log-out result skips all request-code handling.
		switch(resultCode){
			case MyAgentInfoMenuActivity.MY_AGENT_INFO_LOG_OUT:{
				Log.d("MyAgentInfoMenuActivity", "Logged user out... What do we do now?");
				break;
			}
			default:{
				
				switch(requestCode){
					// If login succeeded, nothing is done here because onResume runs next and
					// performs the lookup.
					case MyAgentInfoMenuActivity.MY_AGENT_INFO_LOG_IN:{
						if(!((NationwideApplication) getApplication()).isLoggedIn()){
							//User is not logged in...
							Log.d("MyAgentInfoMenuActivity", "Not Logged in...");
							finish();
						}
						break;
					}
					
					case MyAgentInfoMenuActivity.MY_AGENT_INFO_DISPLAY:{
						try {
							// With zero or one cached agent the list was never shown, and resuming
							// would run lookupAgentInfo again and reopen the single-agent screen,
							// so the screen closes instead.
							if(((NationwideApplication) getApplication()).getLou().getAgentInfoJSON() == null || JSONHelper.getJSONStringsFromJSONArray(((NationwideApplication) getApplication()).getLou().getAgentInfoJSON()).length <= 1){
								//Exit to Main Menu
								finish();
							}
						}
						catch(NullPointerException e){
							processErrorMessage("9000");
							e.printStackTrace();
						}  

						// An ERRORTYPE extra of 2 from the detail screen also closes this screen;
						// a missing extra reads as 0.
						if(data.getIntExtra("ERRORTYPE",0) == 2){
							//Exit to Main Menu
							finish();
						}
						break;
					}
				}
			}
		}

	}
	
    @Override
    public boolean  onCreateOptionsMenu(final Menu menu) {
    	super.onCreateOptionsMenu(menu);
        return MenuHelper.onCreateOptionsMenu(this, menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuHelper.onPrepareOptionsMenu(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	protected void toggleView(int viewState) {
		// The base call refreshes the rolling timeout even for a value matching no case, which
		// changes no visibility.
		super.toggleView(viewState);

		switch(viewState){
			case PROCESSING_VIEW:{
				mProcessingView.setVisibility(View.VISIBLE);
				mResultsView.setVisibility(View.GONE);
				mNoAgentAssignedView.setVisibility(View.GONE);
				mErrorView.setVisibility(View.GONE);
				break;
			}
			case RESULTS_VIEW:{
				mProcessingView.setVisibility(View.GONE);
				mResultsView.setVisibility(View.VISIBLE);
				mNoAgentAssignedView.setVisibility(View.GONE);
				mErrorView.setVisibility(View.GONE);
				break;
			}
			case NO_AGENTS_VIEW:{
				mProcessingView.setVisibility(View.GONE);
				mResultsView.setVisibility(View.GONE);
				mNoAgentAssignedView.setVisibility(View.VISIBLE);
				mErrorView.setVisibility(View.GONE);
				break;
			}
			case ERROR_VIEW:{
				mProcessingView.setVisibility(View.GONE);
				mResultsView.setVisibility(View.GONE);
				mNoAgentAssignedView.setVisibility(View.GONE);
				mErrorView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Every call shows the processing panel and makes a new UUID, even when cached JSON answers at
	 * once and no request is sent.
	 */
	private void lookupAgentInfo() throws NullPointerException {
		TextView progressDesc = (TextView) findViewById(R.id.progress_description);
		progressDesc.setText(R.string.my_agent_progress_description);
		
		TextView progressUserAction = (TextView) findViewById(R.id.progress_user_action);
		progressUserAction.setText(R.string.progress_default_user_action);
		
		toggleView(PROCESSING_VIEW);
		mRequestUUID = UUID.randomUUID().toString();
		
		// A cache hit is handled synchronously; only a miss goes to the service, whose answer
		// comes back through the receiver.
		if(((NationwideApplication) getApplication()).getLou().getAgentInfoJSON() != null){
			processResponse(JSONHelper.getJSONStringsFromJSONArray(((NationwideApplication) getApplication()).getLou().getAgentInfoJSON()));
		}
		else{
	        MyAgentInfoServiceRequest request = new MyAgentInfoServiceRequest();
			request.setRequestTag(NationwideService.REQUEST_MY_AGENT_INFO_TASK);
			// The tag and UUID set here are what the receiver matches against in the completion
			// broadcast.
			request.setRequestUUID(mRequestUUID);
			request.setCustomerUri(((NationwideApplication) getApplication()).getLou().getCustomerUri());
			request.setNationwideProperties(((NationwideApplication) getApplication()).getNationwideProperties());
	        
			((NationwideApplication) getApplication()).getNationwideService().performMyAgentInfoServiceRequest(request);
	        Log.d("MyAgentInfoActivity", "Requesting Service Information for Agents");
		}
	}
	
	private void processResponse(String[] agents) {
		// For example, three agent strings take the default branch and give rows tagged 0, 1 and
		// 2.
		switch(agents.length){
			case 0:{
		        toggleView(NO_AGENTS_VIEW);
				break;
			}
			case 1:{
				// A single agent is shown directly without the list
				Intent intent = new Intent(this, MyAgentInfoActivity.class);
				intent.putExtra("MyAgentInfoJSON", agents[0]);
	            
				startActivityForResult(intent, MY_AGENT_INFO_DISPLAY);
				break;
			}
			default:{
				// On a parse failure processErrorMessage has already switched panels, so the
				// results panel is not shown.
				if (displayListOfAgents(agents)) {
				    toggleView(RESULTS_VIEW);
				}
				break;
			}
		}
	}
	
	/**
	 * Rebuilds the list from scratch; each row's tag is its index into the array so the click
	 * listener can find the same agent. Returns false when an agent fails to parse.
	 */
	private boolean displayListOfAgents(String[] agentJSONArray){

		LinearLayout myAgentListRowPlaceholder = (LinearLayout) findViewById(R.id.my_agent_list_placeholder);
		// Lookup runs on every resume, so old rows are cleared first or they would be listed
		// twice.
		myAgentListRowPlaceholder.removeAllViews();
		int ii=0;
		for(String agentJSONString : agentJSONArray){
			LinearLayout newRow = (LinearLayout) getLayoutInflater().inflate(R.layout.my_agent_list_row, null);
			
			LinearLayout myAgentListRow = (LinearLayout) newRow.findViewById(R.id.my_agent_list_row);
			TextView agencyName = (TextView) newRow.findViewById(R.id.my_agent_list_row_agency_name);
			TextView agentName  = (TextView) newRow.findViewById(R.id.my_agent_list_row_agent_name);
			// The tag is the row's position in the array, which the click listener uses to index
			// the cached JSON again.
			myAgentListRow.setTag(new Integer(ii++));
			myAgentListRow.setOnClickListener(displayMyAgentInfoListener);
			
			try {
				Log.d("MyAgentInfoActivity", "Parsing Agent Info for agent: " + agentJSONString);
				Agent agent = JSONHelper.parseSingleAgentInfo(agentJSONString);
				// A null agent still gets its row added, with the layout's default texts.
				if( agent != null) {
					Log.d("MyAgentInfoActivity", "Agent is not null");
					agencyName.setText(agent.getAgency().getFullName());
					agentName.setText("Contact: " + agent.getFullName());
				}
				else{
					Log.d("MyAgentInfoActivity", "Agent is null. What happened?");
				}
			} catch (JSONException e) {
				Log.d("MyAgentInfoActivity", "Agent Data could not be parsed");
				// A row that fails to parse switches to the error panel and clears the cached
				// JSON, so no more rows are added.
				processErrorMessage("9999");
				return false;
			}
			myAgentListRowPlaceholder.addView(newRow);
		}
		return true;
	}
	
	/**
	 * Opens the map screen in find-agent mode and asks it to use GPS.
	 */
	OnClickListener findAnAgentListener = new OnClickListener() {

		public void onClick(View view) {
			Intent nextScreen = new Intent(MyAgentInfoMenuActivity.this, NWMapActivity.class);
			nextScreen.putExtra(NWMapActivity.EXTRA_MAP_TYPE, NWMapActivity.FIND_AGENT_MAP_TYPE);
			nextScreen.putExtra("UseGPS", true);
	
			startActivity(nextScreen);
		}
	};
		
	OnClickListener displayMyAgentInfoListener = new OnClickListener() {
		
		// Re-reads the cached JSON rather than the array the rows were built from, so the row tag
		// only picks the right agent while that cache still holds the same list.
		public void onClick(View view) {
			try {
				if(((NationwideApplication) getApplication()).isLoggedIn()){
					String listOfAgnetsJSON = ((NationwideApplication) getApplication()).getLou().getAgentInfoJSON();
					String[] agentsJSONArray = JSONHelper.getJSONStringsFromJSONArray(listOfAgnetsJSON);
					Intent intent = new Intent(MyAgentInfoMenuActivity.this, MyAgentInfoActivity.class);
					intent.putExtra("MyAgentInfoJSON", agentsJSONArray[((Integer)view.getTag()).intValue()]);
					
					startActivityForResult(intent, MY_AGENT_INFO_DISPLAY);
				}
				else{
		        	attemptLogin();
				}
			}
			catch(NullPointerException e){
				processErrorMessage("9000");
				e.printStackTrace();
			}  
		}
	};
	
	/**
	 * Each code either starts a session-timeout login or fills the error panel's texts and shows
	 * it.
	 */
	private void processErrorMessage(String errorMsgCode){

		// 9000 is an error that we handle by preemptively letting the user attempt to log in.
		if(errorMsgCode.equals("9000")){
			Intent nextScreen = new Intent(MyAgentInfoMenuActivity.this, LogInActivity.class);
			nextScreen.putExtra("SessionTimeout", true);

			// The login result goes through the login branch of onActivityResult.
			startActivityForResult(nextScreen, MY_AGENT_INFO_LOG_IN);
			
			Log.d("InsuranceCardMenuActivity", "Session Time Out");
		}
		//If we have no networks, display a network error.
		else if(errorMsgCode.equals("9500")){
			TextView progressDesc = (TextView) findViewById(R.id.error_description);
			progressDesc.setText(getResources().getString(R.string.error_network_connection_description));
			
			TextView progressUserAction = (TextView) findViewById(R.id.error_user_action);
			progressUserAction.setText(getResources().getString(R.string.error_network_connection_user_action));
			
			Log.d("InsuranceCardMenuActivity", "Network Connection");
			toggleView(ERROR_VIEW);
		}
		else if(errorMsgCode.equals("0000")){
			TextView error = (TextView) findViewById(R.id.error_description);
			error.setText("Sorry, we could not find an auto insurance ID card for this account.");
			Log.d("InsuranceCardMenuActivity", "No Insurance Cards");
			toggleView(ERROR_VIEW);
		}
		//For all other errors, display the info not available error.
		else{
			TextView progressDesc = (TextView) findViewById(R.id.error_description);
			progressDesc.setText(R.string.error_info_not_available_description);
			
			TextView progressUserAction = (TextView) findViewById(R.id.error_user_action);
			progressUserAction.setText(R.string.error_info_not_available_user_action);
			
			Log.d("InsuranceCardMenuActivity", "9999 - Service Unavailable");
			toggleView(ERROR_VIEW);
		}

		// Done for every code, so the next lookup asks the service again instead of reusing a
		// cached answer.
		try {
			((NationwideApplication) getApplication()).getLou().setAgentInfoJSON(null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MyAgentInfoActivity", "Received a response from the broadcast receiver");
			// Both the task tag and this screen's current UUID must match, or the broadcast is
			// ignored.
			if((intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_MY_AGENT_INFO_TASK) && (intent.getExtras().getString("RequestUUID").equals(mRequestUUID))){
				String resultString = intent.getExtras().getString("JSONResult");
				if(!intent.getExtras().getBoolean(NationwideService.REQUEST_ERROR)){
					try{
						// The result is cached before processResponse so that row clicks and later
						// resumes can read it.
						if(isJSONDataValid(resultString)){
							((NationwideApplication) getApplication()).getLou().setAgentInfoJSON(resultString);
							processResponse(JSONHelper.getJSONStringsFromJSONArray(resultString));
						}
						else{
							processErrorJSON(resultString);
						}
					}
					catch(NullPointerException e){
						e.printStackTrace();
						processErrorMessage("9000");
					}
					catch(Exception e){
						e.printStackTrace();
						toggleView(ERROR_VIEW);
					}
				}
				else{
					processErrorJSON(resultString);
				}
			}
		}
	};
	
	/**
	 * Returns true only when isErrorJSON reports false; if that check throws, the message counts
	 * as an error and goes to processErrorJSON.
	 */
	private boolean isJSONDataValid(String msg) {
		try {
			if (JSONHelper.isErrorJSON(msg) == false){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void processErrorJSON(String msg) {
		
		try {
			JSONError error = JSONHelper.parseErrorJSON(msg);
			String errorCode = error.getErrorCode();

			// A null error code leaves the current panel unchanged.
			if(errorCode != null){
				processErrorMessage(errorCode);
			}
			
		} catch (JSONException e) {
			processErrorMessage("9999");
			e.printStackTrace();
		}
	}
	/**
	 * Unlike the 9000 path, no SessionTimeout extra is passed; the result returns through the
	 * login branch of onActivityResult.
	 */
	private void attemptLogin() {
		Intent nextScreen = new Intent(this, LogInActivity.class);
		startActivityForResult(nextScreen, MY_AGENT_INFO_LOG_IN);
	}

}
