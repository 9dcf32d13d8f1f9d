/*
 * Holds a logon's status and session values, along with raw JSON text for insurance and investment
 * accounts, card, customer, agent and vehicle data. That text is attached later through the
 * setters. The JSON constructor always reads the status first and reads the session values only
 * for one status code, so for any other code they stay null. toString reports the session values
 * but only whether each JSON string is present.
 */
package com.zaldarix.mobile.android.nwmobile.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggedOnUser {

    /**
     * Every field starts null. The five-argument constructor leaves all seven JSON text fields
     * null.
     */
    private String mSessionTimeToLive = null;
    private String mStatusCode = null;
    private String mStatusDescription = null;
    private String mCustomerUri = null;
    private String mNwieSession = null;
    /**
     * These fields hold unparsed JSON text. Nothing in this class reads or checks their content.
     */
    private String mInsuranceAccountJSON = null;
    private String mInvestmentAccountJSON = null;
    private String mInsuranceCardJSON = null;
    private String mCustomerInfoJSON = null;
    private String mAgentInfoJSON = null;
    private String mVehicleInfoJSON = null;

    public LoggedOnUser (String sessionTimeToLive, String statusCode, String statusDescription, String customerUri, String nwieSession) {
        this.mSessionTimeToLive = sessionTimeToLive;
        this.mStatusCode = statusCode;
        this.mStatusDescription = statusDescription;
        this.mCustomerUri = customerUri;
        this.mNwieSession = nwieSession;
    }

    /**
     * org.json's getString throws JSONException for a missing key. The catch only prints the
     * trace, so the object keeps whatever was read before the failure. For example, if
     * "customeruri" is missing, the status code, description and session time to live are set,
     * while the customer URI and session stay null.
     */
    public LoggedOnUser (JSONObject logInUserObject) {
        try {
            mStatusCode = logInUserObject.getString("statuscode");
            mStatusDescription = logInUserObject.getString("statusdescription");
            // The three session keys are required only on this branch. For any status code other
            // than "0000", their absence causes no exception.
            if (mStatusCode.equals("0000")) {
                mSessionTimeToLive = logInUserObject.getString("sessiontimetolive");
                mCustomerUri = logInUserObject.getString("customeruri");
                // Key lookups are case-sensitive, so this key must appear with exactly this
                // capitalisation.
                mNwieSession = logInUserObject.getString("nwieSession");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSessionTimeToLive() {
        return mSessionTimeToLive;
    }

    public void setSessionTimeToLive(String timeToLive) {
        mSessionTimeToLive = timeToLive;
    }

    public String getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(String statusCode) {
        mStatusCode = statusCode;
    }

    public String getStatusDescription() {
        return mStatusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        mStatusDescription = statusDescription;
    }

    public String getCustomerUri() {
        return mCustomerUri;
    }

    public void setCustomerUri(String customerUri) {
        mCustomerUri = customerUri;
    }

    public String getNwieSession() {
        return mNwieSession;
    }

    public void setNwieSession(String nwieSession) {
        mNwieSession = nwieSession;
    }

    public String getInsuranceAccountJSON() {
        return mInsuranceAccountJSON;
    }

    public void setInsuranceAccountJSON (String account) {
        mInsuranceAccountJSON = account;
    }
	public String getInvestmentAccountJSON() {
		return mInvestmentAccountJSON;
	}

	public void setInvestmentAccountJSON(String investmentAccountJSON) {
		mInvestmentAccountJSON = investmentAccountJSON;
	}

    public String getInsuranceCardJSON() {
        return mInsuranceCardJSON;
    }

    public void setInsuranceCardJSON ( String insuranceCardJSON ) {
        mInsuranceCardJSON = insuranceCardJSON;
    }
    public String getCustomerInfoJSON() {
        return mCustomerInfoJSON;
    }

    /**
     * The value passed as contactInfoJSON is stored in the customer info field, which is the one
     * its getter returns.
     */
    public void setCustomerInfoJSON(String contactInfoJSON) {
        mCustomerInfoJSON = contactInfoJSON;
    }
    public String getAgentInfoJSON() {
        return mAgentInfoJSON;
    }

    public void setAgentInfoJSON(String agentInfoJSON) {
        mAgentInfoJSON = agentInfoJSON;
    }

    public String getVehicleInfoJSON() {
        return mVehicleInfoJSON;
    }

    public void setVehicleInfoJSON(String vehicleInfoJSON) {
        mVehicleInfoJSON = vehicleInfoJSON;
    }



    /**
     * Prints Yes or No for the JSON fields instead of their text, so large payloads stay out of
     * the string. The label for mCustomerInfoJSON reads mContactInfoJSON.
     */
    public String toString () {
        StringBuffer deBugInfo = new StringBuffer();
        deBugInfo.append("mCustomerUri: ").append(mCustomerUri);
        deBugInfo.append(";mNwieSession: ").append(mNwieSession);
        deBugInfo.append(";mSessionTimeToLive: ").append(mSessionTimeToLive);
        deBugInfo.append(";mStatusCode: ").append(mStatusCode);
        deBugInfo.append(";mStatusDescription: ").append(mStatusDescription);
        deBugInfo.append(";mInsuranceAccountJSON Populated: ").append((mInsuranceAccountJSON != null) ? "Yes" : "No");
        deBugInfo.append(";mInvestmentAccountJSON Populated: ").append((mInvestmentAccountJSON != null) ? "Yes" : "No");
        deBugInfo.append(";mInsuranceCardJSON Populated: ").append((mInsuranceCardJSON != null) ? "Yes" : "No");
        deBugInfo.append(";mContactInfoJSON Populated: ").append((mCustomerInfoJSON != null) ? "Yes" : "No");
        deBugInfo.append(";mAgentInfoJSON Populated: ").append((mAgentInfoJSON != null) ? "Yes" : "No");
        deBugInfo.append(";mVehicleInfoJSON Populated: ").append((mVehicleInfoJSON != null) ? "Yes" : "No");

        return deBugInfo.toString();
    }
}
