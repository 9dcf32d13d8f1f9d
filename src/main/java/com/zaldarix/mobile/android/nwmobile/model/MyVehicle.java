/*
 * Holds one vehicle of the user: an identifier, a nickname, year, make, model, VIN, plate and
 * policy number. All values are stored as strings.
 */
package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Domain class representing a vehicle shown in the user's info, as stored in the vehicles table.
 */
public class MyVehicle {
	private String uniqueIdentifier;
	/**
	 * Defaults to the empty string, so an unset nickname reads as "" rather than null.
	 */
	private String nickname = "";
	private String year;
	/**
	 * Also defaults to ""; year and model have no default and read as null until set.
	 */
	private String make = "";
	private String model;
	private String vin;
	private String licensePlateNumber;
	private String policyNumber;

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getLicensePlateNumber() {
		return licensePlateNumber;
	}

	public void setLicensePlateNumber(String licensePlateNumber) {
		this.licensePlateNumber = licensePlateNumber;
	}

	public String getPolicyNumber() {
		return policyNumber;
	}

	public void setPolicyNumber(String policyNumber) {
		this.policyNumber = policyNumber;
	}

	@Override
	public String toString() {
		// Prints every field, including the VIN, plate and policy number.
		return this.getClass().getName()
				+ "[uniqueIdentifier=" + uniqueIdentifier + ", nickname=" + nickname + ", year=" + year
				+ ", make=" + make + ", model=" + model + ", vin=" + vin
				+ ", licensePlateNumber=" + licensePlateNumber + ", policyNumber=" + policyNumber + "]";
	}
}
