/*
 * Holds one billing message of an account: a type, the detail text and its name-value parameters.
 */
package com.zaldarix.mobile.android.nwmobile.model;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Domain class representing a billing message of an account.
 */
public class BillingDetail {
	private String type;
	private String detail;
	/**
	 * Uses Apache's NameValuePair, so pairs keep their order, and the same name may appear more
	 * than once.
	 */
	private List<NameValuePair> params;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	@Override
	public String toString() {
		// Parameters print through the list's toString, as "[name=value, ...]" for the usual
		// BasicNameValuePair.
		return this.getClass().getName()
				+ "[type=" + type + ", detail=" + detail + ", params=" + params + "]";
	}
}
