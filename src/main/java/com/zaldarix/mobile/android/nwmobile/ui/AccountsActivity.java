/*
 * Displays the signed-in user's insurance and investment accounts in two tabs, with a progress
 * view and an error view that take turns on screen. On each resume, a logged-in user's account
 * JSON is taken from the object returned by getLou() when both strings are already held there.
 * Otherwise two service requests sharing one UUID are sent, and the broadcast receiver stores each
 * reply as it arrives. Once both strings are present, processResponse validates and parses them
 * into Account lists, builds rows into each tab's placeholder and enables only the tabs that have
 * data. Any failure clears both stored strings and shows the error view or the login screen.
 * Action buttons on the rows open a context menu that starts the insurance card screen or places a
 * phone call.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.Account;
import com.zaldarix.mobile.android.nwmobile.model.BillingDetail;
import com.zaldarix.mobile.android.nwmobile.model.JSONError;
import com.zaldarix.mobile.android.nwmobile.service.AccountServiceRequest;
import com.zaldarix.mobile.android.nwmobile.service.NationwideService;
import com.zaldarix.mobile.android.nwmobile.utils.BillingMessageHelper;
import com.zaldarix.mobile.android.nwmobile.utils.CallHelper;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * Switches between three views (tab scroll view, progress view, error view) through makeVisible,
 * so only one of them is showing at a time.
 */
public class AccountsActivity extends NWActivity
{
	// ----------------------------------------------------
	// Privates...
	// ----------------------------------------------------

	private static final String TAG = "AccountsActivity";

	/**
	 * Request code for the login screen; onActivityResult does not check it and finishes the
	 * activity whenever the user is still logged out.
	 */
	private static final int ACCOUNTS_LOG_IN = 0;
	/**
	 * Item ids for the context menu; onContextItemSelected switches on these values, so each one
	 * must stay distinct.
	 */
	private static final int CONTEXT_MENU_OPTION_INSURANCE_CARD = 0;
	private static final int CONTEXT_MENU_OPTION_BILL = 1;
	private static final int CONTEXT_MENU_OPTION_POLICY = 2;
	private static final int CONTEXT_MENU_OPTION_CLAIM = 3;

	/**
	 * UUID shared by both requests of the current load; the receiver ignores broadcasts carrying
	 * any other UUID, so replies to an older load are dropped.
	 */
	private String mRequestUUID = null;

	/**
	 * These hold resource ids and are filled in initialize(); they are zero until then.
	 */
	private static int INSURANCE_VIEW;
	private static int INVESTMENT_VIEW;
	private static int ERROR_VIEW;
	private static int PROCESSING_VIEW;
	private static int ROOT_VIEW;

	/**
	 * Parent of the three switchable views; makeVisible brings the chosen one to the front in it.
	 */
	private ViewGroup rootView = null;
	private View mTabScrollView = null;
	private View mProcessingView = null;
	private View mErrorView = null;

	// ----------------------------------------------------
	// TabHost Privates...
	// ----------------------------------------------------

	private static final int INSURANCE_VIEW_INDEX = 0;
	/**
	 * Tab positions match the order of addTab calls in initialize(): insurance first, investments
	 * second.
	 */
	private static final int INVESTMENT_VIEW_INDEX = 1;
	private TabHost mTabHost;
	private TabWidget mTabWidget;

	// ----------------------------------------------------
	// Privates for Insurance Cards
	// ----------------------------------------------------
	private static final int INSURANCE_CARDS = 1;
	/**
	 * Result code that onActivityResult only logs; logout itself is detected through the
	 * application's isLoggedIn().
	 */
	static final int INSURANCE_CARDS_LOGOUT = 10;

	// ----------------------------------------------------
	// map to convert a policy type (line of business) to an icon
	// ----------------------------------------------------
	private static final HashMap<String, Integer> sPolicyDetailImageMap = new HashMap<String, Integer>();
    /**
     * Keys must match the line-of-business text exactly, case included; addPolicyRowToView falls
     * back to the generic icon for any other value, so "auto" gets no match while "Auto" does.
     */
    static
    {
    	sPolicyDetailImageMap.put("Antique / Classic Auto", R.drawable.icon_auto);
    	sPolicyDetailImageMap.put("Auto", R.drawable.icon_auto);                    // auto
    	sPolicyDetailImageMap.put("Personal Auto", R.drawable.icon_auto);
    	sPolicyDetailImageMap.put("Boat", R.drawable.icon_boat);
    	sPolicyDetailImageMap.put("Camper", R.drawable.icon_rv);
    	sPolicyDetailImageMap.put("Farm", R.drawable.icon_home);                    // home
    	sPolicyDetailImageMap.put("Home", R.drawable.icon_home);                    // home
    	sPolicyDetailImageMap.put("Homeowners", R.drawable.icon_home);
    	sPolicyDetailImageMap.put("Life", R.drawable.icon_life);
    	sPolicyDetailImageMap.put("Individual Life", R.drawable.icon_life);
    	sPolicyDetailImageMap.put("Mobile Home Property", R.drawable.icon_home);    // home
    	sPolicyDetailImageMap.put("Motorcycle/Misc Vehicle", R.drawable.icon_motorcycle); // motor cycle
    	sPolicyDetailImageMap.put("Primary Homeowners", R.drawable.icon_home);
    	sPolicyDetailImageMap.put("Property", R.drawable.icon_home);
    	sPolicyDetailImageMap.put("Property Contents", R.drawable.icon_home);
    	sPolicyDetailImageMap.put("Rental Homeowners", R.drawable.icon_home);
    	sPolicyDetailImageMap.put("Renters", R.drawable.icon_home);
    	sPolicyDetailImageMap.put("RV", R.drawable.icon_rv);
    	sPolicyDetailImageMap.put("Secondary Homeowners", R.drawable.icon_home);
    	sPolicyDetailImageMap.put("Secondary Rental Homeowners", R.drawable.icon_home);
    	sPolicyDetailImageMap.put("Umbrella", R.drawable.icon_umbrella);
    	sPolicyDetailImageMap.put("Personal Umbrella", R.drawable.icon_umbrella);
    	sPolicyDetailImageMap.put("Annuity", R.drawable.icon_annuity);
    	sPolicyDetailImageMap.put("Individual Annuity", R.drawable.icon_annuity);
    	sPolicyDetailImageMap.put("Pension Account", R.drawable.icon_retirement);
    }	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// use a custom title bar
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Android requires requestWindowFeature before setContentView and setFeatureInt after it,
		// so these three calls must stay in this order.
		setContentView(R.layout.accounts);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("My Accounts");

