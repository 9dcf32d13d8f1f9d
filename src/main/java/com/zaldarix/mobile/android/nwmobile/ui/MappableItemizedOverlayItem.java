/*
 * Wraps a MappableElement as a map overlay item, placed at the element's latitude and longitude in
 * micro-degrees, with no title or snippet.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.zaldarix.mobile.android.nwmobile.model.MappableElement;

public class MappableItemizedOverlayItem extends OverlayItem {
	private MappableElement mappableElement = null;
	private GeoPoint geoPoint;

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	public MappableItemizedOverlayItem(MappableElement mappableElement) {
		super(getGeoPoint(mappableElement), null, null);

		this.mappableElement = mappableElement;
		// The point is computed again and kept in this class's own field. getGeoPoint returns it
		// for hit-testing, and setGeoPoint changes only this field.
		this.geoPoint = getGeoPoint(mappableElement);
	}

	public MappableElement getMappableElement() {
		return mappableElement;
	}

	public void setMappableElement(MappableElement mappableResult) {
		this.mappableElement = mappableResult;
	}

	private static GeoPoint getGeoPoint(MappableElement mappableElement) {
		return new GeoPoint(mappableElement.getLatitudeInMicroDegrees(),
				mappableElement.getLongitudeInMicroDegrees());
	}
}
