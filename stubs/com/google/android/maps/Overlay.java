// Stand-in for the Google Maps add-on (the host's map renderer): something drawn over the map that may take taps.
package com.google.android.maps;

import android.graphics.Canvas;

public class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true to consume the tap. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
