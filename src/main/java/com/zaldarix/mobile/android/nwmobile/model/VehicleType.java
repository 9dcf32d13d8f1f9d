/*
 * Holds a vehicle's make, model and year as strings through plain getters and setters.
 */
package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Domain class representing the make, model and year of a vehicle.
 */
public class VehicleType {
	private String make;
	private String model;
	/**
	 * Kept as a string, so any text the source supplies is stored without checking.
	 */
	private String year;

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

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	@Override
	public String toString() {
		return this.getClass().getName()
				+ "[make=" + make + ", model=" + model + ", year=" + year + "]";
	}
}
