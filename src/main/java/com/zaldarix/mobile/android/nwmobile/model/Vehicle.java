/*
 * Holds one vehicle on a policy: the account it belongs to, a URI, its VIN, its plate and a
 * VehicleType for make, model and year.
 */
package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Domain class representing a vehicle on a policy.
 */
public class Vehicle {
	private String relatedAccountNumber;
	/**
	 * Write-only apart from toString, which is its only reader.
	 */
	private String uri;
	private String vin;
	private String plateNumber;
	/**
	 * The make, model and year sit in this separate object, which stays null until set.
	 */
	private VehicleType vehicleType;

	public String getRelatedAccountNumber() {
		return relatedAccountNumber;
	}

	public void setRelatedAccountNumber(String relatedAccountNumber) {
		this.relatedAccountNumber = relatedAccountNumber;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public VehicleType getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(VehicleType vehicleType) {
		this.vehicleType = vehicleType;
	}

	@Override
	public String toString() {
		// The vehicle type prints through VehicleType.toString.
		return this.getClass().getName()
				+ "[relatedAccountNumber=" + relatedAccountNumber + ", uri=" + uri + ", vin=" + vin
				+ ", plateNumber=" + plateNumber + ", vehicleType=" + vehicleType + "]";
	}
}
