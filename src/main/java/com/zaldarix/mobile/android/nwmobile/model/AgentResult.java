/*
 * Holds one agent found by a map search, filled in field by field through setters.
 * getMappableElement exposes it as a map marker. The element reads the outer fields live, so a
 * setter called later changes what an element already handed out returns. Only the display number
 * is stored in the element itself.
 */
package com.zaldarix.mobile.android.nwmobile.model;

import com.zaldarix.mobile.android.nwmobile.R;

/**
 * Domain class representing an agent found by a map search.
 */
public class AgentResult implements Mappable {
	private String agencyName;
	private String agentFirstName;
	private String agentLastName;
	private String primaryContact;
	private NWAddress address;
	private String email;
	private String phone;
	private double latitude;
	private double longitude;
	private boolean spanishSpeaking;
	private boolean oysCertified;
	/**
	 * Boxed, so it can stay null when the search returned no distance; getDistance then passes
	 * null on.
	 */
	private Double distanceInMiles;
	/**
	 * Has no setter of its own; it is written only through the element's setJsonString.
	 */
	private String jsonString;

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public void setAgentFirstName(String agentFirstName) {
		this.agentFirstName = agentFirstName;
	}

	public void setAgentLastName(String agentLastName) {
		this.agentLastName = agentLastName;
	}

	public void setPrimaryContact(String primaryContact) {
		this.primaryContact = primaryContact;
	}

	public void setAddress(NWAddress address) {
		this.address = address;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setSpanishSpeaking(boolean spanishSpeaking) {
		this.spanishSpeaking = spanishSpeaking;
	}

	public void setOysCertified(boolean oysCertified) {
		this.oysCertified = oysCertified;
	}

	public void setDistanceInMiles(Double distanceInMiles) {
		this.distanceInMiles = distanceInMiles;
	}

	@Override
	public MappableElement getMappableElement() {
		// A new element is made on each call, so each one starts with display number 0. Callers
		// must keep one instance to keep a number they assigned.
		return new MappableElement() {
			private int displayNumber;

			@Override
			public String getCompanyName() {
				return agencyName;
			}

			@Override
			public String getContactName() {
				return primaryContact;
			}

			@Override
			public int getIcon() {
				return R.drawable.icon_nwframe;
			}

			@Override
			public Double getLatitude() {
				// The primitive field is boxed, so this is never null; an unset latitude reads as
				// 0.0.
				return latitude;
			}

			@Override
			public Double getLongitude() {
				return longitude;
			}

			@Override
			public boolean shouldDisplayCallout() {
				return true;
			}

			@Override
			public boolean shouldDisplayNumber() {
				return true;
			}

			@Override
			public int getLatitudeInMicroDegrees() {
				// Degrees scaled by one million and truncated toward zero, for example 41.5 gives
				// 41500000 and -93.6000001 gives -93600000.
				return (int) (latitude * 1E6);
			}

			@Override
			public int getLongitudeInMicroDegrees() {
				return (int) (longitude * 1E6);
			}

			@Override
			public int getDisplayNumber() {
				return displayNumber;
			}

			@Override
			public void setDisplayNumber(int number) {
				displayNumber = number;
			}

			@Override
			public boolean shouldDisplayCertification() {
				return oysCertified;
			}

			@Override
			public Double getDistance() {
				return distanceInMiles;
			}

			@Override
			public String getJsonString() {
				return jsonString;
			}

			@Override
			public void setJsonString(String newJsonString) {
				// Writes the outer AgentResult field, so the value is shared with every element
				// made from this result.
				jsonString = newJsonString;
			}

			@Override
			public NWAddress getAddress() {
				return address;
			}

			@Override
			public String getEmailAddress() {
				return email;
			}

			@Override
			public String getPhoneNumber() {
				return phone;
			}
		};
	}
}
