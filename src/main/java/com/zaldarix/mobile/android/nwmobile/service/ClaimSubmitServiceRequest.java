/*
 * Carries a notice-of-loss claim to ClaimSubmitHelper, which turns it into JSON through
 * JSONHelper.createClaimJSON, sends that with the photo bytes as a multipart POST, and logs this
 * object's toString. The outer class holds the accident, policy holder, contact and driver details
 * as plain properties. Three nested classes describe other drivers, witnesses and photos, each
 * kept in a list. The three lists start empty; other drivers and witnesses are filled through the
 * live lists their getters return, while photos can also be replaced as a whole. Each toString
 * nests the toStrings of its parts, so one log line shows the claim with its drivers, witnesses
 * and photo types.
 */
package com.zaldarix.mobile.android.nwmobile.service;

import com.zaldarix.mobile.android.nwmobile.model.NWAddress;
import com.zaldarix.mobile.android.nwmobile.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Request object to Claim Submit service.
 */
public class ClaimSubmitServiceRequest extends ServiceRequest {

	/**
	 * Claim information.
	 */
	private long claimId;
	/**
	 * Date and time are separate strings with no format check here; toString joins them with one
	 * space, so two unset values print as "null null".
	 */
	private String accidentDate;
	private String accidentTime;
	/**
	 * Addresses and vehicles are model objects printed through their own toString, or as null when
	 * unset.
	 */
	private NWAddress accidentLocationAddress;
	private String policyHolderFirstName;
	private String policyHolderLastName;
	private NWAddress policyHolderAddress;
	private String policyHolderEmail;
	private String contactInfoFirstName;
	private String contactInfoLastName;
	private String contactInfoBestTimeToCall;
	private String contactInfoPhoneToCall;
	private String contactInfoPhoneNumber;
	private Vehicle accidentVehicle;
	/**
	 * Primitive fields default to false or zero when never set, so an untouched request reports no
	 * tow truck, no injury and zero vehicles.
	 */
	private boolean needTowTruck;
	private int numberOfVehicles;
	private String typeOfLoss;
	private String accidentDescription;
	private boolean isInjuryReported;
	private String policyHolderHomePhoneNumber;
	private String policyHolderWorkPhoneNumber;
	private String policyHolderCellPhoneNumber;
	private String contactInfoAlternatePhoneNumber;
	private String contactInfoAlternatePhoneToCall;
	private String contactInfoEmail;
	private String driverInfoFirstName;
	private String driverInfoLastName;
	private String driverInfoPhoneNumber;
	private NWAddress driverInfoAddress;
	/**
	 * Other drivers and witnesses have no setters; callers add entries to the list the getter
	 * returns, which is this field itself.
	 */
	private List<Driver> otherDrivers = new ArrayList<Driver>();
	private List<Witness> witnesses = new ArrayList<Witness>();
	/**
	 * Starting empty rather than null means a claim with no photos makes the photo loop in
	 * ClaimSubmitHelper run zero times and send no photo parts.
	 */
	private List<Photo> photos = new ArrayList<Photo>();

	/**
	 * ClaimSubmitHelper copies this value into the broadcast as ClaimId before the request is
	 * tried, so it reaches the receiver even when the submission throws.
	 */
	public long getClaimId() {
		return claimId;
	}

	public void setClaimId(long claimId) {
		this.claimId = claimId;
	}

	public String getAccidentDate() {
		return accidentDate;
	}

	public void setAccidentDate(String accidentDate) {
		this.accidentDate = accidentDate;
	}

	public String getAccidentTime() {
		return accidentTime;
	}

	public void setAccidentTime(String accidentTime) {
		this.accidentTime = accidentTime;
	}

	public NWAddress getAccidentLocationAddress() {
		return accidentLocationAddress;
	}

	public void setAccidentLocationAddress(NWAddress accidentLocationAddress) {
		this.accidentLocationAddress = accidentLocationAddress;
	}

	public String getPolicyHolderFirstName() {
		return policyHolderFirstName;
	}

