/*
 * Shows a help screen whose three entries each open a web page in BrowserActivity. Each page URL
 * is the CONTENT_API_BASE property from the application's properties followed by a path from the
 * string resources.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class HelpActivity extends NWActivity{
	/**
	 * Request code for the browser launches.
	 */
	private static final int ACTIVITY_RESULT = 1;

	/** Creates Menu options for this activity */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuHelper.onCreateOptionsMenu(this, menu);
		
		// Turn on/off the Help button
		MenuItem helpItem = menu.findItem(R.id.menu_help);
		// The Help item is disabled because the user is already on this screen; the other items
		// come from MenuHelper.
		helpItem.setEnabled(false);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Creates the primary interface for the user
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
		
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("Help");
		
		/* Add Click Listener to each help element */
		Resources res = this.getResources();
		LinearLayout hf = (LinearLayout) findViewById(R.id.help_forgot);
		// Each entry gets its own listener, built from the same base prefix followed by a
		// different string resource.
		hf.setOnClickListener(createOnClickListener(BrowserActivity.class, ((NationwideApplication) getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE") + res.getString(R.string.url_forgot_username_password)));
		
		LinearLayout hs = (LinearLayout) findViewById(R.id.help_signup);
		hs.setOnClickListener(createOnClickListener(BrowserActivity.class, ((NationwideApplication) getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE") + res.getString(R.string.url_sign_up)));

		LinearLayout hg = (LinearLayout) findViewById(R.id.help_general);
		hg.setOnClickListener(createOnClickListener(BrowserActivity.class, ((NationwideApplication) getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE") + res.getString(R.string.url_general_help)));
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Creates the click event for the specified class/activity.
	 * 
	 * @param activity
	 * @param url
	 * @return Returns the click listener
	 */
	private View.OnClickListener createOnClickListener(final Class<? extends Activity> activity, final String url) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The URL is fixed when the listener is built in onCreate and travels to
				// BrowserActivity under its KEY_URL extra.
				Intent i = new Intent(HelpActivity.this, activity);
				i.putExtra(BrowserActivity.KEY_URL,	url);
				startActivityForResult(i, ACTIVITY_RESULT);
			}
		};
	}
}
