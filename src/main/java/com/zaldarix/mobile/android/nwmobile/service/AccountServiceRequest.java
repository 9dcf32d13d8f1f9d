package com.zaldarix.mobile.android.nwmobile.service;

import com.zaldarix.mobile.android.nwmobile.model.Account;

import java.util.List;

/**
 * Request object to Account Lookup service.
 */
public class AccountServiceRequest extends ServiceRequest {

	/**
	 * List of insurance accounts.
	 */
	private List<Account> insuranceAccounts;
	
	/**
	 * List of investment accounts.
	 */
	private List<Account> investmentAccounts;
	
	/**
	 * @return the insuranceAccounts
	 */
	public List<Account> getInsuranceAccounts() {
		// May be null until the setter is called; nothing here initialises it.
		return insuranceAccounts;
	}

	/**
	 * @param insuranceAccounts the insuranceAccounts to set
	 */
	public void setInsuranceAccounts(List<Account> insuranceAccounts) {
		this.insuranceAccounts = insuranceAccounts;
	}

	/**
	 * @return the investmentAccounts
	 */
	public List<Account> getInvestmentAccounts() {
		// May be null until the setter is called; there is no default list.
		return investmentAccounts;
	}

	/**
	 * @param investmentAccounts the investmentAccounts to set
	 */
	public void setInvestmentAccounts(List<Account> investmentAccounts) {
		this.investmentAccounts = investmentAccounts;
	}
}
