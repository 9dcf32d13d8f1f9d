package com.zaldarix.mobile.android.nwmobile.service;

import android.content.Intent;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.httpclient.NWHttpRequest;

import java.util.ArrayList;

/**
 * Runnable that looks up the customer's accounts and broadcasts the result.
 */
public class AccountLookupHelper implements Runnable {

	/**
	 * Service Request.
	 */
	private AccountServiceRequest request = null;

	/**
	 * @param request the account lookup request to execute
	 */
	public AccountLookupHelper(AccountServiceRequest request) {
		this.request = request;
	}

	/**
	 * Generate URL for Account Lookup based on Policy Type and send a HTTP GET
	 * request.
	 */
	public void run() {
		Intent localIntent = new Intent(
				NationwideService.REQUEST_COMPLETE_EVENT);
		// The UUID lets the receiver match this broadcast to the request that started it, since
		// all lookups share one action.
		localIntent.putExtra("RequestUUID", request.getRequestUUID());
		// Defaults to false so a successful run needs no extra step; the catch block flips it to
		// true.
		localIntent.putExtra(NationwideService.REQUEST_ERROR, false);

		try {
			String url = request.getNationwideProperties().getProperty(
					"CAM_API_BASE")
					+ request.getCustomerUri();

			switch (request.getRequestTag()) {
			case NationwideService.REQUEST_INSURANCE_ACCOUNTS_TASK:
				url += "/accounts/insurance";
				// The tag goes on the intent only for these two tasks; any other tag leaves the URL
				// at the customer URI and the intent without a tag.
				localIntent.putExtra("RequestTag", NationwideService.REQUEST_INSURANCE_ACCOUNTS_TASK);
				break;
			case NationwideService.REQUEST_INVESTMENT_ACCOUNTS_TASK:
				url += "/accounts/investment";
				localIntent.putExtra("RequestTag", NationwideService.REQUEST_INVESTMENT_ACCOUNTS_TASK);
				break;
			}

			String jsonResponse = NWHttpRequest.performHttpGet(
					request.getContext(), url, new ArrayList<>());

			localIntent.putExtra("JSONResult", jsonResponse);

		} catch (Exception e) {
			Log.e("AccountLookupHelper", "Exception caught : " + e.getMessage(),
					e);
			localIntent.putExtra(NationwideService.REQUEST_ERROR, true);

		}
		Log.d("AccountLookupHelper",
				"Sending broadcast message back for Account Lookup");
		// Limiting the broadcast to this app's package keeps account data from reaching other
		// apps.
		localIntent.setPackage(request.getContext().getPackageName());
		// A broadcast is sent on success and on failure, so the receiver always hears back once
		// per run.
		request.getContext().sendBroadcast(localIntent);

	}
}
