/*
 * Schedules and cancels three broadcast alarms through AlarmManager: a master login timeout, a
 * rolling login timeout and a repeating claims submission alarm. Each create method computes a
 * fire time on the elapsed-realtime clock, builds a broadcast PendingIntent through
 * createTimeoutPendingIntent, keeps it in a static field and hands it to AlarmManager. cancelAlarm
 * cancels the PendingIntent held in those same fields and then clears them. The master alarm is
 * only created while its field is null, whereas the rolling and claims alarms replace any earlier
 * one on every call.
 */
package com.zaldarix.mobile.android.nwmobile.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * Class to house the Alarm Manager pending intent logic.
 */
public final class AlarmHelper {
	
	/**
	 * Each alarm's Intent carries one of these actions, so a receiver gets an alarm by matching
	 * the action string.
	 */
	public static final String ALARM_MANAGER_LOGIN_MASTER_PENDING_INTENT_ACTION = "ALARM_MANAGER_MASTER_PENDING_INTENT_ACTION";
	public static final String ALARM_MANAGER_LOGIN_ROLLING_PENDING_INTENT_ACTION = "ALARM_MANAGER_ROLLING_PENDING_INTENT_ACTION";
	public static final String ALARM_MANAGER_CLAIMS_SUBMISSION_INTENT_ACTION = "ALARM_MANAGER_CLAIMS_SUBMISSION_INTENT_ACTION";
	/**
	 * Boolean extra set to true on both login timeout intents; the claims intent never carries it.
	 */
	public static final String ALARM_MANAGER_LOGIN_PENDING_INTENT_TIME_OUT_KEY = "ALARM_MANAGER_PENDING_INTENT_TIME_OUT_KEY";

	/**
	 * Ids accepted by cancelAlarm and createTimeoutPendingIntent; ALARM_LOGIN_ALL is only handled
	 * by cancelAlarm and covers master and rolling but not claims.
	 */
	public static final int ALARM_LOGIN_ALL = 0;
	public static final int ALARM_LOGIN_MASTER = 1;
	public static final int ALARM_LOGIN_ROLLING = 2;
    public static final int ALARM_CLAIMS_SUBMISSION = 3;
	
	/**
	 * Handles of the alarms set from this class, shared by all callers because they are static;
	 * null means none is pending here or it was cancelled.
	 */
	private static PendingIntent masterTimeoutPendingIntent = null;
	private static PendingIntent rollingTimeoutPendingIntent = null;
    private static PendingIntent claimsSubmissionPendingIntent = null;
	
	private AlarmHelper() {
		// DO NOTHING
	}
	
	/**
	 * While a master alarm is held, the call does nothing, so repeated calls never push the
	 * deadline back; cancelAlarm with ALARM_LOGIN_MASTER clears the field so the next call can set
	 * a new one.
	 */
	public static void createMasterTimeoutAlarm(Context context, long timeoutInMillis) {
        if(masterTimeoutPendingIntent == null) {
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            // Time since boot, including sleep: with elapsedRealtime at 1,000,000 and a 900,000 ms
            // timeout, the alarm fires at 1,900,000; ELAPSED_REALTIME does not wake the device, so
            // delivery waits until it is awake.
            long timeToFireInMillis = SystemClock.elapsedRealtime() + timeoutInMillis;

            if(masterTimeoutPendingIntent != null) {
                AlarmHelper.cancelAlarm(context, AlarmHelper.ALARM_LOGIN_MASTER);
            }

            // If all went well then create and set up the alarm manager.
            masterTimeoutPendingIntent = AlarmHelper.createTimeoutPendingIntent(context, AlarmHelper.ALARM_LOGIN_MASTER);
            // When no PendingIntent is obtained, the field stays null, so a later call tries again
            // instead of being skipped.
            if(masterTimeoutPendingIntent != null) {
                Log.d("AlarmHelper", "Setting up Master Timeout");
                Log.d("AlarmHelper", "Timeout to occur at: " + timeToFireInMillis);
                Log.d("AlarmHelper", "Time now: " + SystemClock.elapsedRealtime());
                Log.d("AlarmHelper", "Pending Intent: " + masterTimeoutPendingIntent.toString());
                alarmMgr.set(AlarmManager.ELAPSED_REALTIME, timeToFireInMillis, masterTimeoutPendingIntent);
            }
            else {
                Log.d("AlarmHelper", "Can't create alarm!");
            }
        }
	}
	