	public void setPolicyHolderFirstName(String policyHolderFirstName) {
		this.policyHolderFirstName = policyHolderFirstName;
	}

	public String getPolicyHolderLastName() {
		return policyHolderLastName;
	}

	public void setPolicyHolderLastName(String policyHolderLastName) {
		this.policyHolderLastName = policyHolderLastName;
	}

	public NWAddress getPolicyHolderAddress() {
		return policyHolderAddress;
	}

	public void setPolicyHolderAddress(NWAddress policyHolderAddress) {
		this.policyHolderAddress = policyHolderAddress;
	}

	public String getPolicyHolderEmail() {
		return policyHolderEmail;
	}

	public void setPolicyHolderEmail(String policyHolderEmail) {
		this.policyHolderEmail = policyHolderEmail;
	}

	public String getContactInfoFirstName() {
		return contactInfoFirstName;
	}

	public void setContactInfoFirstName(String contactInfoFirstName) {
		this.contactInfoFirstName = contactInfoFirstName;
	}

	public String getContactInfoLastName() {
		return contactInfoLastName;
	}

	public void setContactInfoLastName(String contactInfoLastName) {
		this.contactInfoLastName = contactInfoLastName;
	}

	public String getContactInfoBestTimeToCall() {
		return contactInfoBestTimeToCall;
	}

	public void setContactInfoBestTimeToCall(String contactInfoBestTimeToCall) {
		this.contactInfoBestTimeToCall = contactInfoBestTimeToCall;
	}

	public String getContactInfoPhoneToCall() {
		return contactInfoPhoneToCall;
	}

	public void setContactInfoPhoneToCall(String contactInfoPhoneToCall) {
		this.contactInfoPhoneToCall = contactInfoPhoneToCall;
	}

	public String getContactInfoPhoneNumber() {
		return contactInfoPhoneNumber;
	}

	public void setContactInfoPhoneNumber(String contactInfoPhoneNumber) {
		this.contactInfoPhoneNumber = contactInfoPhoneNumber;
	}

	public Vehicle getAccidentVehicle() {
		return accidentVehicle;
	}

	public void setAccidentVehicle(Vehicle accidentVehicle) {
		this.accidentVehicle = accidentVehicle;
	}

	public boolean isNeedTowTruck() {
		return needTowTruck;
	}

	public void setNeedTowTruck(boolean needTowTruck) {
		this.needTowTruck = needTowTruck;
	}

	public int getNumberOfVehicles() {
		return numberOfVehicles;
	}

	public void setNumberOfVehicles(int numberOfVehicles) {
		this.numberOfVehicles = numberOfVehicles;
	}

	public String getTypeOfLoss() {
		return typeOfLoss;
	}

	public void setTypeOfLoss(String typeOfLoss) {
		this.typeOfLoss = typeOfLoss;
	}

	public String getAccidentDescription() {
		return accidentDescription;
	}

	public void setAccidentDescription(String accidentDescription) {
		this.accidentDescription = accidentDescription;
	}

	public boolean isInjuryReported() {
		return isInjuryReported;
	}

	public void setInjuryReported(boolean isInjuryReported) {
		this.isInjuryReported = isInjuryReported;
	}

	public String getPolicyHolderHomePhoneNumber() {
		return policyHolderHomePhoneNumber;
	}

	public void setPolicyHolderHomePhoneNumber(String policyHolderHomePhoneNumber) {
		this.policyHolderHomePhoneNumber = policyHolderHomePhoneNumber;
	}

	public String getPolicyHolderWorkPhoneNumber() {
		return policyHolderWorkPhoneNumber;
	}

	public void setPolicyHolderWorkPhoneNumber(String policyHolderWorkPhoneNumber) {
		this.policyHolderWorkPhoneNumber = policyHolderWorkPhoneNumber;
	}

	public String getPolicyHolderCellPhoneNumber() {
		return policyHolderCellPhoneNumber;
	}

