/*
 * Logs the user out through the application object with false as soon as it is created, then
 * finishes at once; onResume does nothing.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.os.Bundle;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;

public class LogOutActivity extends NWActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((NationwideApplication)getApplication()).logOut(false);
    	this.finish();
	}
	
    @Override
    protected void onResume(){} // Intentionally skips the base class resume handling.

}
