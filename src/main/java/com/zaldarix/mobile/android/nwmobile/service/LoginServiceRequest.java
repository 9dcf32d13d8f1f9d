/*
 * Carries a user name and password as a service request.
 */
package com.zaldarix.mobile.android.nwmobile.service;

/**
 * Request for LoginLookupHelper, carrying the user's credentials.
 */
public class LoginServiceRequest extends ServiceRequest {
	private String userName;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		// Appends only the user name after the base request's text; the password is not part of
		// the output.
		return super.toString() + LoginServiceRequest.class.getName() + "[UserName = " + userName + "]";
	}
}
