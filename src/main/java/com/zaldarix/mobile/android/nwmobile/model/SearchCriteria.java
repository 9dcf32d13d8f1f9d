/*
 * Holds a searched position and address and presents that position as a map marker with the search
 * icon. The marker hides its callout and number and reports a distance of 0.0. It returns null for
 * company, contact, address, phone and email, so the address field is never exposed through it.
 */
package com.zaldarix.mobile.android.nwmobile.model;

import com.zaldarix.mobile.android.nwmobile.R;

/**
 * Domain class representing search criteria.
 */
public class SearchCriteria implements Mappable {
	private Double latitude;
	private Double longitude;
	private NWAddress address;

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public NWAddress getAddress() {
		return address;
	}

	public void setAddress(NWAddress address) {
		this.address = address;
	}

	@Override
	public MappableElement getMappableElement() {
		return new MappableElement() {
			private int displayNumber;
			// Unlike RepairShop, JSON text is held per element rather than on the outer object, so
			// text set here is lost once getMappableElement builds another element.
			private String jsonString;

			@Override
			public String getCompanyName() {
				return null;
			}

			@Override
			public String getContactName() {
				return null;
			}

			@Override
			public int getIcon() {
				return R.drawable.icon_current_search;
			}

			@Override
			public Double getLatitude() {
				return latitude;
			}

			@Override
			public Double getLongitude() {
				return longitude;
			}

			@Override
			public boolean shouldDisplayCallout() {
				return false;
			}

			@Override
			public boolean shouldDisplayNumber() {
				return false;
			}

			@Override
			public int getLatitudeInMicroDegrees() {
				// Truncates toward zero, so 12.5 gives 12500000. Unboxing a null latitude throws
				// NullPointerException.
				return (new Double(latitude*1E6)).intValue();
			}

			@Override
			public int getLongitudeInMicroDegrees() {
				return (new Double(longitude*1E6)).intValue();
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
				return false;
			}

			@Override
			public Double getDistance() {
				// Fixed at 0.0 whatever the position is.
				return 0.0;
			}

			@Override
			public String getJsonString() {
				return jsonString;
			}

			@Override
			public void setJsonString(String jsonString) {
				this.jsonString = jsonString;
			}

			@Override
			public NWAddress getAddress() {
				// Returns null even when the outer address field is set.
				return null;
			}

			@Override
			public String getEmailAddress() {
				return null;
			}

			@Override
			public String getPhoneNumber() {
				return null;
			}
		};
	}

}
