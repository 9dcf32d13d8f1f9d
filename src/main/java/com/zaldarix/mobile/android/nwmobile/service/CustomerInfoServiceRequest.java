/*
 * Adds nothing to ServiceRequest; the customer lookup relies on inherited request data.
 */
package com.zaldarix.mobile.android.nwmobile.service;

public class CustomerInfoServiceRequest extends ServiceRequest {

}
