package com.zaldarix.mobile.android.nwmobile.utils;

import android.content.Context;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.model.Account;
import com.zaldarix.mobile.android.nwmobile.model.Agency;
import com.zaldarix.mobile.android.nwmobile.model.Agent;
import com.zaldarix.mobile.android.nwmobile.model.AgentResult;
import com.zaldarix.mobile.android.nwmobile.model.BillingDetail;
import com.zaldarix.mobile.android.nwmobile.model.Customer;
import com.zaldarix.mobile.android.nwmobile.model.Electronic;
import com.zaldarix.mobile.android.nwmobile.model.InsuranceCard;
import com.zaldarix.mobile.android.nwmobile.model.IssuingCompany;
import com.zaldarix.mobile.android.nwmobile.model.JSONError;
import com.zaldarix.mobile.android.nwmobile.model.Mappable;
import com.zaldarix.mobile.android.nwmobile.model.NWAddress;
import com.zaldarix.mobile.android.nwmobile.model.Permission;
import com.zaldarix.mobile.android.nwmobile.model.Phone;
import com.zaldarix.mobile.android.nwmobile.model.RepairShop;
import com.zaldarix.mobile.android.nwmobile.model.Vehicle;
import com.zaldarix.mobile.android.nwmobile.model.VehicleType;
import com.zaldarix.mobile.android.nwmobile.service.ClaimSubmitServiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Helper class responsible for parsing out JSON file into the various NW App object models.
 * 
 */

public final class JSONHelper {

	private static final String LOG_TAG = "JSONHelper";

	private JSONHelper(){};
	
	//----------------------------------------------------------------
	// Repair Shop Object Mapping
	
	/**
	 * Method that handles parsing of various Repair Shops into their respective models.
	 * 
	 * @param repairShopJSONString
	 *            A string representing the received repair shop JSON string.
	 * @return A List of RepairShop objects.
	 * @throws JSONException 
	 */
	public static List<Mappable> parseRepairShopResults(String repairShopJSONString) throws JSONException {
		List<Mappable> repairShops = new ArrayList<Mappable>();
		
		//Create JSON Object Container
		JSONObject repairShopContainerObject = new JSONObject(repairShopJSONString);
		JSONArray repairShopsArray = new JSONArray();
		//Account for the fact that sometimes we only receive a JSON Object rather than a JSON Array
		if(repairShopJSONString.indexOf("shopResults\":[") != -1) {
			repairShopsArray = repairShopContainerObject.getJSONArray("shopResults");
		} else {
			// Wrapping a lone object in a new array lets the loop below treat one result and many
			// results the same way; a missing "shopResults" key throws here instead of yielding an
			// empty list.
			repairShopsArray.put(repairShopContainerObject.get("shopResults"));
		}
		
		JSONObject repairShopArrayJSONObject;
		
		int arrayLength = repairShopsArray.length();
		for(int i=0; i<arrayLength;i++) {
			repairShopArrayJSONObject = repairShopsArray.getJSONObject(i);
			Log.d(LOG_TAG,"Beginning attempt to parse Repair Shop " + i);
			// This calls the JSONObject overload directly; the String overload would reparse text
			// and swallow parse errors as null entries.
			repairShops.add(parseRepairShopResult(repairShopArrayJSONObject));
		}
		
		return repairShops;
	}
	
	/**
	 * Method to parse a single Repair Shop record.
	 * 
	 * @param repairShopJsonString
	 * @return The RepairShop, or null if the string could not be parsed.
	 */
	public static RepairShop parseRepairShopResult(String repairShopJsonString){
		RepairShop shop = null;
		
		try {
			JSONObject jsonRepairShop = new JSONObject(repairShopJsonString);
			shop = parseRepairShopResult(jsonRepairShop);
		} catch (JSONException e) {
			Log.d(LOG_TAG,"Error in attempting to parse Repair Shop results");
		}
		return shop;
	}
	
	/**
	 * Each field is read in its own try block so one missing or mistyped field leaves only that
	 * field unset; the shop is always returned, never null.
	 */
	public static RepairShop parseRepairShopResult(JSONObject repairShopArrayJSONObject){
		Log.d(LOG_TAG,"Parsing Repair Shop data for: " + repairShopArrayJSONObject.toString());
		
		RepairShop result = new RepairShop();
		
		try {
			// nullSafeJSONResult turns the literal text "null" (any case) into a real null,
			// because getString on a JSON null yields that text rather than failing.
			result.setShopName(nullSafeJSONResult(repairShopArrayJSONObject.getString("shopName")));
		} catch(Exception e){
			Log.d(LOG_TAG,"Error in shop name");
		}
		
		try {
			result.setPrimaryContact(nullSafeJSONResult(repairShopArrayJSONObject.getString("primaryContact")));
		} catch(Exception e){
			Log.d(LOG_TAG,"Error in primary contact");
		}

		try {
			NWAddress shopAddress = parseAddressObject(repairShopArrayJSONObject.getJSONObject("address"));
			result.setAddress(shopAddress);
		} catch(Exception e){
			Log.d(LOG_TAG,"Error in address");
		}
		
		try {
			result.setPhone(nullSafeJSONResult(repairShopArrayJSONObject.getString("phone")));
		} catch(Exception e){
			Log.d(LOG_TAG,"Error in phone");
		}

		try {
			result.setLatitude(repairShopArrayJSONObject.getDouble("latitude"));
		} catch(Exception e){
			Log.d(LOG_TAG,"Error in latitude");
		}

		try {
			result.setLongitude(repairShopArrayJSONObject.getDouble("longitude"));
		} catch(Exception e){
			Log.d(LOG_TAG,"Error in longitude");
		}
		
		try {
			result.setDistanceInMiles(repairShopArrayJSONObject.getDouble("distanceInMiles"));
		} catch(Exception e){
			Log.d(LOG_TAG,"Error in distance in miles");	
		}
		
		//Set the JSON String into the Mappable object.
		result.getMappableElement().setJsonString(repairShopArrayJSONObject.toString());
		
		return result;
	}
	
	//----------------------------------------------------------------
	// Agent Info Object Mapping

	/**
	 * Parses out the list of Agents from the Agent JSON File.
	 * 
	 * @param agentJsonString
	 * 		The String JSON file.
	 * @return
	 * 		The list of Agent Objects that were parsed out.
	 * @throws JSONException
	 * 		Thrown whenever a problem is encountered when parsing the JSON File.
	 */
	public static List<Agent> parseAgentInfo(String agentJsonString) throws JSONException {
		List<Agent> agents = new ArrayList<Agent>();
		
		// The keyword check is a plain substring search, so any text containing "agent" anywhere
		// passes and must then parse as a JSON array or this throws; null or keyword-free input
		// returns an empty list.
		if(agentJsonString != null && agentJsonString.trim().indexOf("agent") != -1){
			JSONArray agentArray = new JSONArray(agentJsonString);
			int arrayLength = agentArray.length();
			for(int i=0;i<arrayLength;i++) {
				// Each element is reserialised and reparsed by parseSingleAgentInfo, which expects
				// an object wrapping an "agent" key.
				agents.add(parseSingleAgentInfo(agentArray.getJSONObject(i).toString()));
			}
		}
		
		Log.d(LOG_TAG,"Agents : " + agents);
		return agents;
	}

