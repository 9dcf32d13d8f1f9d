/*
 * Holds the name, number and postal address of the company that issued a card.
 */
package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Domain class representing the company that issued an insurance card.
 */
public class IssuingCompany {
	private String name;
	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int number;
	private NWAddress address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public NWAddress getAddress() {
		return address;
	}

	public void setAddress(NWAddress address) {
		this.address = address;
	}
}
