/*
 * Fetches the customer record with an HTTP GET on CAM_API_BASE plus the request's customer URI and
 * broadcasts the outcome as REQUEST_COMPLETE_EVENT to this app's package. The intent carries the
 * request UUID and tag on every path; RequestError starts false and becomes true when the GET
 * throws or the response is an error JSON.
 */
package com.zaldarix.mobile.android.nwmobile.service;

import android.content.Intent;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.httpclient.NWHttpRequest;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;

import java.util.ArrayList;

public class CustomerInfoLookupHelper implements Runnable {
	private CustomerInfoServiceRequest mContactInfoServiceRequest;

	/**
	 * @param contactInfoServiceRequest the customer info request to execute
	 */
	public CustomerInfoLookupHelper(CustomerInfoServiceRequest contactInfoServiceRequest) {
		this.mContactInfoServiceRequest = contactInfoServiceRequest;
	}

	public void run() {
		Intent localIntent = new Intent(
				NationwideService.REQUEST_COMPLETE_EVENT);

		localIntent.putExtra("RequestUUID",
				mContactInfoServiceRequest.getRequestUUID());
		localIntent.putExtra(NationwideService.REQUEST_ERROR, false);
		localIntent.putExtra("RequestTag",
				mContactInfoServiceRequest.getRequestTag());

		try {

			// No path is appended, unlike the account and card lookups: the customer URI itself is
			// the resource.
			String urlCustomer = mContactInfoServiceRequest
					.getNationwideProperties()
					.getProperty("CAM_API_BASE")
					+ mContactInfoServiceRequest.getCustomerUri();

			// Call customer service.
			String jsonCustomerResponse = NWHttpRequest.performHttpGet(
					mContactInfoServiceRequest.getContext(), urlCustomer,
					new ArrayList<>());
			Log.d("ContactInfoLookupHelper", "Customer response is : "
					+ jsonCustomerResponse);
			localIntent.putExtra("JSONResultCustomer",
					jsonCustomerResponse);

			// An error response stays attached as JSONResultCustomer, so receivers can read it
			// alongside the error flag.
			if (JSONHelper.isErrorJSON(jsonCustomerResponse)) {
				localIntent.putExtra(NationwideService.REQUEST_ERROR, true);
			}
		} catch (Exception e) {
			// An exception here sets RequestError, and JSONResultCustomer is missing from the
			// broadcast.
			Log.d("ContactInfoLookupHelper",
					"Exception : ContactInfoLookupHelper - HTTP Post", e);
			localIntent.putExtra(NationwideService.REQUEST_ERROR, true);
		}

		Log.d("ContactInfoLookupHelper",
				"Sending broadcast message back for Customer Lookup");
		localIntent.setPackage(mContactInfoServiceRequest.getContext().getPackageName());
		// Runs after the try block, so a broadcast is sent on every path.
		mContactInfoServiceRequest.getContext().sendBroadcast(localIntent);
	}

}
