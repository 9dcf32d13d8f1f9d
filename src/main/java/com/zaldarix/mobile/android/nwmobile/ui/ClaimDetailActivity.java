/*
 * Hub screen for a single claim. onCreate takes the claim id from the intent and wires four menu
 * rows plus a continue button, each starting another activity with the id under CLAIM_ID. On every
 * resume it opens the claim database, creates a blank not-submitted record stamped with the
 * current date and time if the id is 0, then reads the record to show its accident date and time
 * and to enable continue only when every required field is filled. The id is saved in and restored
 * from the instance state, so a recreated activity keeps using the same record rather than
 * creating another.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Claim;
import com.zaldarix.mobile.android.nwmobile.utils.DateFormatHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class ClaimDetailActivity extends NWActivity {
	/**
	 * Key used both for the intent extra sent to child screens and for the saved instance state.
	 */
	public static final String CLAIM_ID = "CLAIM_ID";
	private long mClaimId = -1;
	private Button mContinueClaimButton;
	/**
	 * Columns that must all be non-empty (and, for the call time, not "-1") before the continue
	 * button is enabled.
	 */
	private static String[] mRequiredFields = new String[]{
		Claim.KEY_INCIDENTDATE, 
		Claim.KEY_INCIDENTTIME,
		Claim.KEY_INCIDENTSTATE, 
		Claim.KEY_CONTACTFIRSTNAME,
		Claim.KEY_CONTACTLASTNAME, 
		Claim.KEY_CONTACTPHONECALLTIME, 
		Claim.KEY_CONTACTPHONE,
		Claim.KEY_PHFIRSTNAME,			
		Claim.KEY_PHLASTNAME,			
		Claim.KEY_PHSTREET,			
		Claim.KEY_PHCITY,			
		Claim.KEY_PHSTATE,			
		Claim.KEY_PHZIP,};


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.claim_detail);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);

		String headerString = getResources().getString(R.string.claim_detail_title); 
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(headerString);

		// getLong yields 0 when the key is missing, which onResume treats as a request to create a
		// new claim.
		mClaimId = getIntent().getExtras().getLong(ClaimDetailActivity.CLAIM_ID);
		Log.d("ClaimDetailActivity", "Claim ID: " + mClaimId);

		LinearLayout generalInfoMenu = (LinearLayout) findViewById(R.id.claim_general_info_menu);
		generalInfoMenu.setOnClickListener(generalInfoListener);

		LinearLayout driverWitnessMenu = (LinearLayout) findViewById(R.id.claim_other_drivers_witnesses);
		driverWitnessMenu.setOnClickListener(driverWitnessInfoListener);

		LinearLayout accidentPhoto = (LinearLayout) findViewById(R.id.claim_accident_photos);
		accidentPhoto.setOnClickListener(accidentPhotoListener);

		LinearLayout accidentDesc = (LinearLayout) findViewById(R.id.claim_accident_description_menu);
		accidentDesc.setOnClickListener(accidentDescriptionListener);
		
		mContinueClaimButton = (Button) findViewById(R.id.continue_claim_button);
		mContinueClaimButton.setOnClickListener(continueClaimListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Claim claimDbAdapter = new Claim(this);
		claimDbAdapter.open();

		// A claim id of 0 means a new claim record has to be created.
		Cursor claim = null;
		// After creation mClaimId holds the new row id, so later resumes and the child screens
		// reuse that record instead of creating another.
		if (mClaimId == 0) {
			Log.d("ClaimDetailActivity", "Claim ID is 0");
			String currentDate = DateFormatHelper.generateAccidentDateString();
			String currentTime = DateFormatHelper.generateAccidentTimeString();
			mClaimId = claimDbAdapter.createClaim(currentDate, currentTime,
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"", 
					"",
					0,
					Claim.CLAIM_STATUS_NOT_SUBMITTED, 
					0, 
					0
					);
			Log.d("ClaimDetailActivity", "Claim is now: " + mClaimId);
		} else {
			Log.d("ClaimDetailActivity", "Claim ID is already populated with: " + mClaimId);
		}
		// The columns below are read without moving the cursor, relying on fetchClaim returning it
		// positioned on the claim's row.
		claim = claimDbAdapter.fetchClaim(mClaimId);

		// Converts the stored yyyy-MM-dd date to MM/dd/yyyy and the 24-hour HH:mm:ss time to h:mm
		// a, so a time of 14:05:00 shows as 2:05 PM.
		String dateString = getResources().getString(R.string.claim_detail_accident_text) + " "
			+ DateFormatHelper.formatDate(claim.getString(claim.getColumnIndexOrThrow(Claim.KEY_INCIDENTDATE)), 
				"yyyy-MM-dd", "MM/dd/yyyy") + " - "
			+ DateFormatHelper.formatTime(claim.getString(claim.getColumnIndexOrThrow(Claim.KEY_INCIDENTTIME)),
					"HH:mm:ss", "h:mm a");

		TextView claimDateTimeTextView = (TextView) findViewById(R.id.claim_date_time);
		
		boolean enableContinueButton = true;
		// Stops at the first field that fails; the button is enabled only when all 13 columns
		// pass.
		for(int i = 0; i <  mRequiredFields.length; i++) {
			enableContinueButton = checkRequiredField(claim, mRequiredFields[i]);
			if(!enableContinueButton){
				break;
			}
		}
		
		mContinueClaimButton.setEnabled(enableContinueButton);
		
		claimDateTimeTextView.setText(dateString);

		// Both are closed on every resume and reopened on the next, so returning from a child
		// screen rereads the record and shows its edits.
		claim.close();
		claimDbAdapter.close();
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column, so
	 * every required column must be in the fetched projection.
	 */
	private boolean checkRequiredField(Cursor claim, String columnToCheck) {
		boolean result = true;
		String value = claim.getString(claim.getColumnIndexOrThrow(columnToCheck));
		
		if (value == null || value.equals("")) {
			result = false;
		}
		
		// a call time of -1 means none has been chosen
		if(Claim.KEY_CONTACTPHONECALLTIME.equals(columnToCheck) && "-1".equals(value)){
			result = false;
		}
		
		return result;
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate and before onResume, so the restored id replaces the 0 from the
		// intent before the creation check and no duplicate claim is made.
		mClaimId = savedInstanceState.getLong(CLAIM_ID);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong(CLAIM_ID, mClaimId);
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuHelper.onCreateOptionsMenu(this, menu);
		// Returns true regardless of what MenuHelper returns, so the options menu is always shown.
		return true;
	}

	/*
	 * 
	 * Listeners
	 */

	View.OnClickListener generalInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            Intent i = new Intent(ClaimDetailActivity.this, ClaimGeneralInfoActivity.class);
            i.putExtra(CLAIM_ID, mClaimId);
			startActivity(i);
		}
	};

	View.OnClickListener driverWitnessInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            Intent i = new Intent(ClaimDetailActivity.this, ExchangeDriverInfoActivity.class);
            i.putExtra(CLAIM_ID, mClaimId);
			startActivity(i);
		}
	};

	View.OnClickListener accidentPhotoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            Intent i = new Intent(ClaimDetailActivity.this, AccidentPhotosActivity.class);
            i.putExtra(CLAIM_ID, mClaimId);
			startActivity(i);
		}
	};

	View.OnClickListener accidentDescriptionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            Intent i = new Intent(ClaimDetailActivity.this, ClaimAccidentDescriptionActivity.class);
            i.putExtra(CLAIM_ID, mClaimId);
			startActivity(i);
		}
	};

	View.OnClickListener continueClaimListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            Intent i = new Intent(ClaimDetailActivity.this, ClaimSubmitActivity.class);
            i.putExtra(CLAIM_ID, mClaimId);
			startActivity(i);
		}
	};
}
