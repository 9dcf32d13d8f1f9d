package com.zaldarix.mobile.android.nwmobile.service;

import android.content.Intent;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.httpclient.NWHttpRequest;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;

import java.util.ArrayList;

/**
 * Runnable that looks up the customer's insurance cards and broadcasts the
 * result.
 */
public class InsuranceCardLookupHelper implements Runnable {

	/**
	 * Service Request.
	 */
	private InsuranceCardServiceRequest request;

	/**
	 * @param request the insurance card lookup request to execute
	 */
	public InsuranceCardLookupHelper(InsuranceCardServiceRequest request) {
		this.request = request;
	}

	/**
	 * Generate URL for Insurance Card Lookup and send a HTTP GET request.
	 */
	public void run() {
		Intent localIntent = new Intent(NationwideService.REQUEST_COMPLETE_EVENT);
		localIntent.putExtra("RequestUUID", request.getRequestUUID());
		localIntent.putExtra(NationwideService.REQUEST_ERROR, false);
		localIntent.putExtra("RequestTag", request.getRequestTag());
		try {
			String url = request.getNationwideProperties().getProperty("CAM_API_BASE")
					+ request.getCustomerUri() + "/insurancecards";

			String jsonResponse = NWHttpRequest.performHttpGet(this.request.getContext(), url, new ArrayList<>());
			// The body is attached even when it is an error, so the receiver gets both the flag
			// and the details.
			if (JSONHelper.isErrorJSON(jsonResponse)) {
				localIntent.putExtra(NationwideService.REQUEST_ERROR, true);
			}

			localIntent.putExtra("JSONResult", jsonResponse);

		} catch (Exception e) {
			Log.e("InsuranceCardLookupHelper", "" + e.getMessage());
			// An exception sets the error flag and leaves no JSONResult on the intent.
			localIntent.putExtra(NationwideService.REQUEST_ERROR, true);

		}
		Log.d("InsuranceCardLookupHelper", "Sending broadcast message back for Account Lookup");
		// The broadcast goes only to this app, and it is sent after both success and failure.
		localIntent.setPackage(this.request.getContext().getPackageName());
		this.request.getContext().sendBroadcast(localIntent);

	}

}