	/**
	 * Unlike the map result parsers, every field here is required: a missing name field or agency
	 * throws JSONException and aborts the whole agent list.
	 */
	public static Agent parseSingleAgentInfo(String agentJsonString) throws JSONException {
		
		JSONObject agentJSONObject = new JSONObject(agentJsonString).getJSONObject("agent");
		JSONObject agentAgencyObject = agentJSONObject.getJSONObject("agency");
		Agency agency = parseSingleAgencyInfo(agentAgencyObject);
		return new Agent(agentJSONObject.getString("fullName"),agentJSONObject.getString("firstName"),agentJSONObject.getString("middleName"),agentJSONObject.getString("lastName"),agentJSONObject.getString("title"),agency);
	}
	
	/**
	 * Parses the JSON Object of the Agency related to the Agent.
	 * 
	 * @param agency
	 * 		The Agency JSON Object.
	 * @return
	 * 		The Agency Object.
	 * @throws JSONException
	 * 		Thrown whenever a problem is encountered when parsing the JSON Object.
	 */
	private static Agency parseSingleAgencyInfo(JSONObject agency) throws JSONException {
		List<NWAddress> addresses = new ArrayList<NWAddress>();
		List<Electronic> electronics = new ArrayList<Electronic>();
		List<Phone> phones = new ArrayList<Phone>();
		String tempString;
		JSONArray tempArray = new JSONArray();
			
		//Need to account that for the JSON Object that's what we sometimes get returned.
		if(agency.has("contactPointAddress")){
			// getString returns the value's JSON text, which isArray inspects for a leading
			// bracket to pick the branch.
			tempString = agency.getString("contactPointAddress");
			Log.d(LOG_TAG,"Grabbed the temp string for Address.");
			if(isArray(tempString)) {
				tempArray = agency.getJSONArray("contactPointAddress");
			} else {
				tempArray.put(agency.getJSONObject("contactPointAddress"));
			}
			
			if(tempArray.length() > 0 ) {
				addresses = parseAddresses(tempArray);
			}
		}
		
		//Need to account that for the JSON Object that's what we sometimes get returned.
		if(agency.has("contactPointElectronic")){
			tempString = agency.getString("contactPointElectronic");
			// The temporary array is recreated for each contact kind so entries from the previous
			// kind are not carried over.
			tempArray = new JSONArray();
			Log.d(LOG_TAG,"Grabbed the temp string for Electronic.");
			if(isArray(tempString)) {
				tempArray = agency.getJSONArray("contactPointElectronic");
			} else {
				tempArray.put(agency.getJSONObject("contactPointElectronic"));
			}

			if(tempArray.length() > 0 ) {
				electronics = parseElectronics(tempArray);
			}
		}
		
		//Need to account that for the JSON Object that's what we sometimes get returned.
		if(agency.has("contactPointPhone")){
			tempString = agency.getString("contactPointPhone");
			tempArray = new JSONArray();
			Log.d(LOG_TAG,"Grabbed the temp string for Phone.");
			if(isArray(tempString)) {
				tempArray = agency.getJSONArray("contactPointPhone");
			} else {
				tempArray.put(agency.getJSONObject("contactPointPhone"));
			}
			
			if(tempArray.length() > 0 ) {
				phones = parsePhones(tempArray);
			}
		}
	
		// Absent contact kinds leave their lists empty rather than null.
		return new Agency(agency.getString("fullName"),addresses,electronics,phones);
	}
	
	//--------------------------------------------------------
	// Customer Info Mapping Start
	
	/**
	 * Parses out the Customer Session Information object for the Customer JSON File.
	 * 
	 * @param customerJsonString
	 * 		The String JSON file.
	 * @return
	 * 		The Customer Object that was parsed out.
	 * @throws JSONException
	 * 		Thrown whenever a problem is encountered when parsing the JSON File.
	 */
	public static Customer parseCustomerInfo(String customerJsonString) throws JSONException {
		Customer customer = new Customer();
		
		// Null input or input without "customer" returns an empty Customer rather than null;
		// otherwise a missing "customer" object throws.
		if(customerJsonString != null && customerJsonString.trim().indexOf("customer") != -1){
			customer = parseCustomerJson(new JSONObject(customerJsonString).getJSONObject("customer"));
		}
		
		return customer;
	}

	/**
	 * Method to map Customer Object from JSON.
	 * @param customerJson
	 * @return
	 * @throws JSONException
	 */
	private static Customer parseCustomerJson(JSONObject customerJson) throws JSONException{
		List<NWAddress> addresses = new ArrayList<NWAddress>();
		List<Electronic> electronics = new ArrayList<Electronic>();
		List<Phone> phones = new ArrayList<Phone>();
	
		// optString yields an empty string for absent keys, so missing identity fields never
		// throw.
		String id = customerJson.optString("id");
		String firstName = customerJson.optString("firstName");
		String lastName = customerJson.optString("lastName");
		String fullName = customerJson.optString("fullName");
		
		Log.d(LOG_TAG, "Adding Address Objects");
		// Call to add All Addresses
		if(customerJson.has("contactPointAddress")){
			// optString gives an empty string when the value is absent, which isArray treats as a
			// single object.
			if(isArray(customerJson.optString("contactPointAddress"))) {
				addresses = parseAddresses(customerJson.getJSONArray("contactPointAddress"));
			} else {
				JSONArray contactPointAddressArray = new JSONArray();
				contactPointAddressArray.put(customerJson.getJSONObject("contactPointAddress"));
				addresses = parseAddresses(contactPointAddressArray);
			}
		}


		Log.d(LOG_TAG, "Adding Electronic Objects");
		// Call To Add All Electronic Objects
		if(customerJson.has("contactPointElectronic")){
			if(isArray(customerJson.optString("contactPointElectronic"))) {
				electronics = parseElectronics(customerJson.getJSONArray("contactPointElectronic"));
			} else {
				JSONArray contactPointElectronicsArray = new JSONArray();
				contactPointElectronicsArray.put(customerJson.getJSONObject("contactPointElectronic"));
				electronics = parseElectronics(contactPointElectronicsArray);
			}
		}

		
		Log.d(LOG_TAG, "Adding Phone Objects");
		// Call to Add All Phone Objects
		if(customerJson.has("contactPointPhone")){
			if(isArray(customerJson.optString("contactPointPhone"))) {
				phones = parsePhones(customerJson.getJSONArray("contactPointPhone"));
			} else {
				JSONArray contactPointPhoneArray = new JSONArray();
				contactPointPhoneArray.put(customerJson.getJSONObject("contactPointPhone"));
				phones = parsePhones(contactPointPhoneArray);
			}
		}

		return new Customer(id, firstName, lastName, fullName, electronics, addresses, phones);
	}
	
