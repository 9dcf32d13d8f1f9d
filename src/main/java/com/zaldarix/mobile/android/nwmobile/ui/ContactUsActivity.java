/*
 * Contact screen whose buttons either dial a number or open a map. The find-agent button opens the
 * map activity in agent-search mode with a GPS flag. The other four buttons each dial a phone
 * number read from string resources through CallHelper. Options menu setup is handed to
 * MenuHelper.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.utils.CallHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class ContactUsActivity extends NWActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.contact_us);
		Window w = getWindow();
		w.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("Contact Us");

		findViewById(R.id.contact_us_find_agent).setOnClickListener(
				findAnAgentOnClickListener());
		findViewById(R.id.contact_us_call_to_find_agent).setOnClickListener(
				createCallOnClickListener(getString(R.string.telephone_number_find_an_agent)));
		findViewById(R.id.contact_us_quote).setOnClickListener(
				createCallOnClickListener(getString(R.string.telephone_number_insurance_quote)));
		findViewById(R.id.contact_us_car_loan).setOnClickListener(
				createCallOnClickListener(getString(R.string.telephone_number_car_loan)));
		findViewById(R.id.contact_us_general_questions).setOnClickListener(
				createCallOnClickListener(getString(R.string.telephone_number_general_questions)));

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The number is captured as a final parameter, so each button's listener dials its own number.
	 */
	private View.OnClickListener createCallOnClickListener(final String tel) {

		return new View.OnClickListener() {
			public void onClick(View v) {
				CallHelper.attemptCall(ContactUsActivity.this, tel);
			}
		};

	}
	
	private View.OnClickListener findAnAgentOnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent nextScreen = new Intent(ContactUsActivity.this,
						NWMapActivity.class);
				nextScreen.putExtra(NWMapActivity.EXTRA_MAP_TYPE, NWMapActivity.FIND_AGENT_MAP_TYPE);
				// Passed under a literal key rather than a constant from the map activity.
				nextScreen.putExtra("UseGPS", true);
				startActivity(nextScreen);
			}
		};
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Returns MenuHelper's result directly, so whether the menu is shown depends on that
		// helper; ClaimsHistoryActivity instead always returns true.
		return MenuHelper.onCreateOptionsMenu(this, menu);
	}
}
