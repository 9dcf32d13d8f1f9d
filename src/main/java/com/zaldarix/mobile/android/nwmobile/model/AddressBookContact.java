package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Domain class representing a contact to look up in or add to the address book.
 */
public class AddressBookContact implements ContactPoint {
	private String name;
	private String phone;
	private String email;
	private String address;

	/**
	 * Values are stored as given, and any of them may be null, for example a detail row that was
	 * hidden.
	 */
	public AddressBookContact(String name, String phone, String email, String address) {
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}
}
