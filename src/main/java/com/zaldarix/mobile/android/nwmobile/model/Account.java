/*
 * Holds one agreement's data in mutable fields that callers fill through the constructors and
 * setters, with no checks on any value. Account objects nest through relatedAccounts, and toString
 * prints the whole tree. Lists are stored and returned as the same reference, so a caller's later
 * changes to a list show through this object.
 */
package com.zaldarix.mobile.android.nwmobile.model;

import java.util.List;

/**
 * Domain class representing an Account object.
 */
public class Account {

	/**
	 * setAccountType accepts any int, so nothing limits accountType to these two constants.
	 */
	public final static int ACCOUNT_TYPE_INS = 1;
	public final static int ACCOUNT_TYPE_INV = 2;
	
    /**
     * Starts at 0, which matches neither constant, when the no-arg or three-argument constructor
     * is used.
     */
    private int accountType;
    private String agreementNumber;
    private String displayAgreementNumber;
    private String agreementLabel;
    private String lineOfBusiness;
    private String status;
    private Permission permissions;
    /**
     * Kept as the caller's list; it is not copied on set or get.
     */
    private List<BillingDetail> billingDetails;
    private BillingDetail accountMessage;
    /**
     * Both dates are plain strings and are never parsed or compared here.
     */
    private String expirationDate;
    private String effectiveDate;
    /**
     * None of these related accounts may lead back to this account, because toString calls each
     * related account's own toString and would never finish.
     */
    private List<Account> relatedAccounts;

    public Account() {
    }

    /**
     * Sets only the three identifying strings and leaves every other field null, with accountType
     * at 0.
     */
    public Account(String agreementNumber, String displayAgreementNumber, String agreementLabel) {
        this.agreementNumber = agreementNumber;
        this.displayAgreementNumber = displayAgreementNumber;
        this.agreementLabel = agreementLabel;
    }

    public String getAgreementNumber() {
        return agreementNumber;
    }

    public void setAgreementNumber(String agreementNumber) {
        this.agreementNumber = agreementNumber;
    }


    public String getDisplayAgreementNumber() {
        return displayAgreementNumber;
    }

    public void setDisplayAgreementNumber(String displayAgreementNumber) {
        this.displayAgreementNumber = displayAgreementNumber;
    }

    public String getAgreementLabel() {
        return agreementLabel;
    }

    public void setAgreementLabel(String agreementLabel) {
        this.agreementLabel = agreementLabel;
    }

    public String getLineOfBusiness() {
        return lineOfBusiness;
    }

    public void setLineOfBusiness(String lineOfBusiness) {
        this.lineOfBusiness = lineOfBusiness;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Permission getPermissions() {
        return permissions;
    }

    public void setPermissions(Permission permissions) {
        this.permissions = permissions;
    }


    public List<BillingDetail> getBillingDetails() {
        return billingDetails;
    }

    public void setBillingDetails(List<BillingDetail> billingDetails) {
        this.billingDetails = billingDetails;
    }

    public List<Account> getRelatedAccounts() {
        return relatedAccounts;
    }

    public void setRelatedAccounts(List<Account> relatedAccounts) {
        this.relatedAccounts = relatedAccounts;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public BillingDetail getAccountMessage() {
		return accountMessage;
	}

	public void setAccountMessage(BillingDetail accountMessage) {
		this.accountMessage = accountMessage;
	}

	@Override
	public String toString() {
		// Separates each field with a blank line. accountMessage is not printed, and null fields
		// appear as the text "null".
		return "Account Type: " + accountType 
				+ "\n\nAgreement Number: " + agreementNumber 
				+ "\n\nDisplay Agreement Number: " + displayAgreementNumber
				+ "\n\nAgreement Label: " + agreementLabel 
				+ "\n\nLine of Business: " + lineOfBusiness
				+ "\n\nStatus: " + status
				+ "\n\nPermissions: " + permissions
				+ "\n\nBilling Detail: " + billingDetails
				+ "\n\nEffective Date: " + effectiveDate
				+ "\n\nExpiration Date: " + expirationDate
				+ "\n\nRelated Accounts: " + relatedAccounts 
				+ "\n\n";
	}

}
