/*
 * Holds one phone contact point: area code, body, full contact string and type.
 */
package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Domain class representing a telephone contact point.
 */
public class Phone implements ContactPoint {
	private String areaCode;
	private String body;
	private String contactString;
	private String type;

	/**
	 * The area code and body have setters but no getters; they are read only by toString.
	 */
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getContactString() {
		return contactString;
	}

	public void setContactString(String contactString) {
		this.contactString = contactString;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Prints all four fields, so a number split into area code and body shows both next to the
		// contact string.
		return this.getClass().getName()
				+ "[areaCode=" + areaCode + ", body=" + body + ", contactString=" + contactString
				+ ", type=" + type + "]";
	}
}