	/**
	 * Parses the JSON Array of Address Objects.
	 * 
	 * @param contactPointAddressArray
	 * 		The JSON Array of Address Objects.
	 * @return
	 * 		List of Address Objects.
	 * @throws JSONException
	 * 		Thrown whenever a problem is encountered when parsing the JSON Array.
	 */
	private static List<NWAddress> parseAddresses(JSONArray contactPointAddressArray) throws JSONException {
		List<NWAddress> addresses = new ArrayList<NWAddress>();
		JSONObject contactPointAddressJSONObject;
		int arrayLength = contactPointAddressArray.length();
		for(int i=0; i<arrayLength;i++) {
			contactPointAddressJSONObject = contactPointAddressArray.getJSONObject(i);
			NWAddress address = parseAddress(contactPointAddressJSONObject);
			addresses.add(address);
		}
		
		return addresses;
	}
	
	/** 
	 * Method to parse an Address  
	 * @param contactPointAddressJSONObject The json object to parse
	 * @return An NWAddress object.
	 */
	private static NWAddress parseAddress(JSONObject contactPointAddressJSONObject) throws JSONException{
		NWAddress address = new NWAddress();
		
		try{
			address.setAddressLine1(contactPointAddressJSONObject.getString("line1"));
		} catch(Exception e){
		}

		try{
			address.setAddressLine2(contactPointAddressJSONObject.getString("line2"));
		} catch(Exception e){
		}

		try{
			address.setAddressLine3(contactPointAddressJSONObject.getString("line3"));
		} catch(Exception e){
		}

		try{
			address.setAddressLine4(contactPointAddressJSONObject.getString("line4"));
		} catch(Exception e){
		}

		try {
			address.setCity(contactPointAddressJSONObject.getString("city"));
		} catch (Exception e){
		}
		
		try {
			address.setState(contactPointAddressJSONObject.getString("alphaState"));
		} catch (Exception e){
		}
		
		try {
			address.setZipCode(contactPointAddressJSONObject.getString("zip"));
		} catch (Exception e){
		}
		
		try {
			address.setZipCodePlus(contactPointAddressJSONObject.getString("zipCodePlus"));
		} catch (Exception e){
		}
		
		return address;
	}
	
	/**
	 * Parses the JSON Array of Electronic Objects.
	 * 
	 * @param contactPointElectronicArray
	 * 		The JSON Array of Electronic Objects.
	 * @return
	 * 		List of Electronic Objects.
	 * @throws JSONException
	 * 		Thrown whenever a problem is encountered when parsing the JSON Array.
	 */
	private static List<Electronic> parseElectronics(JSONArray contactPointElectronicArray) throws JSONException {
		Log.d(LOG_TAG,"Parsing Electronics Data");
		
		List<Electronic> electronics = new ArrayList<Electronic>();
		JSONObject contactPointElectronicArrayJSONObject;
		int arrayLength = contactPointElectronicArray.length();
		for(int i=0; i<arrayLength;i++) {
			contactPointElectronicArrayJSONObject = contactPointElectronicArray.getJSONObject(i);
			Log.d(LOG_TAG,"Parsing data for: " + contactPointElectronicArrayJSONObject.getString("kind"));
			// Type, contactString and kind are all required; one incomplete entry throws and drops
			// the whole electronics list.
			Electronic electronic = new Electronic(contactPointElectronicArrayJSONObject.getString("type"),contactPointElectronicArrayJSONObject.getString("contactString"),contactPointElectronicArrayJSONObject.getString("kind"));
			
			electronics.add(electronic);
		}
		
		return electronics;
	}
	
	/**
	 * Parses the JSON Array of Customer Phone Objects.
	 * 
	 * @param contactPointPhoneArray
	 * 		The JSON Array of Phone Objects.
	 * @return
	 * 		List of Phone Objects.
	 * @throws JSONException
	 * 		Thrown whenever a problem is encountered when parsing the JSON Array.
	 */
	private static List<Phone> parsePhones(JSONArray contactPointPhoneArray) throws JSONException {
		List<Phone> phones = new ArrayList<Phone>();
		JSONObject contactPointPhoneArrayJSONObject;
		int arrayLength = contactPointPhoneArray.length();
		for(int i = 0; i < arrayLength; i++) {
			contactPointPhoneArrayJSONObject = contactPointPhoneArray.getJSONObject(i);
			Phone phone = new Phone();
			try{
				phone.setAreaCode(contactPointPhoneArrayJSONObject.getString("areaCode"));
			} catch(Exception e) {
			}

			try{
				phone.setBody(contactPointPhoneArrayJSONObject.getString("body"));
			} catch(Exception e) {
			}

			try{
				phone.setContactString(contactPointPhoneArrayJSONObject.getString("contactString"));
			} catch(Exception e) {
			}

			try{
				phone.setType(contactPointPhoneArrayJSONObject.getString("type"));
			} catch(Exception e) {
			}
			
			phones.add(phone);
		}
		
		return phones;
	}
	
	//--------------------------------------------------------
	// Vehicle Info Mapping Start
	
	/**
	 * Parses out the Vehicle Session Information object for the Vehicles JSON File. 
	 * 
	 * @param vehiclesJsonString
	 * 		The String JSON file.
	 * @return
	 * 		The list of Vehicle Objects that were parsed out.
	 * @throws JSONException
	 * 		Thrown whenever a problem is encountered when parsing the JSON File.
	 */
	public static List<Vehicle> parseVehiclesInfo(String vehiclesJsonString) throws JSONException {
		List<Vehicle> vehicles = new ArrayList<Vehicle>();
		
		// As with agents, the keyword test is a substring match; null or keyword-free input
		// returns an empty list without parsing.
		if(vehiclesJsonString != null && vehiclesJsonString.trim().indexOf("vehicle") != -1){
			JSONArray vehiclesArray = new JSONArray(vehiclesJsonString);
			int arrayLength = vehiclesArray.length();
			for(int i=0; i<arrayLength; i++) {
				vehicles.add(parseVehicleInfo(vehiclesArray.getJSONObject(i).getJSONObject("vehicle")));
			}
		}
		
		return vehicles;
	}

	/**
	 * Method to map Vehicle Object from JSON.
	 * @param vehicleJSONObject
	 * @return
	 * @throws JSONException
	 */
	private static Vehicle parseVehicleInfo(JSONObject vehicleJSONObject) throws JSONException {
		// The vehicleType object is required and its absence throws, while the other fields below
		// are optional.
		JSONObject vehicleTypeJSONObject = vehicleJSONObject.getJSONObject("vehicleType");
		
		VehicleType vehicleType = new VehicleType();
		
		try{
			vehicleType.setMake(vehicleTypeJSONObject.getString("make"));
		} catch(Exception e){
		}

		try{
			vehicleType.setModel(vehicleTypeJSONObject.getString("model"));
		} catch(Exception e){
		}

		try{
			// getString also accepts numeric JSON values, so a year sent as a number such as 1988
			// is stored as the text "1988".
			vehicleType.setYear(vehicleTypeJSONObject.getString("year"));
		} catch(Exception e){
		}
		
		Vehicle vehicle = new Vehicle();
		
		try{
			vehicle.setRelatedAccountNumber(vehicleJSONObject.getString("relatedAccountNumber"));
		} catch(Exception e){
		}

		try{
			vehicle.setUri(vehicleJSONObject.getString("uri"));
		} catch(Exception e){
		}

		try{
			vehicle.setVin(vehicleJSONObject.getString("vin"));
		} catch(Exception e){
		}
		
		
		vehicle.setVehicleType(vehicleType);
		return vehicle;
	}
	
