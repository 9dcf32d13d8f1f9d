/*
 * Runs the accident help screen. It asks right away whether anyone was injured, and its buttons
 * start a claim, email the user's info, open claim history, request a tow, or find a repair shop
 * on a map. Tow and repair-shop requests go through managed dialogs chosen by the ALERT_ ids,
 * which onCreateDialog builds. Some dialog buttons open further dialogs, so a tow request from a
 * signed-out user becomes a short chain of questions. Phone calls are handed to CallHelper.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.utils.CallHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class AccidentHelpActivity extends NWActivity 
{

	private Button mStartAClaimButton;
	private Button mLaunchMyInfoButton;
	private Button mCallForTowTruck;
	private Button mFindARepairShop;
	private Button mStartClaimHistoryButton;
	
	/**
	 * These are dialog ids for showDialog; each must match a case in onCreateDialog, which
	 * otherwise returns null.
	 */
	private final int ALERT_CALL_911 = 0;
	private final int ALERT_CALL_TOW_TRUCK = 1;
	private final int ALERT_NATIONWIDE_CUSTOMER = 2;
	private final int ALERT_SORRY = 3;
	private final int ALERT_BLUE_RIBBON_DISCLAIMER = 4;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.accident_help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
		((TextView)findViewById(R.id.title)).setText("Accident Help");
		
		// Capture the button clicks
		mStartAClaimButton = (Button) findViewById(R.id.start_auto_claim_button);
		// The listener fields are instance initializers, so they already exist when onCreate runs
		// after construction.
		mStartAClaimButton.setOnClickListener(startAClaimListener);
		
		mLaunchMyInfoButton = (Button) findViewById(R.id.launch_my_info_button);
		mLaunchMyInfoButton.setOnClickListener(launchMyInfoButtonOnClickListener);
		
		mCallForTowTruck = (Button) findViewById(R.id.call_for_tow_truck_button);
		mCallForTowTruck.setOnClickListener(callForTowTruckButtonOnClickListener);
		
		mFindARepairShop = (Button) findViewById(R.id.find_a_repair_shop_button);
		mFindARepairShop.setOnClickListener(findARepairShopButtonOnClickListener);
		
		
		mStartClaimHistoryButton = (Button) findViewById(R.id.launch_claim_history_button);
		mStartClaimHistoryButton.setOnClickListener(launchClaimHistoryButtonOnClickListener);
		
		
		// add the bullets
		LinearLayout listContainer = (LinearLayout)findViewById(R.id.list_items);
		// Every child of list_items is cast to a TextView whose text must already be a Spannable;
		// any other child type or non-spannable text makes the cast throw.
		final int maxIndex = listContainer.getChildCount();
		for (int i = 0; i < maxIndex; i++)
		{
			Spannable listText = (Spannable)((TextView)listContainer.getChildAt(i)).getText();
			// BulletSpan(5) draws a bullet with a 5-pixel gap before the text. The span starts at
			// the first character, so the bullet sits at the line's leading margin.
			listText.setSpan(new BulletSpan(5), 0, listText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// and initialize the alert stuff
		showDialog(ALERT_CALL_911);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuHelper.onCreateOptionsMenu(this, menu);
		return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	OnClickListener launchMyInfoButtonOnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			Intent i = new Intent(AccidentHelpActivity.this, EmailMyInfoActivity.class);
			startActivity(i);			
		}
	};
	
	OnClickListener callForTowTruckButtonOnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Signed-in users are treated as customers and see the tow call dialog directly;
			// others are first asked whether they are customers.
			if(((NationwideApplication)getApplication()).isLoggedIn())
				showDialog(ALERT_CALL_TOW_TRUCK);
			else 
				showDialog(ALERT_NATIONWIDE_CUSTOMER);			
		}
	};
	
	OnClickListener findARepairShopButtonOnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{	
			showDialog(ALERT_BLUE_RIBBON_DISCLAIMER);		
		}
	};
	
	OnClickListener startAClaimListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(AccidentHelpActivity.this, ClaimDetailActivity.class);
			// Claim id 0 is cast to long so it is stored as a long extra; passed as an int, a
			// getLongExtra read of CLAIM_ID would return its default instead.
			intent.putExtra(ClaimDetailActivity.CLAIM_ID, (long) 0);
	    	startActivity(intent);					
		}
	};
	
	OnClickListener launchClaimHistoryButtonOnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(AccidentHelpActivity.this, ClaimsHistoryActivity.class);
	    	startActivity(intent);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Each case builds its dialog once, and later showDialog calls with the same id reuse it,
		// so the text and listeners here stay fixed for the activity's lifetime.
		Dialog dialog = null;
		switch(id)
		{
			case ALERT_CALL_911: 
				dialog = new AlertDialog.Builder(this)
					.setTitle("Anyone injured?")
					.setMessage("Was anyone injured in the accident?")
					.setPositiveButton("Yes, Call 911", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{	
							CallHelper.attemptCall(AccidentHelpActivity.this, "tel:911");						
						}
					})
					.setNegativeButton("No", null)
					.create();
			break;
			case ALERT_CALL_TOW_TRUCK:
				dialog = new AlertDialog.Builder(this)
					.setMessage("We have a preferred towing vendor that may be able to dispatch a tow truck to help you. You will be responsible for any amount exceeding your policy limits.")
					.setPositiveButton("Call", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{	
							CallHelper.attemptCall(AccidentHelpActivity.this, "tel:1-800-555-0100");						
						}
					})
					.setNegativeButton("Cancel", null)
					.create();
			break;
			case ALERT_NATIONWIDE_CUSTOMER: 
				dialog = new AlertDialog.Builder(this)
					.setTitle("Acme customer?")
					.setMessage("Are you an Acme customer?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Yes leads to the same tow dialog that signed-in users get; No ends
							// at the ALERT_SORRY notice, which has only a dismiss button.
							showDialog(ALERT_CALL_TOW_TRUCK);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							showDialog(ALERT_SORRY);
						}
					})
					.create();
			break;
			case ALERT_SORRY: 
				dialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage("Thank you for using this application, but this feature is limited to Acme customers.")
					.setNegativeButton("OK", null)
					.create();
			break;
			case ALERT_BLUE_RIBBON_DISCLAIMER:
				dialog = new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage(R.string.accident_help_blue_ribbon_shop_disclaimer)
						.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
					   			// The map opens only after the disclaimer's OK. The dialog has no
					   			// other button, so back is the only way to leave without opening
					   			// the map.
					   			Intent i = new Intent(AccidentHelpActivity.this, NWMapActivity.class);
								// FIND_BRRS_MAP_TYPE and UseGPS true are the extras NWMapActivity reads for
								// the repair shop search.
								i.putExtra(NWMapActivity.EXTRA_MAP_TYPE, NWMapActivity.FIND_BRRS_MAP_TYPE);
								i.putExtra("UseGPS", true);
								startActivity(i);	
							}
						})
						.create();	
			break;
			}
		return dialog;
	}
	
	
	
}
