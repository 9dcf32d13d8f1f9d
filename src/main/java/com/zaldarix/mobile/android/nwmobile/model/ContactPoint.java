package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Marker interface for contact points.
 */
public interface ContactPoint {

}
