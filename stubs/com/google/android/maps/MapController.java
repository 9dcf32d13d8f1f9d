// Stand-in for the Google Maps add-on (the host's map renderer): keeps the centre and span; pixels are worked out when asked.
package com.google.android.maps;

/**
 * zoomToSpan keeps the exact span asked for, unlike the Maps add-on, which picks the nearest zoom
 * level.
 */
public class MapController {

	private final MapView mapView;

	int centerLatE6 = 0;
	int centerLonE6 = 0;
	int latSpanE6 = 1000000;
	int lonSpanE6 = 1000000;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = Math.max(1, latSpanE6);
		this.lonSpanE6 = Math.max(1, lonSpanE6);
		mapView.mapMoved();
	}

	/** Moves at once; there is no animation. */
	public void animateTo(GeoPoint point) {
		centerLatE6 = point.latitudeE6;
		centerLonE6 = point.longitudeE6;
		mapView.mapMoved();
	}
}
