package com.zaldarix.mobile.android.nwmobile.utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 
 * Converts a param value to a NameValuePair and makes sure that the value of the NameValuePair is not an empty string
 * 
 */
public class StringParamConverter implements ParamConverter {

	private String paramName = null;
	
	public StringParamConverter(String paramName) {
		this.paramName = paramName;
	}
	
	@Override
	public NameValuePair convert(Object paramValue) {
		
		String returnValue = null;
		// Null and empty input both become a null value in the pair, never "".
		if (paramValue != null && !paramValue.toString().equalsIgnoreCase("")) {
			returnValue = paramValue.toString();
		}
		
		return new BasicNameValuePair(paramName, returnValue);
	}


	
}