	//--------------------------------------------------------
	// Account Info Mapping Start
	
	/**
	 * Parses out the Account Session Information object for the Account JSON File. 
	 * 
	 * @param accountJSONString
	 * 		The String JSON file.
	 * @return
	 * 		The list of Accounts that were parsed out.
	 * @throws JSONException
	 * 		Thrown whenever a problem is encountered when parsing the JSON File.
	 */
	public static List<Account> parseMyAccountInfo(Context context, String accountJSONString, int accountType) throws JSONException {
		List<Account> accounts = new ArrayList<Account>();
		List<BillingDetail> billingDetails = null;
		
			JSONArray accountArray = new JSONArray(accountJSONString);

			int arrayLength = accountArray.length();
			for (int i = 0; i < arrayLength; i++) {
				
				JSONObject account = accountArray.getJSONObject(i).getJSONObject("account");
				Log.d(LOG_TAG,"Account JSON Object: " + account.toString());
		
				//If this is a top level object lace it up into the Account objects
				Account tempAccount = processAccountInformation(account,accountType);
				List<Account> relatedAccounts = null;
				//If this account has related accounts then let's do that...
				//The related accounts may come as a JSONArray or as a single JSONObject
				if(account.has("relatedAccounts")){
					
					// Related accounts follow the same array-or-single-object convention as
					// contact points, and are handled alike in both branches.
					if(isArray(account.getString("relatedAccounts"))) {
						JSONArray relatedAccountArray = account.getJSONArray("relatedAccounts");
						if(relatedAccountArray != null) {
							relatedAccounts = new ArrayList<Account>();
							//Process the Related Accounts
							int relatedAccountArrayLength = relatedAccountArray.length();
							for(int j=0;j<relatedAccountArrayLength;j++){
								JSONObject relatedAccount = relatedAccountArray.getJSONObject(j);
								Account tempRelatedAccount = processAccountInformation(relatedAccount,accountType);
								if(relatedAccount.has("billingDetail")){
									billingDetails = processBillingDetails(context,relatedAccount);
									Log.d(LOG_TAG,"About to add Billing Details: " + billingDetails);
									tempRelatedAccount.setBillingDetails(billingDetails);
									Log.d(LOG_TAG,"Added Billing Details: " + tempRelatedAccount.getBillingDetails());
								}
								// Permissions are read only when the value is a JSON object, so a
								// null or scalar permission value leaves permissions unset instead
								// of throwing.
								if(relatedAccount.has("permission") && isJSONObject(relatedAccount.getString("permission"))){
									Permission permission = processAccountPermissions(relatedAccount.getJSONObject("permission"));
									tempRelatedAccount.setPermissions(permission);
								}
								relatedAccounts.add(tempRelatedAccount);
							}
						}
						
					} else {
						JSONObject relatedAccount = account.getJSONObject("relatedAccounts");
						if(relatedAccount != null) {
							relatedAccounts = new ArrayList<Account>();
							Account tempRelatedAccount = processAccountInformation(relatedAccount,accountType);
							if(relatedAccount.has("billingDetail")){
								billingDetails = processBillingDetails(context,relatedAccount);
								Log.d(LOG_TAG,"About to add Billing Details: " + billingDetails);
								tempRelatedAccount.setBillingDetails(billingDetails);
								Log.d(LOG_TAG,"Added Billing Details: " + tempRelatedAccount.getBillingDetails());
							}
							if(relatedAccount.has("permission") && isJSONObject(relatedAccount.getString("permission"))){
								Permission permission = processAccountPermissions(relatedAccount.getJSONObject("permission"));
								tempRelatedAccount.setPermissions(permission);
							}
							relatedAccounts.add(tempRelatedAccount);
						}
					}
				}
				// Related accounts remain null, not empty, when the key is absent.
				tempAccount.setRelatedAccounts(relatedAccounts);
				if(account.has("billingDetail")){
					billingDetails = processBillingDetails(context,account);
					Log.d(LOG_TAG,"About to add Billing Details: " + billingDetails);
					tempAccount.setBillingDetails(billingDetails);
					Log.d(LOG_TAG,"Added Billing Details: " + tempAccount.getBillingDetails());
				}
				if(account.has("permission") && isJSONObject(account.getString("permission"))){
					Permission permission = processAccountPermissions(account.getJSONObject("permission"));
					tempAccount.setPermissions(permission);
				}
				accounts.add(tempAccount);
			}
		
		return accounts;
	}

