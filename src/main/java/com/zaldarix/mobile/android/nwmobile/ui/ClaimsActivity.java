/*
 * Landing screen for claims offering three actions: phone in a claim after a confirmation dialog,
 * start a new claim, or open the claim history. onCreate adds a bullet to each text row of a list
 * layout, then attaches the three click listeners. Starting a new claim passes id 0, which
 * ClaimDetailActivity treats as a request to create a fresh record.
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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.utils.CallHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class ClaimsActivity extends NWActivity {

	/**
	 * Dialog id shown by the report listener and matched in onCreateDialog.
	 */
	private final int ALERT_CALL_REPORT_CLAIM = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.claims);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
		((TextView) findViewById(R.id.title)).setText("Claims");

		// Now we add the bullets
		LinearLayout groupView = (LinearLayout) findViewById(R.id.list_items_claims);
		int count = groupView.getChildCount();
		TextView v;
		Spannable text;
		// Every child of the list layout must be a TextView whose text is Spannable; any other
		// child throws ClassCastException.
		for (int i = 0; i < count; i++) {
			v = (TextView) groupView.getChildAt(i);
			// set the indent for the bullet
			text = (Spannable) v.getText();
			// BulletSpan(5) leaves a 5 px gap between bullet and text; the span ends one character
			// before the end, so each row needs non-empty text or the end index becomes -1.
			text.setSpan(new BulletSpan(5), 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		findViewById(R.id.nav_report_a_claim).setOnClickListener(reportAClaimListener);
		findViewById(R.id.nav_start_new_claim).setOnClickListener(startAClaimListener);
		findViewById(R.id.nav_start_claim_history).setOnClickListener(launchClaimHistoryButtonOnClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case ALERT_CALL_REPORT_CLAIM:
				dialog = new AlertDialog.Builder(ClaimsActivity.this).setTitle("Call Nationwide?")
						.setMessage("Do you want to call Nationwide to start your claim?")
						.setPositiveButton("Call", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The number comes from a string resource and CallHelper makes the
								// call attempt.
								CallHelper.attemptCall(ClaimsActivity.this, getString(R.string.telephone_number_file_claim));

							}
						}).setNegativeButton("Cancel", null).create();
				break;
		}
		return dialog;
	}

	/*
	 * 
	 * Listeners
	 */

	View.OnClickListener reportAClaimListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(ALERT_CALL_REPORT_CLAIM);
		}
	};

	View.OnClickListener startAClaimListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(ClaimsActivity.this,ClaimDetailActivity.class);
			// Cast to long so ClaimDetailActivity's getLong reads it; id 0 makes that screen
			// create a new claim record.
			i.putExtra(ClaimDetailActivity.CLAIM_ID, (long) 0);
			startActivity(i);

		}
	};
	
	View.OnClickListener launchClaimHistoryButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent claimHistoryIntent = new Intent(ClaimsActivity.this, ClaimsHistoryActivity.class);
			startActivity(claimHistoryIntent);
		}
	};
}
