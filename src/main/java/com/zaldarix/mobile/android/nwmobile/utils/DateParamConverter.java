package com.zaldarix.mobile.android.nwmobile.utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class is used to convert a date param into a <code>NameValuePair</code>.
 */
public class DateParamConverter implements ParamConverter {

    /** The label of the param. */
    private String label;

    /**
     * Constructor for DateParamConverter.
     * @param label The label of the param.
     */
    public DateParamConverter(String label) {
        this.label = label;
    }

    /**
     * {@inheritDoc}
     * @see com.zaldarix.mobile.android.nwmobile.utils.ParamConverter#convert(java.lang.Object)
     */
    public NameValuePair convert(Object value) {
        // Tries the full timestamp form first; parsing with the literal 'Z' does not apply a UTC
        // offset, so the time is read in the device's time zone.
        String returnValue = DateFormatHelper.formatDate(value.toString(), 
            "yyyy-MM-dd'T'HH:mm:ss'Z'", "MM/dd/yyyy");
        if (returnValue == null) {
            // Falls back to a plain date; if both fail the pair is built with a null value.
            returnValue = DateFormatHelper.formatDate(value.toString(), 
                "yyyy-MM-dd", "MM/dd/yyyy");
            }
        return new BasicNameValuePair(label, returnValue);
    }
}
