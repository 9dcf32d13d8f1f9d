package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Domain class representing an error returned by a service.
 */
public class JSONError {
	private String errorCode;
	/**
	 * The message can be set but has no getter in this class.
	 */
	private String message;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
