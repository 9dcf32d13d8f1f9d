/*
 * Holds an agency's full name together with its lists of postal addresses, electronic contacts and
 * phone numbers.
 */
package com.zaldarix.mobile.android.nwmobile.model;

import java.util.List;

/**
 * Domain class representing the agency an agent belongs to.
 */
public class Agency {
	private String fullName;
	private List<NWAddress> addresses;
	private List<Electronic> electronics;
	private List<Phone> phones;

	/**
	 * The lists are stored as given, not copied, so later changes by the caller show through the
	 * getters.
	 */
	public Agency(String fullName, List<NWAddress> addresses, List<Electronic> electronics, List<Phone> phones) {
		this.fullName = fullName;
		this.addresses = addresses;
		this.electronics = electronics;
		this.phones = phones;
	}

	public String getFullName() {
		return fullName;
	}

	public List<NWAddress> getAddresses() {
		return addresses;
	}

	public List<Electronic> getElectronics() {
		return electronics;
	}

	public List<Phone> getPhones() {
		return phones;
	}

	@Override
	public String toString() {
		// The lists print using their elements' own toString, so nested addresses and contacts
		// appear in full.
		return this.getClass().getName()
				+ "[fullName=" + fullName + ", addresses=" + addresses
				+ ", electronics=" + electronics + ", phones=" + phones + "]";
	}
}
