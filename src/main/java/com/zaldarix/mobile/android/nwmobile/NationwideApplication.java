/*
 * Holds app-wide session state: on start it binds a background service, listens for claim-submit
 * broadcasts and loads timeout settings from a bundled properties asset. Logging in through setLou
 * registers the timeout receiver and starts the master alarm. An expiring alarm or a call to
 * logOut clears the user, cancels the alarms and unregisters that receiver. The splash activity
 * reaches this state by casting getApplication() to this class.
 */
package com.zaldarix.mobile.android.nwmobile;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.model.LoggedOnUser;
import com.zaldarix.mobile.android.nwmobile.service.NationwideService;
import com.zaldarix.mobile.android.nwmobile.utils.AlarmHelper;
import com.calnenix.mobile.android.CalnenixApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NationwideApplication extends CalnenixApplication {
	// ---------------------------------------------------------------------
	// Class members
	// ---------------------------------------------------------------------

	/** Reference to the Nationwide Service */
	private NationwideService mNationwideService;

	/** Reference to the logged on user */
	private LoggedOnUser mLoggedOnUser;

	/** Nationwide Properties */
	private Properties mNationwideProperties = new Properties();

	// Set default values
	private long MASTER_TIME_OUT = 3600000; // Default 1h
	/**
	 * Both defaults are in milliseconds and equal what setupProperties computes for 60 and 20
	 * minutes; they stay in force when the asset cannot be read.
	 */
	private long ROLLING_TIME_OUT = 1200000; // Default 20 min

	private NationwideReceiver nationwideReceiver = new NationwideReceiver();

	/**
	 * Set only by logOut and reset by onCreate and setLou, so until the next login it tells a
	 * timeout apart from an ordinary logout.
	 */
	private boolean sessionTimedOut = false;

	@Override
	public void onCreate() {
		super.onCreate();

		sessionTimedOut = false;

		// Bind to the Nationwide Service
		Intent intent = new Intent(this, NationwideService.class);
		// Binding is asynchronous: the service field stays null until onServiceConnected runs, so
		// getNationwideService can return null right after start.
		boolean boundService = bindService(intent, onService,
				Context.BIND_AUTO_CREATE);
		Log.d("NationwideApplication", new Boolean(boundService).toString());

		// This receiver stays registered for the life of the application and is removed in
		// onTerminate.
		registerReceiver(nationwideReceiver, new IntentFilter(
				NationwideService.CLAIM_SUBMIT_REQUEST_COMPLETE_EVENT));

		setupProperties();
	}

	@Override
	public void onTerminate() {
		// Log user out without telling them so for timeouts, etc
		logOut(false);

		// Unbind the Nationwide Service
		unbindService(onService);

		unregisterReceiver(nationwideReceiver);

		// Let parent do its thing
		super.onTerminate();
	}

	/**
	 * Our connection to the Nationwide Mobile Service
	 */
	private ServiceConnection onService = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// The cast assumes the service hands back its own local binder, so it must run in this
			// process.
			mNationwideService = ((NationwideService.LocalBinder) rawBinder).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mNationwideService = null;
		}
	};

	/**
	 * @return the bound service instance, or null if not connected
	 */
	public NationwideService getNationwideService() {
		// Return the member
		return mNationwideService;
	}

	public Properties getNationwideProperties() {
		return mNationwideProperties;
	}

	public boolean isLoggedIn() {
		return mLoggedOnUser != null;
	}

	public void logOut(boolean sessionTimedOut) {
		mLoggedOnUser = null;
		this.sessionTimedOut = sessionTimedOut;
		// When logging out, halt the master and rolling alarms.
		AlarmHelper.cancelAlarm(this, AlarmHelper.ALARM_LOGIN_ALL);
		// The timeout receiver is registered only in setLou, so a logout before any login (from
		// onTerminate or the splash screen's onDestroy) makes unregisterReceiver throw; that
		// exception is swallowed here.
		try {
			unregisterReceiver(timeoutAlarmReceiver);
		} catch (Exception e) {
		}
	}

	public LoggedOnUser getLou() {
		return mLoggedOnUser;
	}

	public void setLou(LoggedOnUser loggedOnUser) {
		mLoggedOnUser = loggedOnUser;

		sessionTimedOut = false;

		// The same receiver listens for both the master and the rolling alarm actions, so either
		// one can end the session.
		registerReceiver(timeoutAlarmReceiver, new IntentFilter(
				AlarmHelper.ALARM_MANAGER_LOGIN_MASTER_PENDING_INTENT_ACTION));
		registerReceiver(timeoutAlarmReceiver, new IntentFilter(
				AlarmHelper.ALARM_MANAGER_LOGIN_ROLLING_PENDING_INTENT_ACTION));

		// Set Master Alarm
		Log.d("AlarmHelper", "Master Timeout: " + MASTER_TIME_OUT);
		// Only the master alarm is started here; the rolling value is exposed through
		// getRollingTimeOut for other code to use.
		AlarmHelper.createMasterTimeoutAlarm(getApplicationContext(),
				MASTER_TIME_OUT);
	}

	private BroadcastReceiver timeoutAlarmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a true timeout flag logs the user out; a broadcast whose flag is false or
			// absent is logged and ignored.
			boolean expire = intent.getExtras().getBoolean(
					AlarmHelper.ALARM_MANAGER_LOGIN_PENDING_INTENT_TIME_OUT_KEY);

			Log.d("NationwideApplication",
					"Broadcastmessage Receiced with expire value = " + expire);

			if (expire) {
				Log.d("NationwideApplication",
						"Broadcastmessage Receiced with expire value = "
								+ expire + ". Logging out");

				logOut(true);
			}

		}
	};

	/**
	 * Runs once from onCreate, so MASTER_TIME_OUT is settled before any setLou call uses it.
	 */
	private void setupProperties() {

		Resources resources = this.getResources();
		AssetManager assetManager = resources.getAssets();

		// Read the timeouts from the bundled assets
		try {
			InputStream inputStream = assetManager.open("info.properties");
			mNationwideProperties.load(inputStream);
			inputStream.close();

			String masterTimeoutString = (String) mNationwideProperties
					.get("MASTER_TIME_OUT");

			String rollingTimeoutString = (String) mNationwideProperties
					.get("ROLLING_TIME_OUT");

			Log.d("NationwideApplication", "SessionTimeout Property: "
					+ masterTimeoutString);
			Log.d("NationwideApplication", "RollingTimeout Property: "
					+ rollingTimeoutString);

			// Convert minutes to milliseconds
			MASTER_TIME_OUT = Long.parseLong(masterTimeoutString) * 60 * 1000;
			// The asset holds minutes; for example a value of 20 becomes 20 × 60 × 1000 =
			// 1,200,000 ms, the same as the default.
			ROLLING_TIME_OUT = Long.parseLong(rollingTimeoutString) * 60 * 1000;
			Log.d("NationwideApplication", "Master Timeout: " + MASTER_TIME_OUT);
			Log.d("NationwideApplication", "Rolling Timeout: "
					+ ROLLING_TIME_OUT);

		} catch (IOException e) {
			// On a read failure both timeouts keep their defaults.
			Log.e("NationwideMobile",
					"Error Readiing Properties Files: " + e.getMessage());

		}
	}

	public long getRollingTimeOut() {
		return ROLLING_TIME_OUT;
	}

	public long getMasterTimeOut() {
		return MASTER_TIME_OUT;
	}

	public boolean isSessionTimedOut() {
		return sessionTimedOut;
	}

}
