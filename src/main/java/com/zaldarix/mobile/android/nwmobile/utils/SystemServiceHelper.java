/*
 * Answers two yes-or-no questions about device services: whether any location provider is enabled,
 * and whether a mobile or Wi-Fi network is available. It also holds constants for location
 * updates: a 0.1 m minimum distance, a 1000 ms minimum interval and a 10000 ms timeout.
 */
package com.zaldarix.mobile.android.nwmobile.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class SystemServiceHelper {

    // The minimum distance to change Updates in meters
    public static final float LOCATION_SERVICE_MIN_DISTANCE = 0.1f;
    // The minimum time between Updates in milliseconds
    public static final long LOCATION_SERVICE_MINTIME = 1000 * 1;
    // The location service time-out in milliseconds
    public static final int LOCATION_SERVICE_TIME_OUT = 1000 * 10;

    private SystemServiceHelper() {
    }

    public static boolean isLocationServiceProviderAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With an empty Criteria and enabledOnly set to true, getBestProvider returns null only
        // when no enabled provider exists, so any name means location can be requested.
        String provider = locationManager.getBestProvider(new Criteria(), true);

        if (provider != null) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isNetworkEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // a network type the device lacks has no NetworkInfo
        boolean mobileNetworkEnabled = mobileInfo != null && mobileInfo.isAvailable();
        boolean wifiNetworkEnabled = wifiInfo != null && wifiInfo.isAvailable();

        // True when either network type reports isAvailable. Availability is not the same as being
        // connected, so this can be true while no connection is active.
        return (mobileNetworkEnabled == true || wifiNetworkEnabled == true) ? true : false;
    }
}
