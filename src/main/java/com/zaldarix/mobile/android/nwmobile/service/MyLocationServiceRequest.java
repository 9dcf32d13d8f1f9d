/*
 * Carries an Android Location as a service request.
 */
package com.zaldarix.mobile.android.nwmobile.service;

import android.location.Location;

/**
 * Request for MyLocationLookupHelper, carrying the device location to reverse-geocode.
 */
public class MyLocationServiceRequest extends ServiceRequest {
	private Location mLocation;

	public Location getLocation() {
		return mLocation;
	}

	public void setLocation(Location location) {
		this.mLocation = location;
	}

	@Override
	public String toString() {
		// The location prints through Location.toString, after the base request's text.
		return super.toString() + MyLocationServiceRequest.class.getName() + "[Location = " + mLocation + "]";
	}
}
