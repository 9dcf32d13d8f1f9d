/*
 * Holds one repair shop's position, name, contact, distance, phone and address, and presents it to
 * map code through an anonymous MappableElement. That element reads the shop's fields live each
 * time it is called. equals and hashCode both use the same seven fields and leave jsonString out,
 * so two shops that differ only in JSON text are equal and share a hash. Each getMappableElement
 * call builds a new element, so a display number set on one element is not kept by the next.
 */
package com.zaldarix.mobile.android.nwmobile.model;

import com.zaldarix.mobile.android.nwmobile.R;

/**
 * Domain class representing a repair shop.
 */
public class RepairShop implements Mappable {
    private Double latitude;
    private Double longitude;
    private String shopName;
    private String primaryContact;
    private Double distanceInMiles;
    private String phone;
    private NWAddress address;
	/**
	 * Left out of equals, hashCode and toString.
	 */
	private String jsonString;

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

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getPrimaryContact() {
        return primaryContact;
    }

    public void setPrimaryContact(String primaryContact) {
        this.primaryContact = primaryContact;
    }

    public Double getDistanceInMiles() {
        return distanceInMiles;
    }

    public void setDistanceInMiles(Double distanceInMiles) {
        this.distanceInMiles = distanceInMiles;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public NWAddress getAddress() {
        return address;
    }

    public void setAddress(NWAddress address) {
        this.address = address;
    }
    
    public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	@Override
    public int hashCode() {
        // Folds the seven fields into one hash with the multiply-by-31 pattern, counting null as
        // 0. For a shop with every field null, the result is 31^7, which wraps in int arithmetic
        // to 1742810335.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime
                * result
                + ((distanceInMiles == null) ? 0 : distanceInMiles.hashCode());
        result = prime * result
                + ((latitude == null) ? 0 : latitude.hashCode());
        result = prime * result
                + ((longitude == null) ? 0 : longitude.hashCode());
        result = prime * result + ((phone == null) ? 0 : phone.hashCode());
        result = prime * result
                + ((primaryContact == null) ? 0 : primaryContact.hashCode());
        result = prime * result
                + ((shopName == null) ? 0 : shopName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means an instance of any subclass is never equal to a plain
        // RepairShop.
        if (getClass() != obj.getClass())
            return false;
        RepairShop other = (RepairShop) obj;
        if (address == null) {
            if (other.address != null)
                return false;
        } else if (!address.equals(other.address))
            return false;
        // Double.equals compares bit patterns, so 0.0 and -0.0 count as different here while NaN
        // equals NaN.
        if (distanceInMiles == null) {
            if (other.distanceInMiles != null)
                return false;
        } else if (!distanceInMiles.equals(other.distanceInMiles))
            return false;
        if (latitude == null) {
            if (other.latitude != null)
                return false;
        } else if (!latitude.equals(other.latitude))
            return false;
        if (longitude == null) {
            if (other.longitude != null)
                return false;
        } else if (!longitude.equals(other.longitude))
            return false;
        if (phone == null) {
            if (other.phone != null)
                return false;
        } else if (!phone.equals(other.phone))
            return false;
        if (primaryContact == null) {
            if (other.primaryContact != null)
                return false;
        } else if (!primaryContact.equals(other.primaryContact))
            return false;
        if (shopName == null) {
            if (other.shopName != null)
                return false;
        } else if (!shopName.equals(other.shopName))
            return false;
        return true;
    }



    @Override
	public String toString() {
		return this.getClass().getName()
				+ "[shopName=" + shopName + ", primaryContact="
				+ primaryContact + ", latitude=" + latitude + ", longitude="
				+ longitude + ", distanceInMiles=" + distanceInMiles
				+ ", phone=" + phone + ", address=" + address + "]";
	}

	@Override
	public MappableElement getMappableElement() {
		// The anonymous class keeps a reference to this shop, so later setter calls on the shop
		// change what an existing element returns.
		return new MappableElement() {
			// Belongs to this element alone and starts at 0. A fresh element from another
			// getMappableElement call starts at 0 again.
			private int displayNumber;

			@Override
			public String getCompanyName() {
				return shopName;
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
				// Scales to micro-degrees and cuts off the fraction toward zero rather than
				// rounding. A null latitude throws NullPointerException on unboxing, so it must be
				// set before this is called.
				return (new Double(latitude*1E6)).intValue();
			}

			@Override
			public int getLongitudeInMicroDegrees() {
				// Uses the same conversion as latitude, so -80.25 becomes -80250000.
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
				return distanceInMiles;
			}

			@Override
			public String getJsonString() {
				return jsonString;
			}

			@Override
			public void setJsonString(String newJsonString) {
				// Writes the shop's own field, so the shop's getJsonString and later elements see
				// the new text.
				jsonString = newJsonString;
			}

			@Override
			public NWAddress getAddress() {
				return address;
			}

			@Override
			public String getEmailAddress() {
				// The shop has no email field, so this is always null.
				return null;
			}

			@Override
			public String getPhoneNumber() {
				return phone;
			}
			
		};
		
	}
}