	/**
	 * This method creates the Claim JSON Object from the claim submit request.
	 *
	 * @param claimSubmitServiceRequest
	 * @return The Claim JSON Object, or null if it could not be created.
	 */
	public static JSONObject createClaimJSON(ClaimSubmitServiceRequest claimSubmitServiceRequest) {
		JSONObject claimJSONObject = null;
		Context context = claimSubmitServiceRequest.getContext();
		try {
			claimJSONObject = new JSONObject();

			Vehicle accidentVehicle = claimSubmitServiceRequest.getAccidentVehicle();
			if(accidentVehicle != null) {
				claimJSONObject.put("policyNumber", accidentVehicle.getRelatedAccountNumber());
			}
			claimJSONObject.put("bestContactTimeRange", claimSubmitServiceRequest.getContactInfoBestTimeToCall());

			JSONObject contactInfoJSONObject = new JSONObject();
			contactInfoJSONObject.put("firstName", claimSubmitServiceRequest.getContactInfoFirstName());
			contactInfoJSONObject.put("lastName", claimSubmitServiceRequest.getContactInfoLastName());
			contactInfoJSONObject.put("bestContactPhoneType", claimSubmitServiceRequest.getContactInfoPhoneToCall());
			contactInfoJSONObject.put("bestContactPhoneNumber", claimSubmitServiceRequest.getContactInfoPhoneNumber());
			contactInfoJSONObject.put("alternativeContactPhoneNumber", claimSubmitServiceRequest.getContactInfoAlternatePhoneNumber());
			contactInfoJSONObject.put("email", claimSubmitServiceRequest.getContactInfoEmail());
			claimJSONObject.put("caller", contactInfoJSONObject);

			JSONObject policyHolderJSONObject = new JSONObject();

			policyHolderJSONObject.put("firstName", claimSubmitServiceRequest.getPolicyHolderFirstName());
			policyHolderJSONObject.put("lastName", claimSubmitServiceRequest.getPolicyHolderLastName());
			if(claimSubmitServiceRequest.getPolicyHolderAddress() != null) {
				policyHolderJSONObject.put("address",createAddressObject(context,claimSubmitServiceRequest.getPolicyHolderAddress()));
			}
			policyHolderJSONObject.put("email", claimSubmitServiceRequest.getPolicyHolderEmail());

			claimJSONObject.put("policyHolder", policyHolderJSONObject);

			JSONObject incidentJSONObject = new JSONObject();
			incidentJSONObject.put("dateOfLoss", claimSubmitServiceRequest.getAccidentDate());
			// Every hyphen in the time becomes a double slash; a null time throws and makes the
			// whole result null.
			incidentJSONObject.put("timeOfLoss", claimSubmitServiceRequest.getAccidentTime().replaceAll("-","//"));
			incidentJSONObject.put("typeOfLoss", claimSubmitServiceRequest.getTypeOfLoss());
			incidentJSONObject.put("towingNeededBool", claimSubmitServiceRequest.isNeedTowTruck());
			// Unlike the policy holder address, the accident location is not null-checked, so a
			// missing location fails the whole claim.
			incidentJSONObject.put("location",createAddressObject(context,claimSubmitServiceRequest.getAccidentLocationAddress()));
			incidentJSONObject.put("howManyVehicles", claimSubmitServiceRequest.getNumberOfVehicles());
			incidentJSONObject.put("moreAccidentInfo", claimSubmitServiceRequest.getAccidentDescription());
			incidentJSONObject.put("injuriesBool", claimSubmitServiceRequest.isInjuryReported());

			claimJSONObject.put("incident",incidentJSONObject);

			if(claimSubmitServiceRequest.getAccidentVehicle() != null) {
				claimJSONObject.put("vehicle",createVehicleObject(claimSubmitServiceRequest.getAccidentVehicle()));
			}
			JSONObject driverJSONObject = new JSONObject();
			driverJSONObject.put("firstName", claimSubmitServiceRequest.getDriverInfoFirstName());
			driverJSONObject.put("lastName", claimSubmitServiceRequest.getDriverInfoLastName());
			driverJSONObject.put("phoneNumber1", claimSubmitServiceRequest.getDriverInfoPhoneNumber());
			claimJSONObject.put("driver",driverJSONObject);

			JSONArray witnessJSONArray = new JSONArray();
			for(ClaimSubmitServiceRequest.Witness witness : claimSubmitServiceRequest.getWitnesses()){
				JSONObject witnessJSONObject = new JSONObject();
				witnessJSONObject.put("firstName", witness.getFirstName());
				witnessJSONObject.put("lastName", witness.getLastName());
				witnessJSONObject.put("phoneNumber1", witness.getPhoneNumber());
				witnessJSONArray.put(witnessJSONObject);
			}
			// The witness array is always present, possibly empty.
			claimJSONObject.put("witnessInformation", witnessJSONArray);

			// The counter is 1-based so the first other driver is keyed "otherParty" and later
			// ones "otherParty2", "otherParty3" and so on.
			int i=0;
			for(ClaimSubmitServiceRequest.Driver driver : claimSubmitServiceRequest.getOtherDrivers()) {
				i++;
				JSONObject otherDriverJSONObject = new JSONObject();
				otherDriverJSONObject.put("firstName", driver.getFirstName());
				otherDriverJSONObject.put("lastName", driver.getLastName());
				otherDriverJSONObject.put("insuranceCompany", driver.getInsurer());
				otherDriverJSONObject.put("bestContactPhoneNumber", driver.getPhoneNumber());
				otherDriverJSONObject.put("licenseNumber", driver.getLicenseNumber());
				if(driver.getVehicle() != null) {
					otherDriverJSONObject.put("vehicle",createVehicleObject(driver.getVehicle()));
				}
				// The first other party has no numeric suffix, later ones are numbered
				claimJSONObject.put("otherParty" + (i == 1 ? "" : i), otherDriverJSONObject);
			}

		} catch (Exception e) {
			Log.e(LOG_TAG,"Exception caught creating Claim JSON Object ",e);
			claimJSONObject = null;
		}
		return claimJSONObject;
	}

	private static JSONObject createAddressObject(Context context, NWAddress nwAddress) throws JSONException {
		JSONObject addressJSONObject = new JSONObject();

		addressJSONObject.put("street1",nwAddress.getAddressLine1());
		addressJSONObject.put("street2",nwAddress.getAddressLine2());
		addressJSONObject.put("city",nwAddress.getCity());
		// The state value goes through StateHelper to be sent as an abbreviation under
		// "stateAbbrev".
		addressJSONObject.put("stateAbbrev",StateHelper.getStateAbbreviation(context, nwAddress.getState()));
		addressJSONObject.put("zip",nwAddress.getZipCode());

		return addressJSONObject;
	}

	/**
	 * The vehicle must have a non-null vehicle type or this throws.
	 */
	private static JSONObject createVehicleObject(Vehicle vehicle) throws JSONException {
		JSONObject vehicleJSONObject = new JSONObject();
		vehicleJSONObject.put("year",vehicle.getVehicleType().getYear());
		vehicleJSONObject.put("make",vehicle.getVehicleType().getMake());
		vehicleJSONObject.put("model",vehicle.getVehicleType().getModel());
		vehicleJSONObject.put("vin",vehicle.getVin());
		vehicleJSONObject.put("licensePlateNumber",vehicle.getPlateNumber());
		vehicleJSONObject.put("policyNumber",vehicle.getRelatedAccountNumber());
		return vehicleJSONObject;

	}


	private static Account processAccountInformation(JSONObject account,int accountType) throws JSONException{
		Account tempAccount = new Account(account.getString("agreementNumber"),account.getString("displayAgreementNumber"),account.getString("agreementLabel"));
		tempAccount.setLineOfBusiness(account.getString("lineOfBusiness"));
		tempAccount.setStatus(account.getString("status"));
		tempAccount.setAccountType(accountType);
		
		return tempAccount;
	}

/**
 * Returns null when there is no billing detail key; otherwise a list with one entry per detail
 * object.
 */
private static List<BillingDetail> processBillingDetails(Context context,JSONObject account) throws JSONException{
		
		List<BillingDetail> billingDetails = null;
		if(account.has("billingDetail")){
			Log.d(LOG_TAG,"Account " + account.getString("agreementNumber") + " has Billing Detail");
			String tempString = account.getString("billingDetail");
			if(isArray(tempString)) {
				JSONArray billingDetailArray = account.getJSONArray("billingDetail");
				if(billingDetailArray != null) {
					billingDetails = new ArrayList<BillingDetail>();
					int billingDetailArrayLength = billingDetailArray.length();
					for(int j=0;j<billingDetailArrayLength;j++){
						JSONObject billingDetailObject = billingDetailArray.getJSONObject(j);
						Log.d(LOG_TAG,"Processing billing detail information for: " + billingDetailObject.getString("detail"));
						billingDetails.add(processBillingDetailInfo(context,billingDetailObject));
					}
				}
				
			} else {
				JSONObject billingDetailObject = account.getJSONObject("billingDetail");
				if(billingDetailObject != null) {
					billingDetails = new ArrayList<BillingDetail>();
					Log.d(LOG_TAG,"Processing billing detail information for: " + billingDetailObject.getString("detail"));
					billingDetails.add(processBillingDetailInfo(context,billingDetailObject));
				}
			}
		}

		Log.d(LOG_TAG,"Billing Detail Object: " + billingDetails);
		return billingDetails;
	}

