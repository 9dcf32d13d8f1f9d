/*
 * Holds a customer's id, names and lists of electronic contacts, addresses and phones. Only the
 * getters for names and lists are exposed.
 */
package com.zaldarix.mobile.android.nwmobile.model;

import java.util.List;

/**
 * Domain class representing a Customer object.
 */
public class Customer {
	private String id;
	private String firstName;
	private String lastName;
	private String fullName;
	private List<Electronic> electronic;
	private List<NWAddress> addresses;
	private List<Phone> phones;

	/**
	 * Leaves every field null, so each getter returns null until the full constructor is used
	 * instead.
	 */
	public Customer() {
	}

	/**
	 * The lists are stored as given, not copied, and may be null; callers must check before
	 * iterating the getters' results.
	 */
	public Customer(String id, String firstName, String lastName, String fullName,
			List<Electronic> electronic, List<NWAddress> addresses, List<Phone> phones) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.fullName = fullName;
		this.electronic = electronic;
		this.addresses = addresses;
		this.phones = phones;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFullName() {
		return fullName;
	}

	public List<NWAddress> getAddresses() {
		return addresses;
	}

	public List<Electronic> getElectronic() {
		return electronic;
	}

	public List<Phone> getPhones() {
		return phones;
	}

	@Override
	public String toString() {
		// The id appears only here, since the class has no getter for it.
		return this.getClass().getName()
				+ "[id=" + id + ", firstName=" + firstName + ", lastName=" + lastName
				+ ", fullName=" + fullName + ", electronic=" + electronic
				+ ", addresses=" + addresses + ", phones=" + phones + "]";
	}
}
