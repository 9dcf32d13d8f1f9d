/*
 * Fetches the customer's vehicle list over HTTP on a worker thread and broadcasts the raw
 * response. The response string goes into the JSONResultVehicles extra. An error-shaped body or
 * any exception sets the error flag, and the broadcast is sent either way, limited to this app's
 * package.
 */
package com.zaldarix.mobile.android.nwmobile.service;

import android.content.Intent;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.httpclient.NWHttpRequest;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;

import java.util.ArrayList;

/**
 * Looks up the customer's vehicles and broadcasts the response data back as an intent.
 */
public class VehiclesLookupHelper implements Runnable {
    private VehiclesServiceRequest mVehiclesServiceRequest = null;

    public VehiclesLookupHelper(VehiclesServiceRequest vehiclesServiceRequest) {
        this.mVehiclesServiceRequest = vehiclesServiceRequest;
    }

    /**
     * Attempts to run the HTTP GET and then load the JSON data to an intent.
     */
    @Override
    public void run() {

        boolean lookupFailed = false;
        Intent intent = new Intent(NationwideService.REQUEST_COMPLETE_EVENT);

        intent.putExtra("RequestUUID", mVehiclesServiceRequest.getRequestUUID());
        intent.putExtra(NationwideService.REQUEST_ERROR, false);
        // Unlike the location helper, the tag comes from the request, so the caller decides it.
        intent.putExtra("RequestTag", mVehiclesServiceRequest.getRequestTag());

        Log.d("VehiclesLookupHelper", "Starting Request");

        String apiURL = "";

        try {
            // With base B and URI U the URL is BU/vehicles; no separator is inserted, so the URI
            // must supply its own. If properties were never set, the null getter result throws and
            // the catch marks failure.
            apiURL = mVehiclesServiceRequest.getNationwideProperties().getProperty("CAM_API_BASE") + mVehiclesServiceRequest.getCustomerUri() + "/vehicles";

            String results = NWHttpRequest.performHttpGet(mVehiclesServiceRequest.getContext(), apiURL, new ArrayList<>());

            Log.d("VehiclesLookupHelper", "Vehicle response is : " + results);
            // The body is attached before the error check, so receivers get it even when it is
            // error JSON; after an exception it is absent.
            intent.putExtra("JSONResultVehicles", results);
            if (JSONHelper.isErrorJSON(results)) {
                lookupFailed = true;
            }

        } catch (Exception e) {
            Log.d("VehiclesLookupHelper", "Exception : VehiclesInfoLookupHelper - HTTP Get", e);
            lookupFailed = true;
        }

        if (lookupFailed) {
            intent.putExtra(NationwideService.REQUEST_ERROR, true);
        }
        Log.d("VehiclesLookupHelper", "Sending broadcast message back for Vehicles Lookup");
        intent.setPackage(mVehiclesServiceRequest.getContext().getPackageName());
        mVehiclesServiceRequest.getContext().sendBroadcast(intent);
    }
}
