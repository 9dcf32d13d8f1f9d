/*
 * Shows the about screen: a custom title bar, a version line read from the installed package, and
 * four tappable entries. Help and contact open other activities directly. Terms and privacy open
 * BrowserActivity on a URL built from the CONTENT_API_BASE property plus a path string resource.
 * Options-menu setup is handed to MenuHelper.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class AboutActivity extends NWActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The custom-title feature must be requested before setContentView, and the title layout
		// can only be set with setFeatureInt after it; reordering these steps throws at runtime.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
		((TextView)findViewById(R.id.title)).setText(R.string.about_screen_title);

		Resources resources = getResources();
		
		/* Show the version name from the package's manifest data */
		PackageManager packageManager = getPackageManager();
		try
		{
			// Flag 0 asks for no extra package data. If the hard-coded package name is not found,
			// the catch below leaves the version text as the layout default.
			PackageInfo pi = packageManager.getPackageInfo("com.zaldarix.mobile.android.nwmobile", 0);
			TextView tv = (TextView)findViewById(R.id.about_version);
			tv.setText(resources.getString(R.string.about_version) + " " + pi.versionName);
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// assign the actions
		findViewById(R.id.about_help).setOnClickListener(createActivityOnClickListener(HelpActivity.class));
		findViewById(R.id.about_contact).setOnClickListener(createActivityOnClickListener(ContactUsActivity.class));
		// The full URL is fixed when the screen is created, as the base property followed by the
		// relative path, and the listener captures it.
		findViewById(R.id.about_terms).setOnClickListener(createUrlOnClickListener(((NationwideApplication)getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE") + resources.getString(R.string.url_terms_and_conditions)));
		findViewById(R.id.about_privacy).setOnClickListener(createUrlOnClickListener(((NationwideApplication)getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE") + resources.getString(R.string.url_privacy)));
	}

	@Override
    protected void onResume()
	{
		super.onResume();
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// MenuHelper's return value decides whether the menu is shown.
		return MenuHelper.onCreateOptionsMenu(this, menu);
	}
	
	/**
	 * The URL travels under BrowserActivity.KEY_URL, the key that BrowserActivity reads back in
	 * processWebViewURL.
	 */
	private OnClickListener createUrlOnClickListener(final String url)
	{
		return new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(AboutActivity.this, BrowserActivity.class);
				i.putExtra(BrowserActivity.KEY_URL, url);
				startActivity(i);
			}
		};
	}
	
	private OnClickListener createActivityOnClickListener(final Class<? extends Activity> activity)
	{
		return new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(AboutActivity.this, activity);
				startActivity(i);
			}
		};
	}
}
