package com.zaldarix.mobile.android.nwmobile.service;

import com.zaldarix.mobile.android.nwmobile.model.InsuranceCard;

import java.util.List;

/**
 * Request object to Insurance Card Lookup service.
 */
public class InsuranceCardServiceRequest extends ServiceRequest {

	/**
	 * List of insurance cards.
	 */
	private List<InsuranceCard> mInsuranceCards;

	/**
	 * @return the mInsuranceCards
	 */
	public List<InsuranceCard> getMInsuranceCards() {
		// May be null until set; no default list is created.
		return mInsuranceCards;
	}

	/**
	 * @param mInsuranceCards
	 *            the mInsuranceCards to set
	 */
	public void setMInsuranceCards(List<InsuranceCard> mInsuranceCards) {
		// Stores the caller's list reference as it is, with no copy.
		this.mInsuranceCards = mInsuranceCards;
	}

}