	private static BillingDetail processBillingDetailInfo(Context context,JSONObject billingDetail) throws JSONException{
		BillingDetail tempBillingDetail = new BillingDetail();
		tempBillingDetail.setType(billingDetail.getString("type"));
		String detail = billingDetail.getString("detail");
		tempBillingDetail.setDetail(detail);
		List<NameValuePair> billingDetailParams = new ArrayList<NameValuePair>();
		// With no parameter key, a single "noParams" pair is added so the detail still carries a
		// parameter entry; parameter pairs that come back null are skipped.
		if(billingDetail.has("parameter")) {
			String tempString = billingDetail.getString("parameter");
			if(isArray(tempString)) {
				JSONArray paramsArray = billingDetail.getJSONArray("parameter");
				if(paramsArray != null) {
			        for (int j = 0; j < paramsArray.length(); j++) {
			    		JSONObject parameter = paramsArray.getJSONObject(j);
				        NameValuePair param = BillingMessageHelper.getParameterNameValuePair(context,billingDetail.getString("detail"), parameter.getString("name"), parameter.getString("value"));
				        if(param != null){
				        	billingDetailParams.add(param);
				        }
			        }
			
				}
			} else {
				JSONObject parameter = billingDetail.getJSONObject("parameter");
				NameValuePair param = BillingMessageHelper.getParameterNameValuePair(context,billingDetail.getString("detail"), parameter.getString("name"), parameter.getString("value"));
		        if(param != null){
		        	billingDetailParams.add(param);
		        }
			}
		} else {
	        billingDetailParams.add(BillingMessageHelper.getParameterNameValuePair(context,billingDetail.getString("detail"), BillingMessageHelper.NO_PARAMS, null));
		}
        tempBillingDetail.setParams(billingDetailParams);
        
		return tempBillingDetail;
	}
	
	/**
	 * A missing canManage defaults to false and a missing canPay to null.
	 */
	private static Permission processAccountPermissions(JSONObject permissions) throws JSONException {
		Permission permission = new Permission();
		boolean canManage;
		if(permissions.has("canManage")) {
			canManage = permissions.getBoolean("canManage");
		} else {
			canManage = false;
		}
		permission.setCanManage(canManage);
		permission.setCanPay(permissions.has("canPay") ? permissions.getString("canPay") : null);
		return permission;
	}
	
	//----------------------------------------------------------------
	// Agent Results Object Mapping

	/**
	 * These are the actual results to be displayed to the user on the Map.
	 * 
	 * @param agentResultsJSONString
	 * 		The String JSON file.
	 * @return
	 * 		The Agent Results that need to be plotted.
	 * @throws JSONException
	 * 		Thrown whenever a problem is encountered when parsing the JSON File.
	 */
	public static List<Mappable> parseAgentResults(String agentResultsJSONString) throws JSONException {
		List<Mappable> agentResults = new ArrayList<Mappable>();
		
		//Create JSON Object Container
		JSONObject agentResultsContainerObject = new JSONObject(agentResultsJSONString);
		JSONArray agentResultsArray = new JSONArray();
		//Account for the fact that sometimes we only receive a JSON Object rather than a JSON Array
		if(agentResultsJSONString.indexOf("agentResults\":[") != -1) {
			agentResultsArray = agentResultsContainerObject.getJSONArray("agentResults");
		} else {
			agentResultsArray.put(agentResultsContainerObject.get("agentResults"));
		}
		
		JSONObject agentResultsArrayJSONObject;
		
		int arrayLength = agentResultsArray.length();
		for(int i=0; i<arrayLength;i++) {
			agentResultsArrayJSONObject = agentResultsArray.getJSONObject(i);
			agentResults.add(parseAgentResult(agentResultsArrayJSONObject));
		}
		
		return agentResults;
	}
	
	/**
	 * Method to parse a single Agent Result record.
	 * 
	 * @param agentResultJsonString
	 * @return The AgentResult, or null if the string could not be parsed.
	 */
	public static AgentResult parseAgentResult(String agentResultJsonString){
		AgentResult result = null;
		
		try {
			JSONObject jsonAgentResult = new JSONObject(agentResultJsonString);
			result = parseAgentResult(jsonAgentResult);
		} catch (JSONException e) {
		}
		
		return result;
	}
	
	/**
	 * Parses a Map Result JSONObject int an AgentResult
	 * 
	 * @param agentResultsArrayJSONObject
	 * 		The JSONObject to parse.
	 * @return
	 * 		An AgentResult object.
	 */
	public static AgentResult parseAgentResult(JSONObject agentResultsArrayJSONObject){
		AgentResult result = new AgentResult();
		
		try {
			result.setAgencyName(nullSafeJSONResult(agentResultsArrayJSONObject.getString("agencyName")));
		} catch(Exception e){
		}
		
		try {
			result.setAgentFirstName(nullSafeJSONResult(agentResultsArrayJSONObject.getString("agentFirstName")));
		} catch(Exception e){
		}

		try {
			result.setAgentLastName(nullSafeJSONResult(agentResultsArrayJSONObject.getString("agentLastName")));
		} catch(Exception e){
		}
		
		try {
			result.setPrimaryContact(nullSafeJSONResult(agentResultsArrayJSONObject.getString("primaryContact")));
		} catch(Exception e){
		}

		try {
			NWAddress agentAddress = parseAddressObject(agentResultsArrayJSONObject.getJSONObject("address"));
			result.setAddress(agentAddress);
		} catch(Exception e){
		}
		
		try {
			result.setEmail(nullSafeJSONResult(agentResultsArrayJSONObject.getString("email")));
		} catch(Exception e){
		}

		try {
			result.setPhone(nullSafeJSONResult(agentResultsArrayJSONObject.getString("phone")));
		} catch(Exception e){
		}

		try {
			result.setLatitude(agentResultsArrayJSONObject.getDouble("latitude"));
		} catch(Exception e){
		}

		try {
			result.setLongitude(agentResultsArrayJSONObject.getDouble("longitude"));
		} catch(Exception e){
		}
		
		try {
			// The JSON keys "spanish" and "oys" map to differently named setters.
			result.setSpanishSpeaking(agentResultsArrayJSONObject.getBoolean("spanish"));
		} catch(Exception e){
		}
		
		try {
			result.setOysCertified(agentResultsArrayJSONObject.getBoolean("oys"));
		} catch(Exception e){
		}
		
		try {
			result.setDistanceInMiles(agentResultsArrayJSONObject.getDouble("distanceInMiles"));
		} catch(Exception e){
		}
		
		//Set the JSON String into the Mappable object.
		result.getMappableElement().setJsonString(agentResultsArrayJSONObject.toString());
		
		return result;
	}
	
