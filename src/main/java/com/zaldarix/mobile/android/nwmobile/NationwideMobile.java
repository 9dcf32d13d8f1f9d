package com.zaldarix.mobile.android.nwmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.zaldarix.mobile.android.nwmobile.ui.MainActivity;

/**
 * Splash screen: shows R.layout.splash for 2000 ms, then opens MainActivity and finishes.
 */
public class NationwideMobile extends Activity {


	// Splash screen timer
	private final int SPLASH_SCREEN_DISPLAY_TIME = 2000;
	private final Handler mHandler = new Handler();
	private final Runnable mSplashRunnable = new NationwideMobileRunnable();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because requesting a window feature after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.splash);
		
		mHandler.postDelayed(mSplashRunnable,SPLASH_SCREEN_DISPLAY_TIME);		
	}
	
	@Override
	protected void onDestroy() {
		// A splash left before its time is up opens no home screen
		mHandler.removeCallbacks(mSplashRunnable);
		/*
		If you back out from the home screen, log the user out
		 */
		((NationwideApplication) getApplication()).logOut(false);
		
		super.onDestroy();
	}
	
    private class NationwideMobileRunnable implements Runnable {
        public void run() {

        	// Create main screen
        	Intent homeScreen = new Intent(NationwideMobile.this, MainActivity.class);
        	NationwideMobile.this.startActivity(homeScreen);
        	// Finishing takes the splash off the back stack, so Back from MainActivity does not
        	// return to it.
        	NationwideMobile.this.finish();
        }
    }
}
