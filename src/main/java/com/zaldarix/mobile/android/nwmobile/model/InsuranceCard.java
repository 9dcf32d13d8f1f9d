/*
 * Groups the account, customer, issuing company and vehicle behind one card object. The
 * four-argument constructor fills all four references as given, while the no-arg constructor
 * leaves them null until the setters run. No method here reads one part from another.
 */
package com.zaldarix.mobile.android.nwmobile.model;

/**
 * Domain class representing an InsuranceCard object.
 */
public class InsuranceCard {

    private Account account;
    private Customer customer;
    private IssuingCompany issuingCompany;
    private Vehicle vehicle;

    public InsuranceCard(Account account, Customer customer, 
    					IssuingCompany issuingCompany, Vehicle vehicle) {
		// Only runs Object's constructor, which happens anyway, so removing it changes nothing.
		super();
		this.account = account;
		this.customer = customer;
		this.issuingCompany = issuingCompany;
		this.vehicle = vehicle;
	}


    public InsuranceCard() {
	}


	public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public IssuingCompany getIssuingCompany() {
        return issuingCompany;
    }

    public void setIssuingCompany(IssuingCompany issuingCompany) {
        this.issuingCompany = issuingCompany;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

}
