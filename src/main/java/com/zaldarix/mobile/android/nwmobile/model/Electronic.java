/*
 * Holds one electronic contact point as a type, the contact text itself and a kind.
 */
package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Domain class representing an electronic contact point, such as an e-mail address.
 */
public class Electronic implements ContactPoint {
	/**
	 * Set only by the constructor and read only by toString.
	 */
	private String type;
	private String contactString;
	private String kind;

	public Electronic(String type, String contactString, String kind) {
		this.type = type;
		this.contactString = contactString;
		this.kind = kind;
	}

	public String getContactString() {
		return contactString;
	}

	public String getKind() {
		return kind;
	}

	@Override
	public String toString() {
		return this.getClass().getName()
				+ "[type=" + type + ", contactString=" + contactString + ", kind=" + kind + "]";
	}
}
