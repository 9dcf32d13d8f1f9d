package com.zaldarix.mobile.android.nwmobile.utils;

import java.text.NumberFormat;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class is used to convert a NumericParam into a <code>NameValuePair</code>.
 *
 */
public class CurrencyParamConverter implements ParamConverter {

    /** The label of the param. */
    private String label;

    /**
     * Constructor for CurrencyParamConverter.
     * @param label The label of the param.
     */
    public CurrencyParamConverter(String label) {
        this.label = label;
    }

    /**
     * {@inheritDoc}
     * @see com.zaldarix.mobile.android.nwmobile.utils.ParamConverter#convert(java.lang.Object)
     */
    public NameValuePair convert(Object value) {

        // Parsing the value's text means a non-numeric value throws NumberFormatException, and a
        // null value throws NullPointerException.
        Double returnVal = new Double(value.toString());
        // Uses the device default locale, so the symbol and separators differ by locale, e.g.
        // 1234.5 becomes "$1,234.50" under a US locale.
        return new BasicNameValuePair(label,
                NumberFormat.getCurrencyInstance().format(returnVal));
    }
}
