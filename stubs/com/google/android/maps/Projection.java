// Stand-in for the Google Maps add-on (the host's map renderer): a flat projection around the controller's centre.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Uses the view's current size, so it is right whenever it is asked. The whole span fits in the
 * view with one scale for both axes, never finer than one pixel per micro-degree, so
 * fromPixels then toPixels gives back the same pixel.
 */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		MapController c = mapView.getController();
		double scale = scale(c);
		if (out == null)
			out = new Point();
		out.x = mapView.getWidth() / 2 + (int) Math.round((in.longitudeE6 - c.centerLonE6) / scale);
		out.y = mapView.getHeight() / 2 - (int) Math.round((in.latitudeE6 - c.centerLatE6) / scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		MapController c = mapView.getController();
		double scale = scale(c);
		int lon = c.centerLonE6 + (int) Math.round((x - mapView.getWidth() / 2) * scale);
		int lat = c.centerLatE6 - (int) Math.round((y - mapView.getHeight() / 2) * scale);
		return new GeoPoint(lat, lon);
	}

	/** Micro-degrees per pixel. */
	private double scale(MapController c) {
		double perPixelLat = (double) c.latSpanE6 / Math.max(1, mapView.getHeight());
		double perPixelLon = (double) c.lonSpanE6 / Math.max(1, mapView.getWidth());
		return Math.max(1, Math.max(perPixelLat, perPixelLon));
	}
}