		// Builds the tabs and listeners once; the data load is started from onResume instead, so
		// it runs again on each return to the screen.
		initialize();
	}

	/**
	 * Sets default error text, caches the view references, creates the two tabs and starts on the
	 * progress view; every later helper depends on the fields set here.
	 */
	private void initialize()
	{
		// Setup some default messaging for the error message
		((TextView) findViewById(R.id.error_description)).setText(R.string.error_info_not_available_description);
		((TextView) findViewById(R.id.error_user_action)).setText(R.string.error_info_not_available_user_action);

		// Fills the static view ids before the findViewById calls and tab contents that use them.
		INSURANCE_VIEW = R.id.accounts_insurance;
		INVESTMENT_VIEW = R.id.accounts_investment;
		ERROR_VIEW = R.id.accounts_error;
		PROCESSING_VIEW = R.id.accounts_progress;
		ROOT_VIEW = R.id.accounts_root;

		mErrorView = findViewById(ERROR_VIEW);
		mProcessingView = findViewById(PROCESSING_VIEW);

		rootView = (ViewGroup) findViewById(ROOT_VIEW);
		mTabScrollView = findViewById(R.id.account_tabs_scroll_view);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

		// A TabHost found with findViewById must have setup() called before any addTab, or adding
		// tabs fails.
		mTabHost.setup();
		
		// The tab tag and the indicator label come from the same string resource.
		TabSpec spec = mTabHost.newTabSpec(getString(R.string.accounts_tab_label_insurance))
				.setIndicator(createTabView(getString(R.string.accounts_tab_label_insurance)))
				.setContent(INSURANCE_VIEW);

		mTabHost.addTab(spec);

		spec = mTabHost.newTabSpec(getString(R.string.accounts_tab_label_investments))
				.setIndicator(createTabView(getString(R.string.accounts_tab_label_investments)))
				.setContent(INVESTMENT_VIEW);

		mTabHost.addTab(spec);

		// Tab changes are forwarded to onTabChanged, which takes no action.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				AccountsActivity.this.onTabChanged(tabId);
			}
		});

		// show the insurance accounts
		mTabHost.setCurrentTab(INSURANCE_VIEW_INDEX);

		// Shows the progress view until onResume's load finishes or fails.
		makeVisible(mProcessingView);

		LinearLayout viewMyInsuranceCardRow = (LinearLayout) findViewById(R.id.accountInsuranceViewInsuranceCard);
		viewMyInsuranceCardRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Start the activity
	            Intent i = new Intent(AccountsActivity.this, InsuranceCardMenuActivity.class);
	            // The result comes back through onActivityResult, which finishes this screen if
	            // the user logged out meanwhile.
	            startActivityForResult(i, INSURANCE_CARDS);
			}
		});
	}

	private void onTabChanged(String tabId)
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.d(TAG, "In OnResume");
		// The receiver is registered before the load starts so that a fast completion broadcast is
		// not missed; onPause unregisters it.
		registerReceiver(receiver, new IntentFilter(NationwideService.REQUEST_COMPLETE_EVENT));

		// request the account information from services
		try
		{
			// Logged in: load the data. Otherwise the login screen opens, and onActivityResult
			// closes this screen if login did not happen.
			if  (((NationwideApplication)getApplication()).isLoggedIn())
			{
				requestAccountInfo();
			}
			else
			{
	            Intent nextScreen = new Intent(this, LogInActivity.class);
	            startActivityForResult(nextScreen, ACCOUNTS_LOG_IN);
			}
		}
		catch (NullPointerException e)
		{
			// A null pointer while loading goes through the "9000" path: the login screen opens
			// with SessionTimeout set, and both stored JSON strings are cleared.
			processErrorMessage("9000");
            e.printStackTrace();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Pairs with the registration in onResume, so broadcasts are only handled while the
		// activity is in the foreground.
		unregisterReceiver(receiver);
	}

	// ----------------------------------------------------------------
	// message processing
	// ----------------------------------------------------------------

	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Handles completion broadcasts from the service; only the two account tasks carrying
			// the current mRequestUUID are acted on.
			Log.d(TAG, "Starting Broadcast Receiver onReceive Event");
			// request tag 10 = insurance accounts, 11 = investment accounts
			if ((intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_INSURANCE_ACCOUNTS_TASK ||
					intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_INVESTMENT_ACCOUNTS_TASK) &&
					intent.getExtras().getString("RequestUUID").equals(mRequestUUID))
			{
				Log.d(TAG, "Right Request Tag... Right UUID");
				String resultString = intent.getExtras().getString("JSONResult");				

				try
				{
					// Both flags are read from storage before this reply is saved, so they show
					// what the earlier reply left. Example: insurance arrives first, giving
					// insurance=true and investment=false, and processResponse does nothing. When
					// investment arrives, both are true and the rows get built.
					boolean insuranceAccountsRetrieved = (((NationwideApplication)getApplication()).getLou().getInsuranceAccountJSON() != null) ? true : false;
					boolean investmentAccountsRetrieved = (((NationwideApplication)getApplication()).getLou().getInvestmentAccountJSON() != null) ? true : false;

					// REQUEST_ERROR defaults to true, so a broadcast without that extra counts as
					// an error. A null or empty result also goes to the error path.
					if (!intent.getBooleanExtra(NationwideService.REQUEST_ERROR, true) && (resultString != null && !"".equals(resultString)))
					{
						if (intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_INSURANCE_ACCOUNTS_TASK)
						{
							((NationwideApplication)getApplication()).getLou().setInsuranceAccountJSON(resultString);		
							insuranceAccountsRetrieved = true;
						}
						else if (intent.getExtras().getInt("RequestTag") == NationwideService.REQUEST_INVESTMENT_ACCOUNTS_TASK)
						{
							((NationwideApplication)getApplication()).getLou().setInvestmentAccountJSON(resultString);
							investmentAccountsRetrieved = true;
						}

						// Called after each successful reply; it renders only once both strings
						// are stored.
						processResponse(insuranceAccountsRetrieved, investmentAccountsRetrieved);
					}
					else
					{
						// process the error message
						processErrorMessage("9999");
					}
				}
				catch (NullPointerException e)
				{
					processErrorMessage("9000");
                    e.printStackTrace();
				}
			}
		}
	};
	
	// ----------------------------------------------------------------------------
	// Menu context menu processing
	// ----------------------------------------------------------------------------
	
	/**
	 * Called when the options menu is first created.
	 * @param menu
	 * @return boolean
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// MenuHelper fills the options menu; returning true makes the menu show.
		MenuHelper.onCreateOptionsMenu(this, menu);
		return true;
	}

	/**
	 * Called before the options menu is shown.
	 * @param menu
	 * @return boolean
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// MenuHelper adjusts items before the base class runs its own preparation.
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	// ----------------------------------------------------------------------------
	// Context menu processing
	// ----------------------------------------------------------------------------
	
	/**
	 * Called when the context menu is created for an actions button.
	 * @param menu
	 * @param v
	 * @param menuInfo
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		// The same four options are built for every actions button, so a choice does not depend on
		// which account row opened the menu.
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(getString(R.string.accounts_context_menu_title));
		
		menu.add(0, CONTEXT_MENU_OPTION_INSURANCE_CARD, 0, getString(R.string.accounts_context_menu_option_insurance_card));
		menu.add(0, CONTEXT_MENU_OPTION_BILL, 0, getString(R.string.accounts_context_menu_option_bill));
		menu.add(0, CONTEXT_MENU_OPTION_POLICY, 0, getString(R.string.accounts_context_menu_option_policy));
		menu.add(0, CONTEXT_MENU_OPTION_CLAIM, 0, getString(R.string.accounts_context_menu_option_claim));
	}

	/**
	 * Called when an option has been selected from the context menu.
	 * @param menuItem
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		boolean isItemConsumed = false;
		
		// Each known item id is handled here and returns true; any other id goes to the base
		// class.
		switch (menuItem.getItemId())
		{
			case (CONTEXT_MENU_OPTION_INSURANCE_CARD):
			{
				// Start the activity
	            Intent i = new Intent(AccountsActivity.this, InsuranceCardMenuActivity.class);
	            // Same target and request code as the insurance card row's click listener in
	            // initialize().
	            startActivityForResult(i, INSURANCE_CARDS);

	            isItemConsumed = true;
				break;	
			}
			
			case (CONTEXT_MENU_OPTION_BILL):
			{
				// Bill, policy and claim options each dial a number from string resources through
				// CallHelper.
				CallHelper.attemptCall(this, (getString(R.string.telephone_number_pay_bill)));
				isItemConsumed = true;
				break;
			}

			case (CONTEXT_MENU_OPTION_POLICY):
			{
				CallHelper.attemptCall(this, (getString(R.string.telephone_number_policy_change)));
				isItemConsumed = true;
				break;
			}

			case (CONTEXT_MENU_OPTION_CLAIM):
			{
				CallHelper.attemptCall(this, (getString(R.string.telephone_number_claim_questions)));
				isItemConsumed = true;
				break;
			}

			default:
			{
				isItemConsumed = super.onContextItemSelected(menuItem);
				break;
			}
		}
		
		return (isItemConsumed);
	}									
	
	/**
	 * Called whenever application configuration changes.
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Called when an activity that we started for a result has quit.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "**********\n\nIn onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);		

		// Only INSURANCE_CARDS_LOGOUT is matched, and only to log it; every result code then gets
		// the login check below.
		switch(resultCode)
		{
			case AccountsActivity.INSURANCE_CARDS_LOGOUT:
			{
				Log.d(TAG, "Yo! I just logged out from Insurance Cards!");
				break;
			}
		}

		// Whichever activity returned, a logged-out user leaves this screen; a logged-in user
		// stays, and onResume reloads.
		if  (!((NationwideApplication)getApplication()).isLoggedIn())
		{
			Log.i(TAG, "Not Logged in...");
			finish();
		}
	}

	// ----------------------------------------------------------------
	// Nationwide service calls
	// ----------------------------------------------------------------

	private void requestAccountInfo() throws NullPointerException
	{
		((TextView) findViewById(R.id.progress_description)).setText("Loading account information.");
		((TextView) findViewById(R.id.progress_user_action)).setText("Please wait.");
		// Shows the progress view while loading; processResponse or the error path replaces it
		// later.
		makeVisible(mProcessingView);
		// check to see if it is already in memory...
		if ((((NationwideApplication)getApplication()).getLou().getInsuranceAccountJSON() != null &&
				((NationwideApplication)getApplication()).getLou().getInvestmentAccountJSON() != null))
		{
			processResponse(true, true);
		}
		else
		{
			// A new UUID for each load lets the receiver ignore replies to earlier loads.
			mRequestUUID = UUID.randomUUID().toString();

			// get account info for the Insurance accounts
			AccountServiceRequest request = new AccountServiceRequest();
			// Both requests carry the same UUID, customer URI and properties and differ only in
			// request tag, which the receiver uses to decide where to store each reply.
			request.setRequestTag(NationwideService.REQUEST_INSURANCE_ACCOUNTS_TASK);
			request.setRequestUUID(mRequestUUID);
			request.setCustomerUri(((NationwideApplication)getApplication()).getLou().getCustomerUri());
			request.setNationwideProperties(((NationwideApplication)getApplication()).getNationwideProperties());
			((NationwideApplication)getApplication()).getNationwideService().performAccountServiceRequest(request);

			// get account info for the Investment accounts
			request = new AccountServiceRequest();
			request.setRequestTag(NationwideService.REQUEST_INVESTMENT_ACCOUNTS_TASK);
			request.setRequestUUID(mRequestUUID);
			request.setCustomerUri(((NationwideApplication)getApplication()).getLou().getCustomerUri());
			request.setNationwideProperties(((NationwideApplication)getApplication()).getNationwideProperties());
			((NationwideApplication)getApplication()).getNationwideService().performAccountServiceRequest(request);						
		}
	}

	// ----------------------------------------------------------------
	// local helpers
	// ----------------------------------------------------------------

	@Override
	protected void makeVisible(View view)
	{
		// Hides all three switchable views, then shows the given one and raises it above its
		// siblings in rootView.
		super.makeVisible(view);

		// Must come before setVisibility, since it also hides the view being shown.
		makeAllInvisible();
		view.setVisibility(View.VISIBLE);
		rootView.bringChildToFront(view);
	}

	/**
	 * Hides the tab area, progress view and error view; GONE also frees their layout space.
	 */
	private void makeAllInvisible()
	{
		mTabScrollView.setVisibility(View.GONE);
		mProcessingView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
	}

	/**
	 * Acts only when both flags are true. The insurance JSON is then checked and parsed first, and
	 * investment JSON only after insurance succeeds. A null list from processAccountJSON means the
	 * error view is already showing, so the method stops there.
	 */
	private void processResponse(boolean insuranceAccountsRetrieved, boolean investmentAccountsRetrieved) throws NullPointerException
	{
		if (insuranceAccountsRetrieved && investmentAccountsRetrieved)
		{
			// Start as empty lists and are replaced by parser output.
			List<Account> insuranceAccounts = new ArrayList<Account>();
			List<Account> investmentAccounts = new ArrayList<Account>();

			// ----------------------------------------------------
			// Processing insurance accounts (account type 1)...
			// ----------------------------------------------------

			String accountJSON = ((NationwideApplication)getApplication()).getLou().getInsuranceAccountJSON();
			// If the text is an error object, or the check throws, it goes to processErrorJSON and
			// nothing is rendered.
			if (isAccountJSONValid(accountJSON, Account.ACCOUNT_TYPE_INS))
			{
				insuranceAccounts = processAccountJSON(accountJSON, Account.ACCOUNT_TYPE_INS);
				// null means the error is already showing and the cache is cleared
				if (insuranceAccounts == null)
				{
					return;
				}
				
				// ----------------------------------------
				// Processing Investment accounts (account type 2)...
				// ----------------------------------------

				accountJSON = ((NationwideApplication)getApplication()).getLou().getInvestmentAccountJSON();
				if (isAccountJSONValid(accountJSON, Account.ACCOUNT_TYPE_INV))
				{
					investmentAccounts = processAccountJSON(accountJSON, Account.ACCOUNT_TYPE_INV);
					if (investmentAccounts == null)
					{
						return;
					}

					// ----------------------------------------------------
					// Processing data
					// ----------------------------------------------------

					// check to see if we actually have any data in the accounts
					boolean isInsuranceAccountAvailable = (insuranceAccounts != null && !insuranceAccounts.isEmpty()) ? true : false;
					// An account list counts as available only when it is non-empty; an empty
					// parse result is handled as "no accounts", not as an error.
					boolean isInvestmentAccountAvailable = (investmentAccounts != null && !investmentAccounts.isEmpty()) ? true : false;
					
					Log.d(TAG, "System - isInsuranceAccountAvailable = " + isInsuranceAccountAvailable +
							", mInvestmentAccounts = " + isInvestmentAccountAvailable);

					if (isInsuranceAccountAvailable)
					{
						Log.d(TAG, "Insurance Account size : " + insuranceAccounts.size());
						// addAccountRows clears the placeholder first, so rebuilding on each
						// resume does not duplicate rows.
						LinearLayout insurancePlaceHolder = (LinearLayout)findViewById(R.id.account_insurance_row_placeholder);
						addAccountRows(insurancePlaceHolder, insuranceAccounts);
					}

					if (isInvestmentAccountAvailable)
					{
						Log.d(TAG, "Investment Account size : " + investmentAccounts.size());
						LinearLayout investmentPlaceHolder = (LinearLayout)findViewById(R.id.account_investment_row_placeholder);
						addAccountRows(investmentPlaceHolder, investmentAccounts);
					}

					// -------------------------------------
					// Error Handling...
					// -------------------------------------
					if (!isInsuranceAccountAvailable && !isInvestmentAccountAvailable)
					{
						setErrorMessage(getString(R.string.accounts_not_found_description),
								getString(R.string.accounts_not_found_user_action));

						// no data returned, show error...
						makeVisible(mErrorView);
						Log.d(TAG, "Account Data empty... showing error view");
					}
					else if ((isInvestmentAccountAvailable && !isInsuranceAccountAvailable))
					{
						// We have only Investment account data... show the Investment tab
						enable(INSURANCE_VIEW_INDEX, false);
						enable(INVESTMENT_VIEW_INDEX, true);
						mTabHost.setCurrentTab(INVESTMENT_VIEW_INDEX);
						makeVisible(mTabScrollView);
						Log.d(TAG, "Account Investments View...");
					}
					else if ((isInsuranceAccountAvailable && !isInvestmentAccountAvailable))
					{
						// We have only Insurance account data... show the Insurance tab
						enable(INSURANCE_VIEW_INDEX, true);
						enable(INVESTMENT_VIEW_INDEX, false);
						mTabHost.setCurrentTab(INSURANCE_VIEW_INDEX);
						makeVisible(mTabScrollView);
						Log.d(TAG, "Account Insurance View...");
					}
					else if (isInsuranceAccountAvailable && isInvestmentAccountAvailable)
					{
						// We have Insurance and Investment account data... show the Insurance tab
						enable(INSURANCE_VIEW_INDEX, true);
						enable(INVESTMENT_VIEW_INDEX, true);
						mTabHost.setCurrentTab(INSURANCE_VIEW_INDEX);
						makeVisible(mTabScrollView);
						Log.d(TAG, "Account Insurance/Investment View...");
					}
				}
				else
				{
					// If the JSON returned is an Error object or NULL, then process it
					processErrorJSON(accountJSON);
				}
			}
			else
			{
				// If the JSON returned is an Error object or NULL, then process it
				processErrorJSON(accountJSON);
			}
		}
	}

	/**
	 * The index is a child position in the tab widget, INSURANCE_VIEW_INDEX or
	 * INVESTMENT_VIEW_INDEX. The tab and its title view are both toggled so that the title can
	 * follow the enabled state.
	 */
	private void enable(int index, boolean enable)
	{
		View tab = mTabWidget.getChildAt(index);
		tab.setEnabled(enable);
		tab.setFocusable(enable);
		tab.setClickable(enable);

		tab.findViewById(R.id.accountTabTitle).setEnabled(enable);
	}
	
	private void setErrorMessage(String description, String action)
	{
		// Skips quietly if the error view was never found.
		if (mErrorView != null)
		{
			((TextView) mErrorView.findViewById(R.id.error_description)).setText(description);
			((TextView) mErrorView.findViewById(R.id.error_user_action)).setText(action);
		}
	}

	/**
	 * Create a tab view
	 * 
	 * @param label
	 *            The label for the tab.
	 * @return an instance of view that represents the tab view.
	 */
	private View createTabView( String label)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the tab widget as parent for layout parameters but not attached, since
		// addTab attaches the indicator itself.
		View tabIndicator = inflater.inflate(R.layout.accounts_tab_view, mTabWidget, false); // Tab
		TextView tv = (TextView) tabIndicator.findViewById(R.id.accountTabTitle);
		tv.setText(label);
		return tabIndicator;
	}
	
	/**
	 * Rebuilds the placeholder from the list. Insurance accounts with line of business "Billing
	 * Account" (any case) get a billing header followed by one row per related account. Other
	 * insurance accounts get an individual header and one row with an actions button. Investment
	 * accounts get a row plus inline messages. Every account then gets block messaging and a
	 * spacer.
	 */
	private LinearLayout addAccountRows(LinearLayout placeholder, List<Account> accounts)
	{
		// clear the placeholder
		placeholder.removeAllViews();

		Iterator<Account> acctIter = accounts.iterator();
		while (acctIter.hasNext())
		{
			Account account = acctIter.next();

			// Do some processing based on the Account Type (1 = insurance, 2 = investment)...
			if (account.getAccountType() == Account.ACCOUNT_TYPE_INS)
			{
				// Check to see if this is a billing account grouping several policies
				if (account.getLineOfBusiness().equalsIgnoreCase("Billing Account"))
				{
					LinearLayout accountRowHeader = (LinearLayout)getLayoutInflater().inflate(R.layout.accounts_row_billing_header, null);
					placeholder.addView(accountRowHeader);
	
					((TextView)accountRowHeader.findViewById(R.id.accountBillingHeaderRowTextView)).setText("Billing Account " + account.getDisplayAgreementNumber());
					Button billingActionsButton = (Button)accountRowHeader.findViewById(R.id.account_button_billing_actions);
					// Registration plus a click listener that calls openContextMenu lets a plain
					// tap open the menu as well as a long press.
					registerForContextMenu(billingActionsButton);
					billingActionsButton.setOnClickListener(actionsMenuListener);
	
					// Add policy row details (if it has them)
					if (account.getRelatedAccounts() != null)
					{
						// Policies under a billing account are added with isIndividuallyBilled
						// false, so their own action buttons are hidden and the header's button
						// serves the group.
						Iterator<Account> policyAcctIter = account.getRelatedAccounts().iterator();
						while(policyAcctIter.hasNext())
						{
							Account policyAcct = policyAcctIter.next();
							// Add the policy row to the view
							// Bill Account is NOT Individually billed...
							addPolicyRowToView(policyAcct, placeholder, false);
						}
					}
				}
				else
				{
					// We have an individually billed policy
					LinearLayout accountRowHeader = (LinearLayout)getLayoutInflater().inflate(R.layout.accounts_row_individual_billing_header, null);
					// An individually billed policy gets its own actions button through the true
					// argument below.
					placeholder.addView(accountRowHeader);
	
					// Add a policy row details
					addPolicyRowToView(account, placeholder, true);
				}
			}
			else
			{
				// Add a policy row detail
				addPolicyRowToView(account, placeholder, false);

				// Processing for Investment Accounts - inline messaging...
				addAccountInlineMessaging(account, placeholder);
			}
			
			// Runs for every account type; it adds nothing for types other than insurance and
			// investment.
			addAccountBlockMessaging(account, placeholder);
			LinearLayout accountSpacer = (LinearLayout)getLayoutInflater().inflate(R.layout.accounts_spacer, null);
			placeholder.addView(accountSpacer);
		}

		return placeholder;
	}
	
	/**
	 * Insurance: always adds one block. It holds the account message if there is one; with no
	 * message its placeholder is INVISIBLE when the pay button shows, keeping the space, and GONE
	 * otherwise. Investment: adds one block per billing detail of type "block", each with its own
	 * pay button set up.
	 */
	private void addAccountBlockMessaging(Account account, LinearLayout placeHolder)
	{
		// -----------------------------------------------
		// Processing for Insurance Account 
		// -----------------------------------------------
		if (account.getAccountType() == Account.ACCOUNT_TYPE_INS)
		{
			LinearLayout accountMessagingBlockLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.accounts_row_block_messaging, null);

			// Done before the message check because the visibility choice below depends on whether
			// the button is shown.
			boolean callToPayButtonShown = setupCallToPayButton(account, accountMessagingBlockLayout);
			LinearLayout accountMessagingBlockPlaceHolder = (LinearLayout)accountMessagingBlockLayout.findViewById(R.id.account_messaging_block_placeholder);

			if (account.getAccountMessage() != null)
			{
				addAccountMessaging(account.getAccountMessage(), accountMessagingBlockPlaceHolder);
			}
			else
			{
				if (account.getAccountMessage() == null && callToPayButtonShown)
				{
					accountMessagingBlockPlaceHolder.setVisibility(View.INVISIBLE);
				}
				else
				{
					accountMessagingBlockPlaceHolder.setVisibility(View.GONE);
				}
			}

			placeHolder.addView(accountMessagingBlockLayout);
		}
		// -----------------------------------------------
		// Processing for Investment Account
		// -----------------------------------------------
		else if (account.getAccountType() == Account.ACCOUNT_TYPE_INV)
		{
			if (account.getBillingDetails() != null)
			{
				Iterator<BillingDetail> detailIter = account.getBillingDetails().iterator();
				while (detailIter.hasNext())
				{
					BillingDetail detail = detailIter.next();

					if (detail.getType().equalsIgnoreCase("block"))
					{
						LinearLayout accountMessagingBlockLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.accounts_row_block_messaging, null);

						setupCallToPayButton(account, accountMessagingBlockLayout);
						LinearLayout accountMessagingBlockPlaceHolder = (LinearLayout)accountMessagingBlockLayout.findViewById(R.id.account_messaging_block_placeholder);
						addAccountMessaging(detail, accountMessagingBlockPlaceHolder);
						placeHolder.addView(accountMessagingBlockLayout);
					}
				}
			}
		}
	}

	private void addAccountInlineMessaging(Account account, LinearLayout placeHolder)
	{
		// Adds one inline layout per investment billing detail whose type is "inline" (any case);
		// other types are left to addAccountBlockMessaging.
		if (account.getAccountType() == Account.ACCOUNT_TYPE_INV && account.getBillingDetails() != null)
		{
			Iterator<BillingDetail> detailIter = account.getBillingDetails().iterator();
			while (detailIter.hasNext())
			{
				BillingDetail detail = detailIter.next();

				if (detail.getType().equalsIgnoreCase("inline"))
				{
					LinearLayout accountMessagingLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.accounts_row_inline_messaging, null);

					LinearLayout accountMessagingPlaceHolder = (LinearLayout)accountMessagingLayout.findViewById(R.id.account_messaging_inline_placeholder);
					addAccountMessaging(detail, accountMessagingPlaceHolder);
					placeHolder.addView(accountMessagingLayout);
				}
			}
		}
	}
	
	/**
	 * Adds one item per parameter of the detail: a null value gives a name-only item, otherwise a
	 * name and value item.
	 */
	private LinearLayout addAccountMessaging(BillingDetail detail, LinearLayout placeHolder)
	{
		// Messages can either be TEXT only or they can be NAME/VALUE pairs...
		Iterator<NameValuePair> participants = detail.getParams().iterator();
		while (participants.hasNext())
		{
			NameValuePair participant = participants.next();

			if (participant.getValue() == null)
			{
				placeHolder.addView(addBillingTextMessageItem(participant));
			}
			else
			{
				placeHolder.addView(addBillingParameterMessageItem(participant));
			}
		}

		return placeHolder;		
	}
	
	/**
	 * Inflates the name-only layout and sets only the name text.
	 */
	private LinearLayout addBillingTextMessageItem(NameValuePair billingMessage)
	{
		LinearLayout accountMessagingItem = (LinearLayout)getLayoutInflater().inflate(R.layout.accounts_row_messaging_item_no_params, null);
		((TextView)accountMessagingItem.findViewById(R.id.account_messaging_row_item_name)).setText(billingMessage.getName());
		return (accountMessagingItem);
	}

	/**
	 * Inflates the two-column layout with the name and value texts.
	 */
	private LinearLayout addBillingParameterMessageItem(NameValuePair billingMessage)
	{
		LinearLayout accountMessagingItem = (LinearLayout)getLayoutInflater().inflate(R.layout.accounts_row_messaging_item, null);
		((TextView)accountMessagingItem.findViewById(R.id.account_messaging_row_item_name)).setText(billingMessage.getName());
		((TextView)accountMessagingItem.findViewById(R.id.account_messaging_row_item_value)).setText(billingMessage.getValue());
		return (accountMessagingItem);
	}

	/**
	 * Case-insensitive on the canPay text. "active" gives an enabled button with the pay listener;
	 * "disable" gives a shown but disabled button. Null permissions, a null canPay or any other
	 * text hide the button and return false.
	 */
	private boolean setupCallToPayButton(Account account, LinearLayout accountMessagingBlock)
	{
		// This method will return FALSE if the button is not visible, otherwise it will
		// return TRUE.
		boolean buttonShown = false;
		
		if (account.getPermissions() != null && account.getPermissions().getCanPay() != null &&
				account.getPermissions().getCanPay().equalsIgnoreCase("active"))
		{
			// Button is enabled
			Button callToPayButton = (Button)accountMessagingBlock.findViewById(R.id.account_messaging_call_to_pay);
			callToPayButton.setEnabled(true);
			callToPayButton.setFocusable(true);
			// Only an enabled button gets a click listener; a disabled one is shown without an
			// action.
			callToPayButton.setOnClickListener(callToPayListener);
			
			buttonShown = true;
		}
		else if (account.getPermissions() != null && account.getPermissions().getCanPay() != null &&
				account.getPermissions().getCanPay().equalsIgnoreCase("disable"))
		{
			// Button is disabled
			Button callToPayButton = (Button)accountMessagingBlock.findViewById(R.id.account_messaging_call_to_pay);
			callToPayButton.setEnabled(false);
			callToPayButton.setFocusable(false);
			
			buttonShown = true;
		}
		else if (account.getPermissions() != null && account.getPermissions().getCanPay() == null)
		{
			// There are some cases where getCanPay() returns NULL
			((Button)accountMessagingBlock.findViewById(R.id.account_messaging_call_to_pay)).setVisibility(View.GONE);
		}
		else
		{
			// Button is not present
			((Button)accountMessagingBlock.findViewById(R.id.account_messaging_call_to_pay)).setVisibility(View.GONE);
		}
		
		return (buttonShown);
		
	}

	/**
	 * Adds one detail row to the given layout, with an icon chosen by exact line-of-business match
	 * and a label and agreement number from the account. The actions button opens the context menu
	 * only when isIndividuallyBilled is true and is hidden otherwise.
	 */
	private void addPolicyRowToView(Account policyAccount, LinearLayout view, boolean isIndividuallyBilled)
	{
		LinearLayout policyDetailRow = (LinearLayout)getLayoutInflater().inflate(R.layout.accounts_row_policy_detail, null);
		// The row is attached before it is filled; children inflated with a null parent need no
		// layout params from this call.
		view.addView(policyDetailRow);

		ImageView policyImage = (ImageView)policyDetailRow.findViewById(R.id.accountPolicyDetailRowImageView);
		Integer policyIconKey = sPolicyDetailImageMap.get(policyAccount.getLineOfBusiness());

		if (policyIconKey != null)
		{
			policyImage.setImageResource(policyIconKey);
		}
		else
		{
			// Any line of business not in the map, including null, gets the generic icon.
			policyImage.setImageResource(R.drawable.icon_generic);
		}

		// Set the policy type and number
		TextView policyTypeTextView = (TextView)policyDetailRow.findViewById(R.id.accountPolicyDetailTypeTextView);
		TextView policyNumberTextView = (TextView)policyDetailRow.findViewById(R.id.accountPolicyDetailNumberTextView);

		if (policyAccount.getAccountType() == Account.ACCOUNT_TYPE_INS)
		{
			// Insurance labels get " Policy" appended, so an agreement label of "Auto" shows as
			// "Auto Policy"; investment labels are shown unchanged.
			policyTypeTextView.setText(policyAccount.getAgreementLabel() + " Policy");
		}
		else
		{
			policyTypeTextView.setText(policyAccount.getAgreementLabel());
		}

		policyNumberTextView.setText(policyAccount.getDisplayAgreementNumber());

		// Set the policy actions button properly
		Button policyActionsButton = (Button)policyDetailRow.findViewById(R.id.account_button_policy_actions);
		
		if (isIndividuallyBilled)
		{
			registerForContextMenu(policyActionsButton);
			policyActionsButton.setOnClickListener(actionsMenuListener);
		}
		else
		{
			// INVISIBLE, not GONE, so the row keeps the same layout as rows that show the button.
			policyActionsButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * "9000" opens the login screen with SessionTimeout set, "9500" shows the network error text,
	 * and any other code shows the generic text. In every case both stored JSON strings are then
	 * cleared, so the next load requests fresh data.
	 */
	private void processErrorMessage(String errorCode)
	{
		if ("9000".equalsIgnoreCase(errorCode))
		{
			Intent nextScreen = new Intent(this, LogInActivity.class);
			nextScreen.putExtra("SessionTimeout", true);
			startActivityForResult(nextScreen, ACCOUNTS_LOG_IN);
			Log.d(TAG, "Session Time Out");
		}
		else if ("9500".equalsIgnoreCase(errorCode))
		{
			setErrorMessage(getString(R.string.error_network_connection_description),
					getString(R.string.error_network_connection_user_action));
			Log.d(TAG, "Network Connection Failure");
			makeVisible(mErrorView);
		}
		else
		{
			setErrorMessage(getString(R.string.error_info_not_available_description),
					getString(R.string.error_info_not_available_user_action));
			Log.d(TAG, "9999 - Service Unavailable");
			makeVisible(mErrorView);
		}

		// The stored strings are cleared even after the login screen opens, so the next load
		// cannot reuse failed data.
		try
		{
			((NationwideApplication) getApplication()).getLou().setInsuranceAccountJSON(null);
			((NationwideApplication) getApplication()).getLou().setInvestmentAccountJSON(null);
		}
		catch (NullPointerException e)
		{
            e.printStackTrace();
		}
	}
	
	/**
	 * Returns true unless JSONHelper reports an error object; if the check throws, the result is
	 * false.
	 */
	private boolean isAccountJSONValid(String accountJSON, int accountType)
	{
		try
		{
			return (!JSONHelper.isErrorJSON(accountJSON)); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return (false);
	}
	
	/**
	 * Parses the JSON for the given account type. Insurance accounts also have their billing
	 * message chosen through BillingMessageHelper. On any exception the generic error is shown,
	 * the stored strings are cleared and null is returned, and the caller stops on null.
	 */
	private List<Account> processAccountJSON(String accountJSON, int accountType)
	{
		List<Account> accounts = null;
		
		try
		{
			// A null list returned here throws on iterator() below, which leads to the catch block
			// and the null return.
			accounts = JSONHelper.parseMyAccountInfo(this, accountJSON, accountType);

			// ----------------------------------------------------
			// Processing for both Insurance and Investment
			// ----------------------------------------------------
			Iterator<Account> accountsIter = accounts.iterator();
			while (accountsIter.hasNext())
			{
				Account account = accountsIter.next();

				// Do some processing based on the Account Type (1 = insurance, 2 = investment)...
				switch (accountType)
				{
					case Account.ACCOUNT_TYPE_INS:
					{
						Log.d(TAG, "Processing as an Insurance Account");
						processInsuranceBillingMessage(account);
						break;
					}
					
					// Investment accounts need no extra work at parse time; their billing details
					// are rendered later in addAccountBlockMessaging and
					// addAccountInlineMessaging.
					case Account.ACCOUNT_TYPE_INV:
					{
						Log.d(TAG, "Processing as an Investment Account");
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			accounts = null;
			processErrorMessage("9999");
			e.printStackTrace();
		}
		
		return (accounts);		
	}

	/**
	 * Parses the error object and hands its code to processErrorMessage; a JSON parse failure is
	 * reported as "9999".
	 */
	private void processErrorJSON(String errorJSON)
	{
		try
		{
			JSONError jsonError = JSONHelper.parseErrorJSON(errorJSON);
			String errorCode = jsonError.getErrorCode();

			// Only a non-null code is passed on; with a null code no view change is made here.
			if (errorCode != null)
			{
				processErrorMessage(errorCode);
			}
		}
		catch(JSONException je)
		{
            processErrorMessage("9999");
            je.printStackTrace();
		}
	}
	
	private void processInsuranceBillingMessage(Account account)
	{
		Log.d(TAG, "Account: " + account);
		
		// Called for its effect on the account; the log line after it reads getAccountMessage(),
		// which addAccountBlockMessaging later uses for insurance blocks.
		BillingMessageHelper.findTheOne(this, account);

		Log.d(TAG, "Neo: " + ((account.getAccountMessage() != null) ? account.getAccountMessage().getDetail() : "No Account Message"));
	}
	
	// -------------------------------------------------------------------
	// Handlers for onClick
	// -------------------------------------------------------------------
	
	View.OnClickListener actionsMenuListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Opens the menu registered for the tapped view through registerForContextMenu, so a
			// plain tap works the same as a long press.
			AccountsActivity.this.openContextMenu(v);
		}
	};

	View.OnClickListener callToPayListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Used by every enabled pay button, whatever the account; the number is fixed here and
			// not taken from the account.
			CallHelper.attemptCall(AccountsActivity.this, "tel:18005550199");
		}
	};
}
