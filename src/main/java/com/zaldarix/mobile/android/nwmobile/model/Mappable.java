package com.zaldarix.mobile.android.nwmobile.model;

/**
 * An object that can be shown on a map.
 */
public interface Mappable {
	/**
	 * Each call may return a new wrapper object, so state set on one wrapper, such as a display
	 * number, is not seen through another.
	 */
	MappableElement getMappableElement();
}
