/*
 * Lists what a map view reads for one marker: icon resource, names, position in degrees and
 * micro-degrees, distance, contact details and display flags, plus a settable display number and
 * JSON text.
 */
package com.zaldarix.mobile.android.nwmobile.model;

public interface MappableElement {

	public int getIcon();
	public String getCompanyName();
	public String getContactName();
	public void setDisplayNumber(int displayNumber);
	public int getDisplayNumber();
	public boolean shouldDisplayNumber();
	public boolean shouldDisplayCallout();
	public boolean shouldDisplayCertification();
	public Double getLatitude();
	public Double getLongitude();
	public int getLatitudeInMicroDegrees();
	public int getLongitudeInMicroDegrees();
	public Double getDistance();
	public String getJsonString();
	public void setJsonString(String jsonString);
	public NWAddress getAddress();
	public String getPhoneNumber();
	public String getEmailAddress();
}
