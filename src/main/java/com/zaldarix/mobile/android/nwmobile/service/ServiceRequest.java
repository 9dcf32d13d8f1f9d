/*
 * Mutable base holder for the values a request carries between the caller, NationwideService and
 * the helper that runs it. The caller fills in the tag, id, properties and customer URI, and the
 * service adds the context. The helper then reads them all on its worker thread.
 */
package com.zaldarix.mobile.android.nwmobile.service;

import android.content.Context;

import java.util.Properties;

/**
 * Common data shared by all service requests.
 */
public abstract class ServiceRequest {

    private int mRequestTag; // Tag identifying the kind of request
    private String mRequestUUID; // Id echoed back in the completion broadcast
    private Context mContext; // Context used to run the request and send the broadcast
    /**
     * VehiclesLookupHelper reads CAM_API_BASE from these; if they were never set the getter
     * returns null.
     */
    private Properties nationwideProperties; // Configuration properties, e.g. API base URLs
    /**
     * VehiclesLookupHelper appends this to the base URL and then /vehicles.
     */
    private String customerUri;

    public String getCustomerUri() {
        return customerUri;
    }

    public void setCustomerUri(String customerUri) {
        this.customerUri = customerUri;
    }
    public int getRequestTag() {
        return mRequestTag;
    }
    public void setRequestTag(int requestTag) {
        this.mRequestTag = requestTag;
    }
    public String getRequestUUID() {
        return mRequestUUID;
    }
    public void setRequestUUID(String requestUUID) {
        this.mRequestUUID = requestUUID;
    }
    public Context getContext() {
        return mContext;
    }
    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setNationwideProperties(Properties nationwideProperties) {
        this.nationwideProperties = nationwideProperties;
    }
    public Properties getNationwideProperties() {
        return this.nationwideProperties;
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder();
        toString.append(ServiceRequest.class.getName()).append("[");
        toString.append("RequestTag = ").append(this.mRequestTag).append(",");
        toString.append("mRequestUUID = ").append(this.mRequestUUID).append(",");
        // Prints only whether the context is set, not the context itself.
        toString.append("mContext Set? = ").append(this.mContext != null).append(",");
        toString.append("Properties ? = ").append(this.nationwideProperties).append(",");
        toString.append("Customer URI ? = ").append(this.customerUri).append("]");
        return toString.toString();
    }
}
