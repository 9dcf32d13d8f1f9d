package com.zaldarix.mobile.android.nwmobile.service;

/**
 * Request for the customer's vehicle information.
 */
public class VehiclesServiceRequest extends ServiceRequest {
}
