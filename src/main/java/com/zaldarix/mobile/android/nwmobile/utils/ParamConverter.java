package com.zaldarix.mobile.android.nwmobile.utils;

import org.apache.http.NameValuePair;

/** 
 * Interface to convert applet params to a representation the web service/client can understand 
 * 
 */
public interface ParamConverter {

	/**
	 * Maps one param value to a request name/value pair.
	 */
	public NameValuePair convert(Object paramValue);
	
}
