/*
 * Base activity that restarts the rolling session-timeout alarm on resume, on configuration
 * change, and whenever a subclass calls toggleView or makeVisible. The alarm is only set while the
 * application reports a logged-in user. The base toggleView and makeVisible change no views, so
 * subclasses call super to count view switches as activity.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.res.Configuration;
import android.view.View;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.utils.AlarmHelper;
import com.calnenix.mobile.android.CalnenixActivity;

public abstract class NWActivity extends CalnenixActivity {
	    @Override
	    protected void onResume() {
	        super.onResume();
	        
	        updateRollingTimeout();
	    }

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
		    
	        updateRollingTimeout();
	    }

	    protected void toggleView(int viewState) {
	    	updateRollingTimeout();
	    }
	    
	    protected void makeVisible(View view) {
	    	updateRollingTimeout();
	    }
	    
	    private void updateRollingTimeout() {
	    	if(((NationwideApplication) getApplication()).isLoggedIn()) {
	    		AlarmHelper.createRollingTimeoutAlarm(((NationwideApplication) getApplication()).getApplicationContext(), ((NationwideApplication) getApplication()).getRollingTimeOut());
	    	}
	    }

	}