	/**
	 * Parses the address JSON Object into an NWAddress object.
	 * 
	 * @param agentAddressJSONObject
	 * 		The Address JSONObject to parse.
	 * @return
	 * 		The NWAddress object
	 */
	private static NWAddress parseAddressObject(JSONObject agentAddressJSONObject) {
		NWAddress address = new NWAddress();
		
		address.setAddressLine1(JSONHelper.nullSafeJSONResult(agentAddressJSONObject.optString("street1")));
		address.setAddressLine2(JSONHelper.nullSafeJSONResult(agentAddressJSONObject.optString("street2")));
		address.setCity(JSONHelper.nullSafeJSONResult(agentAddressJSONObject.optString("city")));
		address.setState(JSONHelper.nullSafeJSONResult(agentAddressJSONObject.optString("state")));
		address.setZipCode(JSONHelper.nullSafeJSONResult(agentAddressJSONObject.optString("zip")));
		
		return address;
	}

	/**
	 * Parses out the Insurance Card Information objects for the Insurance Card JSON File. 
	 * 
	 * @param insuranceCardJSONString
	 * 		The String JSON file.
	 * @return
	 * 		The list of InsuranceCard Objects that were parsed out.
	 * @throws JSONException
	 * 		Thrown whenever a problem is encountered when parsing the JSON File.
	 */
	public static List<InsuranceCard> parseInsuranceCardInfo(String insuranceCardJSONString) throws JSONException {
		List<InsuranceCard> insuranceCards = new ArrayList<InsuranceCard>();
		JSONArray insuranceCardsJSON = new JSONArray(insuranceCardJSONString);
		JSONObject tempJSON;
		
		int arrayLength = insuranceCardsJSON.length();
		for(int i=0;i<arrayLength;i++) {
			// Each card's sections are parsed independently, so a malformed section is left unset
			// and the card is still added.
			tempJSON = insuranceCardsJSON.getJSONObject(i).getJSONObject("insuranceCard");
			InsuranceCard card = new InsuranceCard();
			try {
				card.setAccount(parseInsuranceCardAccountInfo(tempJSON.getJSONObject("account")));
			} catch(Exception e) {
			}
			try {
				card.setCustomer(parseCustomerJson(tempJSON.getJSONObject("customer")));
			} catch(Exception e) {
			}
			try {
				card.setIssuingCompany(parseIssuingCompanyInfo(tempJSON.getJSONObject("issuingCompany")));
			} catch(Exception e) {
			}
			try {
				card.setVehicle(parseVehicleInfo(tempJSON.getJSONObject("vehicle")));
			} catch(Exception e) {
			}
			
			insuranceCards.add(card);
		}
		return insuranceCards;
	}
	
	/**
	 * Parses out a single Insurance Card Information object for the Insurance Card JSON File. 
	 * 
	 * @param insuranceCardJSONString
	 * 		The String JSON file.
	 * @return
	 * 		The InsuranceCard Object that was parsed out.
	 * @throws JSONException
	 * 		Thrown whenever a problem is encountered when parsing the JSON File.
	 */
	public static InsuranceCard parseSingleInsuranceCardInfo(String insuranceCardJSONString) throws JSONException {
		JSONObject tempJSON = new JSONObject(insuranceCardJSONString).getJSONObject("insuranceCard");
		InsuranceCard card = new InsuranceCard();
		try {
			card.setAccount(parseInsuranceCardAccountInfo(tempJSON.getJSONObject("account")));
		} catch(Exception e) {
		}
		try {
			card.setCustomer(parseCustomerJson(tempJSON.getJSONObject("customer")));
		} catch(Exception e) {
		}
		try {
			card.setIssuingCompany(parseIssuingCompanyInfo(tempJSON.getJSONObject("issuingCompany")));
		} catch(Exception e) {
		}
		try {
			card.setVehicle(parseVehicleInfo(tempJSON.getJSONObject("vehicle")));
		} catch(Exception e) {
		}
		
		return card;
	}
	
	private static Account parseInsuranceCardAccountInfo(JSONObject accountJSON) throws JSONException {
		Account tempAccount = new Account();
		
		try {
			tempAccount.setAgreementNumber(accountJSON.getString("agreementNumber"));
		} catch(Exception e) {
		}
		try {
			tempAccount.setDisplayAgreementNumber(accountJSON.getString("displayAgreementNumber"));
		} catch(Exception e) {
		}
		try {
			tempAccount.setAgreementLabel(accountJSON.getString("agreementLabel"));
		} catch(Exception e) {
		}
		try {
			tempAccount.setEffectiveDate(accountJSON.getString("effectiveDate"));
		} catch(Exception e) {
		}
		try {
			tempAccount.setExpirationDate(accountJSON.getString("expirationDate"));
		} catch(Exception e) {
		}
		return tempAccount;
		
	}
	
	private static IssuingCompany parseIssuingCompanyInfo(JSONObject issuingCompanyJSON) throws JSONException {
		IssuingCompany issuingComany = new IssuingCompany();
		
		try {
			issuingComany.setAddress(parseAddress(issuingCompanyJSON.getJSONObject("contactPointAddress")));
		} catch(Exception e) {
		}
		
		try {
			issuingComany.setName(issuingCompanyJSON.getString("name"));
		} catch(Exception e) {
		}
		
		try {
			issuingComany.setNumber(issuingCompanyJSON.getInt("number"));
		} catch(Exception e) {
		}
		
		return issuingComany;
	}
		