	/**
	 * Each call restarts the rolling deadline timeoutInMillis from now, so repeated calls keep
	 * extending it.
	 */
	public static void createRollingTimeoutAlarm(Context context, long timeoutInMillis) {
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		long timeToFireInMillis = SystemClock.elapsedRealtime() + timeoutInMillis;
		
		// Cancelling first also clears the stored handle before the new one is created and stored.
		if(rollingTimeoutPendingIntent != null) {
			AlarmHelper.cancelAlarm(context, AlarmHelper.ALARM_LOGIN_ROLLING);
		}

		Log.d("AlarmHelper", "Setting up Rolling Timeout");
		rollingTimeoutPendingIntent = AlarmHelper.createTimeoutPendingIntent(context, AlarmHelper.ALARM_LOGIN_ROLLING);
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME, timeToFireInMillis, rollingTimeoutPendingIntent);
	}

    /**
     * The alarm fires intervalInMillis from now and then every intervalInMillis; with 60,000 it
     * fires at +60 s, +120 s and so on.
     */
    public static void createClaimsSubmissionTimeoutAlarm(Context context, long intervalInMillis) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        long timeToFireInMillis = SystemClock.elapsedRealtime() + intervalInMillis;

        if(claimsSubmissionPendingIntent != null) {
            AlarmHelper.cancelAlarm(context, AlarmHelper.ALARM_CLAIMS_SUBMISSION);
        }

        Log.d("AlarmHelper", "Setting up Claims Submission Repeating Timeout");
        claimsSubmissionPendingIntent = AlarmHelper.createTimeoutPendingIntent(context, AlarmHelper.ALARM_CLAIMS_SUBMISSION);

        // This PendingIntent is built without FLAG_ONE_SHOT, so it stays valid for every repeat.
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, timeToFireInMillis, intervalInMillis, claimsSubmissionPendingIntent);
    }

    /**
     * Cancels the given alarm.
     * @param context The activity context.
     * @param alarmId The id of the alarm to cancel.
     *                See <code>ALARM_LOGIN_MASTER</code>, and <code>ALARM_LOGIN_ROLLING</code>.
     */
    public static void cancelAlarm(Context context, int alarmId) {
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// An unknown id matches no case and does nothing; the claims case ends in the empty
		// default.
		switch(alarmId) {
			case ALARM_LOGIN_ALL:
				alarmMgr.cancel(AlarmHelper.masterTimeoutPendingIntent);
				alarmMgr.cancel(AlarmHelper.rollingTimeoutPendingIntent);
				AlarmHelper.masterTimeoutPendingIntent = null;
				AlarmHelper.rollingTimeoutPendingIntent = null;
				break;
			case ALARM_LOGIN_MASTER:
				alarmMgr.cancel(AlarmHelper.masterTimeoutPendingIntent);
				AlarmHelper.masterTimeoutPendingIntent = null;
				break;
			case ALARM_LOGIN_ROLLING:
				alarmMgr.cancel(AlarmHelper.rollingTimeoutPendingIntent);
				rollingTimeoutPendingIntent = null;
				break;
            case ALARM_CLAIMS_SUBMISSION:
                alarmMgr.cancel(AlarmHelper.claimsSubmissionPendingIntent);
                claimsSubmissionPendingIntent = null;
            default:
                // Do Nothing.
		}
	}
	
	/**
	 * Login intents carry the timeout extra and the claims intent carries only its action.
	 */
	private static PendingIntent createTimeoutPendingIntent(Context context, int alarmId) {
		Intent timeOutIntent = null; 
		switch(alarmId) {
			case ALARM_LOGIN_MASTER:
				timeOutIntent = new Intent(ALARM_MANAGER_LOGIN_MASTER_PENDING_INTENT_ACTION);
				timeOutIntent.putExtra(ALARM_MANAGER_LOGIN_PENDING_INTENT_TIME_OUT_KEY, true);
				break;
			case ALARM_LOGIN_ROLLING:
				timeOutIntent = new Intent(ALARM_MANAGER_LOGIN_ROLLING_PENDING_INTENT_ACTION);
				timeOutIntent.putExtra(ALARM_MANAGER_LOGIN_PENDING_INTENT_TIME_OUT_KEY, true);
				break;
            case ALARM_CLAIMS_SUBMISSION:
                timeOutIntent = new Intent(ALARM_MANAGER_CLAIMS_SUBMISSION_INTENT_ACTION);
                break;
			default:
				// Do nothing;
		}
		// Request code 0 is shared, so intents with the same action resolve to the same
		// PendingIntent. FLAG_ONE_SHOT lets a login timeout be sent only once; the repeating
		// claims alarm needs its intent for every repeat. An unknown alarmId leaves the intent null.
		return PendingIntent.getBroadcast(context, 0, timeOutIntent,
				alarmId == ALARM_CLAIMS_SUBMISSION ? 0 : PendingIntent.FLAG_ONE_SHOT);
	}
}
