/*
 * Runs one map search off the main thread and reports the outcome as a broadcast to this app. The
 * constructor creates the completion intent. run() then picks a URL path and query parameters from
 * the request tag. For location and address searches it geocodes either a device location into an
 * address or a typed address into coordinates, then fills the Request* extras. It performs a GET
 * against LOCATOR_API_BASE unless the location step failed, and broadcasts in every case that
 * reaches the end of run(). compileAddressParams appends the non-blank address fields to the
 * parameter list for the address-based searches. Because the intent is a field, a second run() on
 * the same instance would start from the extras left by the first.
 */
package com.zaldarix.mobile.android.nwmobile.service;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.httpclient.NWHttpRequest;
import com.zaldarix.mobile.android.nwmobile.model.Agent;
import com.zaldarix.mobile.android.nwmobile.model.NWAddress;
import com.zaldarix.mobile.android.nwmobile.utils.StateHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class MappingLookupHelper implements Runnable {

    /**
     * Not read anywhere in this class; the switch below matches on NationwideService's map tasks.
     */
    public static final int BLUE_RIBBON_REPAIR_REQUEST = 1;

    /**
     * Supplies the request tag, properties, context and the inputs for the chosen search: a
     * location, an address or an agent.
     */
    private MappingServiceRequest request = null;
    private Intent intent = null;

    public MappingLookupHelper(MappingServiceRequest request) {
        this.request = request;
        // The intent is created once here and filled by run(). Receivers match on this action and
        // tell requests apart by the RequestUUID extra.
        this.intent = new Intent(NationwideService.REQUEST_COMPLETE_EVENT);
        Log.d("MappingLookupHelper", "Request = " + request);
    }

    @Override
    public void run() {
        // The UUID lets the receiver pair this broadcast with the request it sent.
        intent.putExtra("RequestUUID", request.getRequestUUID());
        // Starts as no error. Only failing branches and a failing GET switch it to true.
        intent.putExtra(NationwideService.REQUEST_ERROR, false);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String url;
        // Stays empty for the search by name and for tags that match no case, so the Request*
        // extras after the switch carry nulls for them.
        NWAddress lookupAddress = new NWAddress();

        /*
         * Determine which request was sent and format the url to go along with the request
         */
        int searchType = request.getRequestTag();
        // Each case appends its path to this base, so the base must not end with a slash that
        // would double up.
        url = request.getNationwideProperties().getProperty("LOCATOR_API_BASE");

        // Set only by the two location-based cases when they cannot build parameters. It skips the
        // GET, but the broadcast still goes out.
        Boolean dontProcess = Boolean.FALSE;
        params.add(new BasicNameValuePair("requestSource", "mobile"));
        params.add(new BasicNameValuePair("returnFormat", "json"));
        // Tags other than the five map tasks fall through with no path added, so the GET goes to
        // LOCATOR_API_BASE with only the two shared parameters.
        switch (searchType) {
            case NationwideService.REQUEST_NWMAP_FIND_AGENT_BY_LOCATION_TASK:

                url = url + "/mobile-app/findAgent.x";
                Location location = request.getLocation();

                params.add(new BasicNameValuePair("searchType", "byAddress"));
                params.add(new BasicNameValuePair("agentType", "insurance"));

                try {
                    /**
                     * Get address from geocoder
                     * if address is null try 2 more times
                     * */
                    List<Address> addresses = null;
                    Geocoder gc = new Geocoder(request.getContext(), Locale.getDefault());
                    // Tries up to three times and stops at the first non-empty result. If
                    // getFromLocation throws, the loop ends and the catch below marks the request
                    // as failed.
                    for (int i = 0; i < 3; i++) {
                        Log.d("MappingLookupHelper", "Attempt: " + i);
                        addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            break;
                        }
                    }

                    /*
                     * Set the address object from the location data to be sent to the server.
                     * */
                    if (null != addresses && addresses.size() > 0) {
                        Address googleLocatedAddress = addresses.get(0);
                        StringBuilder addressLine1Builder = new StringBuilder();
                        // The feature name is followed by a space only when present; a null
                        // thoroughfare is left out.
                        addressLine1Builder.append(null != googleLocatedAddress.getFeatureName() ? googleLocatedAddress.getFeatureName() + " " : "");
                        addressLine1Builder.append(null != googleLocatedAddress.getThoroughfare() ? googleLocatedAddress.getThoroughfare() : "");
                        lookupAddress.setAddressLine1(addressLine1Builder.toString());
                        lookupAddress.setCity(googleLocatedAddress.getLocality());
                        // The geocoder's admin area is passed through StateHelper before it is
                        // stored as the state.
                        lookupAddress.setState(StateHelper.getStateAbbreviation(request.getContext(), googleLocatedAddress.getAdminArea()));
                        lookupAddress.setZipCode(googleLocatedAddress.getPostalCode());
                        // Only this success path adds address parameters, so the server searches
                        // by the geocoded street, city, state and zip rather than by coordinates.
                        params = compileAddressParams(params, lookupAddress);
                        // The device's own coordinates are reported back, not the coordinates of
                        // the geocoded address.
                        intent.putExtra("RequestLatitude", location.getLatitude());
                        intent.putExtra("RequestLongitude", location.getLongitude());
                        Log.d("MappingLookupHelper", "Location (Lat / Long): " + location.getLatitude() + " / " + location.getLongitude());
                        intent.putExtra("RequestCoords", "Successful");
                    } else {
                        // Location lookup failed, so the HTTP request is skipped
                        intent.putExtra(NationwideService.REQUEST_ERROR, true);
                        intent.putExtra("RequestCoords", "Error");
                        dontProcess = Boolean.TRUE;
                    }
                } catch (Exception e) {
                    // This also catches a null location, because getLatitude() is first called
                    // inside the try.
                    intent.putExtra(NationwideService.REQUEST_ERROR, true);
                    intent.putExtra("RequestCoords", "Error");
                    dontProcess = Boolean.TRUE;
                    e.printStackTrace();
                }
                break;
            case NationwideService.REQUEST_NWMAP_FIND_AGENT_BY_ADDRESS_TASK:

                Log.d("MappingLookupHelper", "Executing Agents by Address request");
                url = url + "/mobile-app/findAgent.x";

                params.add(new BasicNameValuePair("searchType", "byAddress"));
                params.add(new BasicNameValuePair("agentType", "insurance"));

                // The address must be non-null. Otherwise the check below throws outside any try,
                // run() ends early and no broadcast is sent.
                lookupAddress = request.getAddress();

                StringBuilder addressRequestBuilder = new StringBuilder();

                if (lookupAddress.getAddressLine1() != null && lookupAddress.getAddressLine1().trim().length() > 0) {
                    addressRequestBuilder.append(lookupAddress.getAddressLine1());
                    addressRequestBuilder.append(",");
                }
                if (lookupAddress.getCity() != null && lookupAddress.getCity().trim().length() > 0) {
                    addressRequestBuilder.append(lookupAddress.getCity());
                    addressRequestBuilder.append(",");
                }
                if (lookupAddress.getState() != null && lookupAddress.getState().trim().length() > 0) {
                    addressRequestBuilder.append(lookupAddress.getState());
                    addressRequestBuilder.append(",");
                }

                // The zip code is appended with no check. For example, "1 Main St", "Columbus",
                // "OH", "43215" give "1 Main St,Columbus,OH,43215".
                addressRequestBuilder.append(lookupAddress.getZipCode());


                // This case uses Locale.US, while the location case uses the device's default
                // locale.
                Geocoder addressrequestGc = new Geocoder(request.getContext(), Locale.US);
                List<Address> addresses = null;
                try {
                    for (int i = 0; i < 3; i++) {
                        Log.d("MappingLookupHelper", "Attempt: " + i);
                        addresses = addressrequestGc.getFromLocationName(addressRequestBuilder.toString(), 1);
                        // An exception from any attempt ends the retries. The finally block then
                        // decides the RequestCoords value from whatever list was last returned.
                        if (addresses.size() > 0) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.d("MappingLookupHelper", "Exception getting address for longitude and latitude : " + e.getMessage());
                } finally {
                    // Geocoding failure here sets neither REQUEST_ERROR nor dontProcess, so the
                    // agent search still runs with the typed address. Only RequestCoords reports
                    // "Error".
                    if (addresses != null && addresses.size() > 0) {
                        Address outputAddress = addresses.get(0);
                        intent.putExtra("RequestLatitude", outputAddress.getLatitude());
                        intent.putExtra("RequestLongitude", outputAddress.getLongitude());
                        intent.putExtra("RequestCoords", "Successful");
                    } else {
                        intent.putExtra("RequestCoords", "Error");
                    }
                }
                // The parameters come from the typed address, not from the geocoded one.
                params = compileAddressParams(params, lookupAddress);
                break;

            case NationwideService.REQUEST_NWMAP_FIND_AGENT_BY_NAME_TASK:

                Log.d("MappingLookupHelper", "Executing Agents by Name request");
                url = url + "/mobile-app/findAgent.x";

                /*
                 * Add parameters to fill the request
                 */
                String stateString = request.getAddress().getState() != null
                        ? request.getAddress().getState().toLowerCase() : null;
                // Both the agent and the address must be non-null, because the line above already
                // reads the address's state. Blank names and a blank state are simply left out of
                // the parameters.
                Agent agent = request.getAgent();
                String firstName = agent.getFirstName();
                String lastName = agent.getLastName();

                params.add(new BasicNameValuePair("searchType", "byName"));
                params.add(new BasicNameValuePair("agentType", "insurance"));

                /**
                 * Add the parameters (NWHttpRequest encodes them)
                 * */
                if ((firstName != null) && (firstName.trim().length() > 0)) {
                    // Names are trimmed before sending; for example, " Ann " is sent as "Ann".
                    params.add(new BasicNameValuePair("firstName", firstName.trim()));
                }
                if ((lastName != null) && (lastName.trim().length() > 0)) {
                    params.add(new BasicNameValuePair("lastName", lastName.trim()));
                }
                if ((stateString != null) && (stateString.trim().length() > 0)) {
                    // The state is sent lowercased and trimmed, so " OH" becomes "oh".
                    params.add(new BasicNameValuePair("state", stateString.trim()));
                }
                break;

            case NationwideService.REQUEST_NWMAP_FIND_BRRS_BY_LOCATION_TASK:
                /**
                 * URL will become https://{{LOCATOR_API_BASE}}/mobile-app/findBlueRibbon.x?<parameters>
                 *
                 * */
                url = url + "/mobile-app/findBlueRibbon.x";

                // A null location throws inside the try below and lands in its catch, which skips
                // the GET.
                Location brrsLocation = request.getLocation();

                // update the URL with the location information instead of the address
                params.add(new BasicNameValuePair("searchType", "byGeo"));

                try {
                    Log.d("MappingLookupHelper", "BRRS By Location Lat: " + Double.toString(brrsLocation
                            .getLatitude()) + "  Long: " + Double.toString(brrsLocation.getLongitude()));
                    // For plain decimals such as -83.0 the encoding leaves the text unchanged,
                    // because digits, '.' and '-' are not escaped.
                    params.add(new BasicNameValuePair("latitude", java.net.URLEncoder
                            .encode(Double.toString(brrsLocation.getLatitude()), "UTF-8")));
                    params.add(new BasicNameValuePair("longitude", java.net.URLEncoder
                            .encode(Double.toString(brrsLocation.getLongitude()), "UTF-8")));

                    // Unlike the other location and address cases, success here adds no
                    // RequestCoords extra.
                    intent.putExtra("RequestLatitude", brrsLocation.getLatitude());
                    intent.putExtra("RequestLongitude", brrsLocation.getLongitude());
                } catch (Exception e) {
                    intent.putExtra(NationwideService.REQUEST_ERROR, true);
                    intent.putExtra("RequestCoords", "Error");
                    dontProcess = Boolean.TRUE;
                    e.printStackTrace();
                }
                break;

            // Blue Ribbon shops by typed address, built the same way as agents by address but against
            // findBlueRibbon.x and without agentType.
            case NationwideService.REQUEST_NWMAP_FIND_BRRS_BY_ADDRESS_TASK:
                /**
                 * URL will become https://{{LOCATOR_API_BASE}}/mobile-app/findBlueRibbon.x?<parameters>
                 *
                 * */
                Log.d("MappingLookupHelper", "Executing Agents by Address request");
                url = url + "/mobile-app/findBlueRibbon.x";

                params.add(new BasicNameValuePair("searchType", "byAddress"));
                // The same non-null address precondition holds as for agents by address.
                lookupAddress = request.getAddress();

                StringBuilder brrsAddressBuilder = new StringBuilder();

                if (lookupAddress.getAddressLine1() != null && lookupAddress.getAddressLine1().trim().length() > 0) {
                    brrsAddressBuilder.append(lookupAddress.getAddressLine1());
                    brrsAddressBuilder.append(",");
                }
                if (lookupAddress.getCity() != null && lookupAddress.getCity().trim().length() > 0) {
                    brrsAddressBuilder.append(lookupAddress.getCity());
                    brrsAddressBuilder.append(",");
                }
                if (lookupAddress.getState() != null && lookupAddress.getState().trim().length() > 0) {
                    brrsAddressBuilder.append(lookupAddress.getState());
                    brrsAddressBuilder.append(",");
                }

                brrsAddressBuilder.append(lookupAddress.getZipCode());


                Geocoder brrsAddressRequestGc = new Geocoder(request.getContext(), Locale.US);

                List<Address> brrsAddresses = null;
                try {
                    for (int i = 0; i < 3; i++) {
                        Log.d("MappingLookupHelper", "Attempt: " + i);
                        brrsAddresses = brrsAddressRequestGc.getFromLocationName(brrsAddressBuilder.toString(), 1);
                        if (brrsAddresses.size() > 0) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.d("MappingLookupHelper", "Exception getting address for longitude and latitude : " + e.getMessage());
                } finally {
                    // As with agents by address, a geocoding failure here does not stop the shop
                    // search.
                    if (brrsAddresses != null && brrsAddresses.size() > 0) {
                        Address brrsOutputAddress = brrsAddresses.get(0);
                        intent.putExtra("RequestLatitude", brrsOutputAddress.getLatitude());
                        intent.putExtra("RequestLongitude", brrsOutputAddress.getLongitude());
                        intent.putExtra("RequestCoords", "Successful");
                    } else {
                        intent.putExtra("RequestCoords", "Error");
                    }
                }
                params = compileAddressParams(params, lookupAddress);
                break;
        }
        // These extras are filled only when the case filled lookupAddress: from the geocoder on
        // location success, from the typed address otherwise. The blue ribbon location search
        // never fills it.
        intent.putExtra("RequestStreet", lookupAddress.getAddressLine1());
        intent.putExtra("RequestCity", lookupAddress.getCity());
        // RequestState is added only when a state exists, lowercased. RequestZipCode is added only
        // when the zip code is non-blank.
        if (lookupAddress.getState() != null) {
            intent.putExtra("RequestState", lookupAddress.getState().toLowerCase());
        }
        if (lookupAddress.getZipCode() != null && lookupAddress.getZipCode().trim().length() > 0) {
            intent.putExtra("RequestZipCode", lookupAddress.getZipCode());
        }
        if (!dontProcess) {
            try {
                // The response body is passed on without checking it for error JSON. The receiver
                // has to inspect it.
                String resultJson = NWHttpRequest.performHttpGet(request.getContext(), url, params);
                Log.d("MappingLookupHelper", "Result JSON String is : " + resultJson);
                intent.putExtra("JSONResult", resultJson);
            } catch (Exception e) {
                Log.d("MappingLookupHelper", "Exception getAgentsInformation = " + e.getMessage());
                // A failed GET flags the error and leaves out JSONResult.
                intent.putExtra(NationwideService.REQUEST_ERROR, true);
            }
        }
        // The tag is added after every branch, so receivers get it on success, on a skipped GET
        // and on a failed GET alike.
        intent.putExtra("RequestTag", searchType);
        Log.d("MappingLookupHelper", "Sending broadcast");
        // Restricting the intent to this package keeps the broadcast inside the app.
        intent.setPackage(request.getContext().getPackageName());
        request.getContext().sendBroadcast(intent);
        Log.d("MappingLookupHelper", "Broadcast Sent");
    }

    /**
     * Adds entries to the list it is given and returns that same list, so the caller's
     * reassignment still refers to the same object.
     */
    private List<NameValuePair> compileAddressParams(List<NameValuePair>
                                                             params, NWAddress nwMobileAddress) {

        // Values are added as typed; NWHttpRequest URL-encodes them.
        String addressLine1 = nwMobileAddress.getAddressLine1();
        if ((addressLine1 != null) && (addressLine1.trim().length() > 0)) {
            params.add(new BasicNameValuePair("street", addressLine1));
        }

        String city = nwMobileAddress.getCity();
        if ((city != null) && (city.trim().length() > 0)) {
            params.add(new BasicNameValuePair("city", city));
        }
        // The state is lowercased before the blank check; for example, "OH" is sent as "oh".
        String stateString = nwMobileAddress.getState() != null ? nwMobileAddress.getState().toLowerCase() : null;
        if ((stateString != null) && (stateString.trim().length() > 0)) {
            params.add(new BasicNameValuePair("state", stateString));
        }
        // The zip code is checked after trimming but sent as typed, including any surrounding
        // spaces.
        if (nwMobileAddress.getZipCode() != null && nwMobileAddress.getZipCode().trim().length() > 0) {
            params.add(new BasicNameValuePair("zipCode", nwMobileAddress.getZipCode()));
        }
        Log.d("MappingLookupHelper", "Compiled Paramters are : " + params.toString());
        return params;
    }
}
