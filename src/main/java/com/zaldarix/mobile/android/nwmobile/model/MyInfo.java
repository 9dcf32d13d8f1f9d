/*
 * Holds the user's name, postal address, e-mail, three phone numbers and vehicle list. The values
 * are set and read one field at a time through setters and getters.
 */
package com.zaldarix.mobile.android.nwmobile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Domain class holding the user's contact details and vehicles as shown on the info screens.
 */
public class MyInfo {
	private String firstName;
	private String lastName;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String email;
	private String homePhoneNumber;
	private String workPhoneNumber;
	private String mobilePhoneNumber;
	/**
	 * Starts as an empty list, so getMyVehicles returns an empty list rather than null until
	 * setMyVehicles replaces it.
	 */
	private List<MyVehicle> myVehicles = new ArrayList<MyVehicle>();

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHomePhoneNumber() {
		return homePhoneNumber;
	}

	public void setHomePhoneNumber(String homePhoneNumber) {
		this.homePhoneNumber = homePhoneNumber;
	}

	public String getWorkPhoneNumber() {
		return workPhoneNumber;
	}

	public void setWorkPhoneNumber(String workPhoneNumber) {
		this.workPhoneNumber = workPhoneNumber;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public List<MyVehicle> getMyVehicles() {
		// Returns the live list, so callers can add or remove vehicles in place without calling
		// the setter.
		return myVehicles;
	}

	/**
	 * Replaces the list reference, and a null passed here makes getMyVehicles return null
	 * afterwards.
	 */
	public void setMyVehicles(List<MyVehicle> myVehicles) {
		this.myVehicles = myVehicles;
	}
}
