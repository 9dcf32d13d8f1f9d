/*
 * Adds no fields; MyInfoLookupHelper uses only inherited request data.
 */
package com.zaldarix.mobile.android.nwmobile.service;

public class MyInfoServiceRequest extends ServiceRequest {


    public MyInfoServiceRequest() {
        super();
    }
}