	/**
	 * Returns null when the input is not an array or fails to parse; elements are returned as
	 * their string form.
	 */
	public static String[] getJSONStringsFromJSONArray(String jsonString) {
		String[] jsonStrings = null;
		if(JSONHelper.isArray(jsonString)) {
			JSONArray arrayJSON;
			try {
				arrayJSON = new JSONArray(jsonString);
				jsonStrings = new String[arrayJSON.length()];
				for(int i=0;i<jsonStrings.length;i++) {
					jsonStrings[i] = arrayJSON.getString(i).toString();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonStrings;
	}
	
	/**
	 * Parses a JSONError Object so that the calling class can do the appropriate thing with it.
	 * 
	 * @param errorJSONString
	 * 		The JSON String to parse.
	 * @return
	 * 		The JSONError object.
	 * @throws JSONException 
	 */
	public static JSONError parseErrorJSON(String errorJSONString) throws JSONException {
		JSONError error = new JSONError();
		
		JSONObject errorResultsObject = new JSONObject(errorJSONString).getJSONObject("error");
		error.setMessage(errorResultsObject.getString("message"));
		error.setErrorCode(errorResultsObject.getString("statusCode"));
		
		return error;
	}
	
	/**
	 * Checks to see if the passed in JSONString is an Error String or not.
	 * 
	 * @param jsonString
	 * 		The jsonString to check.
	 * @return
	 * 		True means that the JSONString is an error, false means its not.
	 * @throws JSONException
	 */
	public static boolean isErrorJSON(String jsonString) throws JSONException {
		boolean isError = false;
		// Any occurrence of the text "error" counts, including inside ordinary field values, and
		// null input is not an error.
		if(jsonString != null && jsonString.trim().indexOf("error") != -1){
			isError = true;
		}

		return isError;
	}
	
	/**
	 * Checks to see if the passed in JSON String represents an array, since the
	 * same underlying object type may come either in an array or as a single object.
	 * 
	 * @param jsonString
	 * 		The JSON String to check.
	 * @return
	 * 		True if the JSON String represents an array of objects, else false.
	 */
	private static boolean isArray(String jsonString) {
		// Throws on null input, since callers pass values already known to exist.
		return jsonString.trim().startsWith("[");
	}
	
	/**
	 * Checks to see if the passed in JSON String is a single element JSON object.
	 * @param jsonString
	 * 		The JSON String to check.
	 * @return
	 * 		True if the string is JSON single element string.
	 */
	private static boolean isJSONObject(String jsonString) {
		return jsonString.trim().startsWith("{");
	}
	
	/**
	 * Test Method
	 */
	public static Customer testCustomer(){
		Customer customer = null;
		String customerJsonString = "{\"customer\":{\"id\":\"4yMRhAm31w3TQfyVVtKudHN67EVMZnPNz1a3BSEU6ZqPNHfUqL%2FiWQ%3D%3D\",\"firstName\":\"JOHN\",\"lastName\":\"SAMPLE\",\"fullName\":\"JOHN SAMPLE\",\"contactPointAddress\":{\"alphaState\":\"OR\",\"city\":\"SALEM\",\"line1\":\"100 EXAMPLE CT S\",\"line2\":\"\",\"line3\":\"\",\"line4\":\"\",\"zip\":97302,\"zipCodePlus\":1234},\"contactPointElectronic\":{\"type\":\"Identifier Email\",\"contactString\":\"jsample@mail.example\",\"kind\":\"email\"},\"contactPointPhone\":[{\"areaCode\":555,\"body\":5550100,\"contactString\":\"555 5550100\",\"type\":\"Contact Phone\"},{\"areaCode\":555,\"body\":5550100,\"contactString\":\"555-5550100\",\"type\":\"Home Telephone\"},{\"areaCode\":555,\"body\":5550101,\"contactString\":\"555-5550101\",\"type\":\"Business Telephone\"}]}}";
		try {
			customer = parseCustomerInfo(customerJsonString);
		} catch (JSONException e) {
			Log.d(LOG_TAG,"Exception " + e.getMessage());
		}
		
			Log.d(LOG_TAG,"Customer is : " + customer);
		return customer;
	}
	
	/**
	 * Test Method
	 */
	public static List<Vehicle> testVehicles(){
		List<Vehicle> vehicles = new ArrayList<Vehicle>();
		String vehiclesJsonString = "[{\"vehicle\":{\"relatedAccountNumber\":\"PPNM0018593227\",\"uri\":\"\\/vehicle\\/1G1LT5110JY575378\",\"vehicleType\":{\"make\":\"CHEV\",\"model\":\"CORSICA\",\"year\":1988},\"vin\":\"1G1LT5110JY575378\"}},{\"vehicle\":{\"relatedAccountNumber\":\"PPNM0018593227\",\"uri\":\"\\/vehicle\\/JS2GB41S115202825\",\"vehicleType\":{\"make\":\"SUZU\",\"model\":\"ESTMGL\\/GLX\",\"year\":2001},\"vin\":\"JS2GB41S115202825\"}},{\"vehicle\":{\"relatedAccountNumber\":\"PPNM0018593227\",\"uri\":\"\\/vehicle\\/4F4YR12D57PM01972\",\"vehicleType\":{\"make\":\"MAZD\",\"model\":\"B2300 BASE\",\"year\":2007},\"vin\":\"4F4YR12D57PM01972\"}}]";
		try {
			vehicles = parseVehiclesInfo(vehiclesJsonString);
		} catch (JSONException e) {
			Log.d(LOG_TAG,"Exception " + e.getMessage());
		}
		
			Log.d(LOG_TAG,"Vehicles are : " + vehicles);
		return vehicles;
	}
	
	/**
	 * Test Method
	 */
	public static List<Agent> testAgents(){
		List<Agent> agents = new ArrayList<Agent>();
		String agentJsonString = "[{\"agent\":{\"fullName\":\"Alex Sample\",\"firstName\":\"Alex\",\"middleName\":\"\",\"lastName\":\"Sample\",\"title\":\"Insurance Agent\",\"agency\":{\"fullName\":\"EXAMPLE\\/ASSOCIATES INC\",\"contactPointAddress\":{\"alphaState\":\"FL\",\"city\":\"Gainesville\",\"line1\":\"100 Main St\",\"line2\":\"Suite A\",\"zip\":32607,\"zipCodePlus\":\"\"},\"contactPointElectronic\":[{\"type\":\"Identifier Email\",\"contactString\":\"Example_Agency@agent.example\",\"kind\":\"email\"},{\"type\":\"Identifier Website\",\"contactString\":\"example-agency\",\"kind\":\"website\"}],\"contactPointPhone\":[{\"contactString\":\"(555) 555-0100\",\"type\":\"Office\"},{\"contactString\":\"(555) 555-0101\",\"type\":\"Fax\"}]}}},{\"agent\":{\"fullName\":\"Jordan Doe\",\"firstName\":\"Jordan\",\"middleName\":\"\",\"lastName\":\"Doe\",\"title\":\"Insurance Agent\",\"agency\":{\"fullName\":\"JORDAN Q DOE\",\"contactPointAddress\":{\"alphaState\":\"TX\",\"city\":\"Flower Mound\",\"line1\":\"200 Oak Ave Ste 4\",\"line2\":\"\",\"zip\":75022,\"zipCodePlus\":\"0000\"},\"contactPointElectronic\":[{\"type\":\"Identifier Email\",\"contactString\":\"Jordan_Doe_Agency@agent.example\",\"kind\":\"email\"},{\"type\":\"Identifier Website\",\"contactString\":\"jordan-doe\",\"kind\":\"website\"}],\"contactPointPhone\":[{\"contactString\":\"(555) 555-0102\",\"type\":\"Office\"},{\"contactString\":\"(555) 555-0103\",\"type\":\"Fax\"}]}}}]";
		try {
			agents = parseAgentInfo(agentJsonString);
		} catch (Exception e) {
			Log.d(LOG_TAG,"Exception " + e.getMessage());
		}
		return agents;
	}
	
	/**
	 * Utility method for use with JSONObjects
	 * that come down as the string "null" rather
	 * than an empty value.
	 * 
	 * @param jsonString
	 * 		The JSONString to check for Null
	 * @return
	 * 		The passed in String, or null.
	 */
	private static String nullSafeJSONResult(String jsonString){
		// Matches "null" in any letter case, so a real value spelt that way is also dropped.
		return jsonString == null || jsonString.equalsIgnoreCase("null") ? null : jsonString;
	}
}