	public void setPolicyHolderCellPhoneNumber(String policyHolderCellPhoneNumber) {
		this.policyHolderCellPhoneNumber = policyHolderCellPhoneNumber;
	}

	public String getContactInfoAlternatePhoneNumber() {
		return contactInfoAlternatePhoneNumber;
	}

	public void setContactInfoAlternatePhoneNumber(String contactInfoAlternatePhoneNumber) {
		this.contactInfoAlternatePhoneNumber = contactInfoAlternatePhoneNumber;
	}

	public String getContactInfoAlternatePhoneToCall() {
		return contactInfoAlternatePhoneToCall;
	}

	public void setContactInfoAlternatePhoneToCall(String contactInfoAlternatePhoneToCall) {
		this.contactInfoAlternatePhoneToCall = contactInfoAlternatePhoneToCall;
	}

	public String getContactInfoEmail() {
		return contactInfoEmail;
	}

	public void setContactInfoEmail(String contactInfoEmail) {
		this.contactInfoEmail = contactInfoEmail;
	}

	public String getDriverInfoFirstName() {
		return driverInfoFirstName;
	}

	public void setDriverInfoFirstName(String driverInfoFirstName) {
		this.driverInfoFirstName = driverInfoFirstName;
	}

	public String getDriverInfoLastName() {
		return driverInfoLastName;
	}

	public void setDriverInfoLastName(String driverInfoLastName) {
		this.driverInfoLastName = driverInfoLastName;
	}

	public String getDriverInfoPhoneNumber() {
		return driverInfoPhoneNumber;
	}

	public void setDriverInfoPhoneNumber(String driverInfoPhoneNumber) {
		this.driverInfoPhoneNumber = driverInfoPhoneNumber;
	}

	public NWAddress getDriverInfoAddress() {
		return driverInfoAddress;
	}

	public void setDriverInfoAddress(NWAddress driverInfoAddress) {
		this.driverInfoAddress = driverInfoAddress;
	}

	/**
	 * Returns the field itself, not a copy, so adding to the result changes this request.
	 */
	public List<Driver> getOtherDrivers() {
		return otherDrivers;
	}

	public List<Witness> getWitnesses() {
		return witnesses;
	}

	/**
	 * ClaimSubmitHelper walks this list in order and names each entry by position: with three
	 * photos the parts are photo1.jpg, photo2.jpg and photo3.jpg.
	 */
	public List<Photo> getPhotos() {
		return photos;
	}

	/**
	 * Passing null here makes the for-each in ClaimSubmitHelper throw, which it catches and
	 * reports as RequestError true; an empty list instead sends the claim without photos.
	 */
	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	@Override
	public String toString() {
		// Builds one bracketed line from the class name and a subset of the fields; claim id,
		// number of vehicles, loss type, description, injury flag, the policy holder phone
		// numbers, the alternate contact phone fields, the contact email and the driver info
		// fields are left out. Null fields print as the word null.
		StringBuffer claim = new StringBuffer();
		claim.append(ClaimSubmitServiceRequest.class.getName());
		claim.append("[");
		claim.append("Accident Date and Time = ");
		claim.append(accidentDate + " " + accidentTime);
		claim.append(" , Accident Location = ");
		claim.append(accidentLocationAddress);
		claim.append(" , Policy holder First Name = ");
		claim.append(policyHolderFirstName);
		claim.append(" , Policy holder Last Name = ");
		claim.append(policyHolderLastName);
		claim.append(" , Policy holder Address = ");
		claim.append(policyHolderAddress);
		claim.append(" , Policy holder Email = ");
		claim.append(policyHolderEmail);
		claim.append(" , Contact Info First Name = ");
		claim.append(contactInfoFirstName);
		claim.append(" , Contact Info Last Name = ");
		claim.append(contactInfoLastName);
		claim.append(" , Contact Info Best Time to Call = ");
		claim.append(contactInfoBestTimeToCall);
		claim.append(" , Contact Info Phone To Call = ");
		claim.append(contactInfoPhoneToCall);
		claim.append(" , Contact Info Phone Number = ");
		claim.append(contactInfoPhoneNumber);
		claim.append(" , Accident Vehicle Info = ");
		claim.append(accidentVehicle);
		claim.append(" , Is Vehicle Driveable = ");
		claim.append(needTowTruck);
		claim.append(" , Other Drivers = ");
		// Appending a list prints its elements through their own toString inside square brackets,
		// so Driver, Witness and Photo lines appear nested here; an empty list prints as [].
		claim.append(otherDrivers);
		claim.append(" , Witeness = ");
		claim.append(witnesses);
		claim.append(" , Photos = ");
		claim.append(photos);
		claim.append("]");

		return claim.toString();
	}

