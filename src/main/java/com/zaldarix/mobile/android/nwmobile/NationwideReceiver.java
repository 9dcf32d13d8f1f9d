/*
 * Receives the broadcast sent when a claim submission finishes and writes the status it carries
 * into the stored claim.
 */
package com.zaldarix.mobile.android.nwmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.dbhelper.Claim;
import com.zaldarix.mobile.android.nwmobile.service.NationwideService;

public class NationwideReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NationwideReceiver", "In onReceive");
		if (intent != null) {
			Log.d("NationwideReceiver", "intent is not null");
			int reqTag = intent.getExtras().getInt("RequestTag");
			String reqEvent = intent.getExtras().getString("RequestEvent");

			Log.d("NationwideReceiver", "Request Tag: " + reqTag
					+ "  === Request Event: " + reqEvent);
			// Both the request tag and the event name must match; any other broadcast is logged
			// and dropped.
			if (reqTag == NationwideService.REQUEST_CLAIM_SUBMISSION_TASK
					&& NationwideService.CLAIM_SUBMIT_REQUEST_COMPLETE_EVENT
							.equals(reqEvent))
				updateSubmitStatus(context, intent);
		}

	}

	private void updateSubmitStatus(Context context, Intent intent) {
		long claimId = intent.getExtras().getLong("ClaimId");
		int claimStatus = intent.getExtras().getInt("ClaimStatus");

		Log.d("NationwideReceiver", "Updating Submit Status for claim ID: "
				+ claimId);

		// Now save to the database
		try {
			Claim dba = new Claim(context);
			// open must come before the update, since it creates the writable database handle the
			// update uses.
			dba.open();

			boolean claimStatusUpdated = dba.updateClaimStatus(claimId,
					claimStatus);

			dba.close();

			// A false result means no row had that id, and it is logged like any other failure.
			if (!claimStatusUpdated) {
				throw new Exception("Claim was not updated successfully. "
						+ "Claim id = " + claimId + ", Claim status = "
						+ claimStatus);
			}
		} catch (Exception e) {
			// Errors are logged rather than rethrown, so a failed update never escapes the
			// receiver.
			Log.e("NationwideReceiver", "Error updating claim status ("
					+ claimStatus + ") for claim id = " + claimId, e);
		}
	}

}
