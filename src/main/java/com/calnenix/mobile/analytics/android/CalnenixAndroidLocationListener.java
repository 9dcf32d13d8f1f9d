/*
 * Tracks the device location by asking Android's LocationManager for updates and keeping the
 * newest fix in a shared field. registerLocationListeners must run first: it gets the manager from
 * the context, seeds currentLocation with the last fix of the best enabled fine provider, and
 * subscribes two listeners. Both listeners write the same currentLocation and locationAvailable
 * fields, so whichever reports last wins. unregisterLocationListeners stops both subscriptions.
 */
package com.calnenix.mobile.analytics.android;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

/*
 * Handles the listeners for location services, capturing the last known location and the
 * current location
 */

@SuppressWarnings("all")
public class CalnenixAndroidLocationListener {

	private LocationManager locationManager;
	private Context context;

	private Location currentLocation;
	private boolean locationAvailable = false;

	/**
	 * The argument is cast straight to Context, so passing any other object throws
	 * ClassCastException here.
	 */
	public CalnenixAndroidLocationListener(Object context) {
		this.context = (Context) context;
	}

	private LocationListener listenerCoarse = null;
	private LocationListener listenerFine = null;

	private void createLocationListeners() {
		this.listenerCoarse = new LocationListener() {
			public void onLocationChanged(Location location) {
				currentLocation = location;
				float accuracy = location.getAccuracy();
				// A fix is always stored, but a reported accuracy radius above 1000 metres also
				// ends this listener's updates: a 1500 m fix unsubscribes it, while a 40 m fix
				// keeps it subscribed.
				if (accuracy > 1000.0f) {
					if (location.hasAccuracy()) {
						if (locationManager != null) {
							locationManager.removeUpdates(this);
						}
					}
				}
			}

			public void onProviderDisabled(String provider) {}

			public void onProviderEnabled(String provider) {}

			public void onStatusChanged(String provider, int status, Bundle extras) {
				// Status values other than these three leave the shared flag as it was.
				switch (status) {
				case LocationProvider.AVAILABLE:
					locationAvailable = true;
					break;
				case LocationProvider.OUT_OF_SERVICE:
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					locationAvailable = false;
					break;
				}
			}
		};
		// Same handling as the coarse listener; only the subscription parameters set in
		// registerLocationListeners differ.
		this.listenerFine = new LocationListener() {
			public void onLocationChanged(Location location) {
				currentLocation = location;
				float accuracy = location.getAccuracy();
				if (accuracy > 1000.0f) {
					if (location.hasAccuracy()) {
						if (locationManager != null) {
							locationManager.removeUpdates(this);
						}
					}
				}
			}

			public void onProviderDisabled(String provider) {}

			public void onProviderEnabled(String provider) {}

			public void onStatusChanged(String provider, int status, Bundle extras) {
				switch (status) {
				case LocationProvider.AVAILABLE:
					locationAvailable = true;
					break;
				case LocationProvider.OUT_OF_SERVICE:
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					locationAvailable = false;
					break;
				}
			}
		};
	}

	public Location getCurrentLocation() {
		return this.currentLocation;
	}

	/**
	 * Picks the best enabled fine provider on each call and returns null if the manager is not yet
	 * set or the lookup throws.
	 */
	public Location getLastKnown() {
		Location toReturn = null;
		Criteria anAccuracyCriteria = new Criteria();
		anAccuracyCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		try {
			if (locationManager != null) {
				toReturn = locationManager.getLastKnownLocation(locationManager.getBestProvider(anAccuracyCriteria, true));
			}
		} catch (Exception e) {
			// Hide exceptions
		}
		return toReturn;
	}

	public boolean isLocationAvailable() {
		return this.locationAvailable;
	}

	public void registerLocationListeners() {
		try {
			this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria anAccuracyCriteria = new Criteria();
			anAccuracyCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			Criteria aFineCriteria = new Criteria();
			aFineCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			if (this.locationManager != null) {
				String aFineProvider = this.locationManager.getBestProvider(aFineCriteria, true);
				if (aFineProvider != null) {
					this.currentLocation = this.locationManager.getLastKnownLocation(aFineProvider);
				}
			}
			// Listeners are built once and reused on later registrations, so
			// unregisterLocationListeners removes the same objects that were subscribed.
			if (this.listenerFine == null || this.listenerCoarse == null) {
				try {
					createLocationListeners();
				} catch (Exception e) {
					// Do nothing
				}
			}
			// Each subscription has its own try block, so a failure on the coarse provider does
			// not stop the fine one from being requested.
			try {
				if (this.locationManager != null && this.listenerCoarse != null) {
					String aCoarseProvider = this.locationManager.getBestProvider(anAccuracyCriteria, true);
					if (aCoarseProvider != null) {
						// Updates arrive at most every 500 ms and only after moving at least 1000
						// metres; the fine request below uses 50 metres.
						this.locationManager.requestLocationUpdates(aCoarseProvider, 500, 1000.0f, this.listenerCoarse);
					}
				}
			} catch (Exception e) {
				// Do nothing
			}
			try {
				if (this.locationManager != null && this.listenerFine != null) {
					String aFineProvider = this.locationManager.getBestProvider(aFineCriteria, true);
					if (aFineProvider != null) {
						this.locationManager.requestLocationUpdates(aFineProvider, 500, 50.0f, this.listenerFine);
					}
				}
			} catch (Exception e) {
				// Do nothing
			}
		} catch (Exception e) {
			// Hide exceptions
		}
	}

	public void setLocationAvailable(boolean locationAvailable) {
		this.locationAvailable = locationAvailable;
	}

	/**
	 * Before any registration the manager is null, so this call does nothing.
	 */
	public void unregisterLocationListeners() {
		if (this.locationManager != null) {
			this.locationManager.removeUpdates(this.listenerCoarse);
			this.locationManager.removeUpdates(this.listenerFine);
		}
	}
}
