/*
 * Holds a postal address of up to four lines plus city, state, ZIP and ZIP extension. Equality and
 * hashing use all eight fields, with null counted as a value of its own.
 */
package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Domain class representing a postal address.
 */
public class NWAddress implements ContactPoint {
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String addressLine4;
	private String city;
	private String state;
	private String zipCode;
	private String zipCodePlus;

	/**
	 * Leaves every field null; fill the address through the setters.
	 */
	public NWAddress() {
	}

	/**
	 * Sets only the first address line; lines two to four stay null.
	 */
	public NWAddress(String addressLine1, String city, String state, String zipCode, String zipCodePlus) {
		this.addressLine1 = addressLine1;
		this.city = city;
		this.state = state;
		this.zipCode = zipCode;
		this.zipCodePlus = zipCodePlus;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getAddressLine3() {
		return addressLine3;
	}

	public void setAddressLine3(String addressLine3) {
		this.addressLine3 = addressLine3;
	}

	public String getAddressLine4() {
		return addressLine4;
	}

	public void setAddressLine4(String addressLine4) {
		this.addressLine4 = addressLine4;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getZipCodePlus() {
		return zipCodePlus;
	}

	public void setZipCodePlus(String zipCodePlus) {
		this.zipCodePlus = zipCodePlus;
	}

	/**
	 * Mixes the eight field hashes in a fixed order with multiplier 31, with null counting as 0.
	 * An address with every field null hashes to 31 to the eighth power wrapped to int, which is
	 * -1807454463.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((addressLine1 == null) ? 0 : addressLine1.hashCode());
		result = prime * result + ((addressLine2 == null) ? 0 : addressLine2.hashCode());
		result = prime * result + ((addressLine3 == null) ? 0 : addressLine3.hashCode());
		result = prime * result + ((addressLine4 == null) ? 0 : addressLine4.hashCode());
		result = prime * result + ((city == null) ? 0 : city.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result + ((zipCode == null) ? 0 : zipCode.hashCode());
		result = prime * result + ((zipCodePlus == null) ? 0 : zipCodePlus.hashCode());
		return result;
	}

	/**
	 * Matches hashCode field for field, so equal addresses also hash alike, which hash sets and
	 * maps need.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Compares exact classes, so an instance of a subclass is never equal to a plain
		// NWAddress.
		if (obj == null || getClass() != obj.getClass())
			return false;
		NWAddress other = (NWAddress) obj;
		return same(addressLine1, other.addressLine1) && same(addressLine2, other.addressLine2)
				&& same(addressLine3, other.addressLine3) && same(addressLine4, other.addressLine4)
				&& same(city, other.city) && same(state, other.state)
				&& same(zipCode, other.zipCode) && same(zipCodePlus, other.zipCodePlus);
	}

	/**
	 * Null-safe string equality: two nulls match, and a null never matches a non-null value.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		// Every field is printed, with unset ones shown as "null".
		return this.getClass().getName()
				+ "[addressLine1=" + addressLine1 + ", addressLine2=" + addressLine2
				+ ", addressLine3=" + addressLine3 + ", addressLine4=" + addressLine4
				+ ", city=" + city + ", state=" + state + ", zipCode=" + zipCode
				+ ", zipCodePlus=" + zipCodePlus + "]";
	}
}
