package com.zaldarix.mobile.android.nwmobile.service;

import android.content.Intent;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.httpclient.NWHttpRequest;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Loads customer details and then vehicles, broadcasting both JSON replies in one event.
 */
public class MyInfoLookupHelper implements Runnable {

    private MyInfoServiceRequest mMyInfoServiceRequest = null;

    public MyInfoLookupHelper(MyInfoServiceRequest priMyInfoServiceRequest) {
        this.mMyInfoServiceRequest = priMyInfoServiceRequest;
    }

    /**
     * Thread method used to spawn in the background The run method executes the HTTP Get Request
     * for querying the backend
     */
    @Override
    public void run() {

        Intent intent = new Intent(NationwideService.REQUEST_COMPLETE_EVENT);
        intent.putExtra("RequestUUID", mMyInfoServiceRequest.getRequestUUID());
        intent.putExtra(NationwideService.REQUEST_ERROR, false);
        intent.putExtra("RequestTag", mMyInfoServiceRequest.getRequestTag());
        try {
            /*
             * Build url Customer location will be found with the CAM_API_BASE
             */

            String urlBase = mMyInfoServiceRequest.getNationwideProperties().getProperty("CAM_API_BASE");
            String client = mMyInfoServiceRequest.getCustomerUri();

            /*
             * For Customer Lookup parameters are passed in as a part of the URL
             */
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // No query parameters are sent; the customer is identified only by the URI path.
            String url = urlBase + client;

            String jsonResult = NWHttpRequest.performHttpGet(mMyInfoServiceRequest.getContext(), url, params);
            Log.d("MyInfoLookupHelper", "Customer response is : " + jsonResult);
            intent.putExtra("JSONResultCustomer", jsonResult);

            /*
             * Check the results for an error. We could not find info for
             * customer so the vehicle lookup is skipped.
             */
            if (JSONHelper.isErrorJSON(jsonResult)) {
                // The vehicle lookup is skipped, so JSONResultVehicles is absent whenever the
                // customer lookup fails.
                intent.putExtra(NationwideService.REQUEST_ERROR, true);
            } else {

                /*
                 * Retrieve vehicle information from the server
                 */
                urlBase = mMyInfoServiceRequest.getNationwideProperties().getProperty("CAM_API_BASE");
                url = urlBase + mMyInfoServiceRequest.getCustomerUri() + "/vehicles";
                jsonResult = NWHttpRequest.performHttpGet(mMyInfoServiceRequest.getContext(), url, params);
                Log.d("MyInfoLookupHelper", "Vehicle response is : " + jsonResult);
                intent.putExtra("JSONResultVehicles", jsonResult);


                if (JSONHelper.isErrorJSON(jsonResult)) {
                    /*
                     * We are not able to retrieve vehicle information.
                     */
                    intent.putExtra(NationwideService.REQUEST_ERROR, true);
                }
            }
        } catch (Exception e) {
            Log.d("MyInfoLookupHelper", "Exception : ProcessLoginActivity - HTTP Post", e);
            intent.putExtra(NationwideService.REQUEST_ERROR, true);
        }

        Log.d("MyInfoLookupHelper", "Sending broadcast message back for Customer Lookup");
        intent.setPackage(mMyInfoServiceRequest.getContext().getPackageName());
        mMyInfoServiceRequest.getContext().sendBroadcast(intent);
    }
}
