/*
 * Reverse-geocodes a device location on a worker thread and reports the result as a broadcast. The
 * constructor creates the intent with the location-complete action. run fills in the request id,
 * task tag and error flag, then tries the Geocoder up to three times. It then adds either the
 * coordinates and address fields or error markers. A full state name is turned into an
 * abbreviation through a map built from two parallel string-array resources.
 */
package com.zaldarix.mobile.android.nwmobile.service;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyLocationLookupHelper implements Runnable {
    private MyLocationServiceRequest request = null;
    private Intent intent = null;

    public MyLocationLookupHelper(MyLocationServiceRequest request) {
        this.request = request;
        this.intent = new Intent(NationwideService.REQUEST_LOCATION_COMPLETE_EVENT);
    }

    /**
     * This will perform the location request and broadcast the intent back out.
     */
    @Override
    public void run() {
        // Error starts false here and is overwritten with true by any failure path below, since a
        // later putExtra with the same key replaces the value.
        intent.putExtra("RequestUUID", request.getRequestUUID());
        intent.putExtra(NationwideService.REQUEST_ERROR, false);
        intent.putExtra("TIME_OUT_KEY", "");
        // The tag is the fixed my-location task constant, not the request's own tag.
        intent.putExtra("RequestTag", NationwideService.REQUEST_MY_LOCATION_TASK);

        Location location = request.getLocation();
        Address currentLocationAddress = null;
        boolean lookupFailed = false;

        List<Address> addressList = null;

        HashMap<String, String> stateAbbreviationMap = new HashMap<String, String>();

        String[] stateNames = request.getContext().getResources().getStringArray(R.array.state_names);
        String[] stateAbbreviations = request.getContext().getResources().getStringArray(R.array.state_abbreviations);

        // Map lower-cased full state names to their abbreviations
        for (int i = 0; i < stateNames.length; i++) {
            // Names and abbreviations are paired by index, so both arrays must share one order and
            // the abbreviation array needs at least as many entries; keys are lower-cased so the
            // lookup below ignores case.
            stateAbbreviationMap.put(stateNames[i].toLowerCase(), stateAbbreviations[i]);
        }


        try {

            Geocoder gc = new Geocoder(request.getContext(), Locale.getDefault());

            // A null location throws here inside the try and ends as a failed lookup.
            Log.d("MyLocationLookupHelper", "Attempting to get the address for Lat: " + location.getLatitude() + " and Long: " + location.getLongitude());

            // Try the reverse geocode up to three times
            for (int i = 0; i < 3; i++) {
                Log.d("MyLocationLookupHelper", "Attempt: " + i);
                // An exception from any attempt leaves the loop for the catch, so retries cover
                // only empty results; empty on attempts 0 and 1 and one address on attempt 2
                // breaks with that list.
                addressList = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addressList != null && addressList.size() > 0) {
                    break;
                }
            }

            if (addressList != null && addressList.size() > 0) {
                currentLocationAddress = addressList.get(0);
                // advertise the success
                intent.putExtra("RequestLatitude", location.getLatitude());
                intent.putExtra("RequestLongitude", location.getLongitude());


                Log.d("MyLocationLookupHelper", "Location (Lat / Long): " + location.getLatitude() + " / " + location.getLongitude());

                intent.putExtra("RequestCoords", "Successful");
            } else {
                Log.d("MyLocationLookupHelper", "Address came back null");
                intent.putExtra(NationwideService.REQUEST_ERROR, true);
                intent.putExtra("RequestCoords", "Error");
                lookupFailed = true;
            }

        } catch (Exception e) {
            intent.putExtra(NationwideService.REQUEST_ERROR, true);
            intent.putExtra("RequestCoords", "Error");
            lookupFailed = true;
            e.printStackTrace();
        }

        // currentLocationAddress is set only in the success branch, so it is non-null whenever
        // lookupFailed is false.
        if (!lookupFailed) {
            // A feature name of 12 and a thoroughfare of Main St give 12 Main St; with no feature
            // name only the thoroughfare is used.
            intent.putExtra("RequestStreet", (currentLocationAddress.getFeatureName() != null ? currentLocationAddress.getFeatureName() + " " : "") + currentLocationAddress.getThoroughfare());
            intent.putExtra("RequestCity", currentLocationAddress.getLocality());
            if (currentLocationAddress.getAdminArea() != null) {
                // An admin area with no entry in the map puts a null RequestState.
                intent.putExtra("RequestState", stateAbbreviationMap.get(currentLocationAddress.getAdminArea().toLowerCase()));
            }
            // A blank or missing postal code leaves RequestZipCode absent rather than empty.
            if (currentLocationAddress.getPostalCode() != null && currentLocationAddress.getPostalCode().trim().length() > 0) {
                intent.putExtra("RequestZipCode", currentLocationAddress.getPostalCode());
            }
        } else {
            Log.d("MyLocationLookupHelper", "WAAAA WAAA WAAAAAAAAAAAAAAA! Lookup failed...");
            intent.putExtra(NationwideService.REQUEST_ERROR, true);
        }

        Log.d("MyLocationLookupHelper", "Sending broadcast");

        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(request.getContext().getPackageName());
        request.getContext().sendBroadcast(intent);

        Log.d("MyLocationLookupHelper", "Broadcast Sent");
    }
}
