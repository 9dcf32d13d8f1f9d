/*
 * Holds an agent's name parts, title and agency. Only the first and last names can change after
 * construction.
 */
package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Domain class representing an agent.
 */
public class Agent {
	private String fullName;
	private String firstName;
	private String middleName;
	private String lastName;
	private String title;
	private Agency agency;

	/**
	 * Leaves every field null; setFirstName and setLastName are the only way to fill this
	 * instance.
	 */
	public Agent() {
	}

	/**
	 * The agency reference is kept as given, so the agent and the caller share one Agency object.
	 */
	public Agent(String fullName, String firstName, String middleName, String lastName, String title, Agency agency) {
		this.fullName = fullName;
		this.firstName = firstName;
		this.middleName = middleName;
		this.lastName = lastName;
		this.title = title;
		this.agency = agency;
	}

	public String getFullName() {
		return fullName;
	}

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

	public Agency getAgency() {
		return agency;
	}

	/**
	 * Nested agency fields appear in the output through Agency.toString.
	 */
	@Override
	public String toString() {
		return this.getClass().getName()
				+ "[fullName=" + fullName + ", firstName=" + firstName + ", middleName=" + middleName
				+ ", lastName=" + lastName + ", title=" + title + ", agency=" + agency + "]";
	}
}