	/**
	 * Entry of the otherDrivers list, holding name, phone, license number, insurer with its phone,
	 * and vehicle; no field is checked or required.
	 */
	public static final class Driver {

		private String firstName;

		private String lastName;

		private String phoneNumber;

		private String licenseNumber;

		private String insurer;

		private String insurerPhone;

		private Vehicle vehicle;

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

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getLicenseNumber() {
			return licenseNumber;
		}

		public void setLicenseNumber(String licenseNumber) {
			this.licenseNumber = licenseNumber;
		}

		public String getInsurer() {
			return insurer;
		}

		public void setInsurer(String insurer) {
			this.insurer = insurer;
		}

		public String getInsurerPhone() {
			return insurerPhone;
		}

		public void setInsurerPhone(String insurerPhone) {
			this.insurerPhone = insurerPhone;
		}

		public Vehicle getVehicle() {
			return vehicle;
		}

		public void setVehicle(Vehicle vehicle) {
			this.vehicle = vehicle;
		}

		@Override
		public String toString() {
			// Follows the outer toString pattern and is what that method shows for each entry of
			// otherDrivers; the vehicle prints through its own toString.
			StringBuffer driver = new StringBuffer();
			driver.append(Driver.class.getName());
			driver.append("[");
			driver.append("First Name = ");
			driver.append(firstName);
			driver.append(" , Last Name = ");
			driver.append(lastName);
			driver.append(" , Phone Number = ");
			driver.append(phoneNumber);
			driver.append(" , License Number = ");
			driver.append(licenseNumber);
			driver.append(" , Insurer = ");
			driver.append(insurer);
			driver.append(" , Insurer Phone = ");
			driver.append(insurerPhone);
			driver.append(" , Driver Vehicle = ");
			driver.append(vehicle);
			driver.append("]");
			return driver.toString();
		}
	}

	/**
	 * Entry of the witnesses list, holding just a name and phone number.
	 */
	public static final class Witness {

		private String firstName;

		private String lastName;

		private String phoneNumber;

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

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		@Override
		public String toString() {
			StringBuffer witness = new StringBuffer();
			witness.append(Witness.class.getName());
			witness.append("[");
			witness.append("First Name = ");
			witness.append(firstName);
			witness.append(" , Last Name = ");
			witness.append(lastName);
			witness.append(" , Phone Number = ");
			witness.append(phoneNumber);
			witness.append("]");
			return witness.toString();
		}
	}

	/**
	 * Pairs a type label with image bytes; the multipart part name used by ClaimSubmitHelper comes
	 * from the photo's list position, not from this type.
	 */
	public static final class Photo {

		private String type;

		private byte[] photo;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		/**
		 * Returns the stored array reference, which ClaimSubmitHelper hands to the multipart
		 * request as it is.
		 */
		public byte[] getPhoto() {
			return photo;
		}

		/**
		 * Stores the caller's array without copying, so later changes to that array show up in the
		 * request.
		 */
		public void setPhoto(byte[] photo) {
			this.photo = photo;
		}

		@Override
		public String toString() {
			// Prints the type and no image bytes, so logging the claim does not dump photo data.
			StringBuffer photo = new StringBuffer();
			photo.append(Photo.class.getName());
			photo.append("[");
			photo.append("Photo type = ");
			photo.append(type);
			photo.append("]");
			return photo.toString();
		}
	}
}
