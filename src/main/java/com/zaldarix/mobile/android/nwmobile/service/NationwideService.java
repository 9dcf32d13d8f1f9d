/*
 * Bound service that hands each kind of backend request to its own helper Runnable on a new
 * thread. A client in the same process binds, gets the service object from LocalBinder and calls a
 * perform method. Each such method stores the application context on the request, wraps it in the
 * matching helper and starts a thread, returning at once. Results reach the client only as
 * broadcasts, whose actions, task tags and error-flag key are the constants declared here. Nothing
 * is queued or pooled, so calls made together run concurrently with no limit or cancellation.
 */
package com.zaldarix.mobile.android.nwmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Bound service that runs the asynchronous backend service requests on worker threads.
 */
public class NationwideService extends Service {

    // Task to tell the service to handle the Profile Request
    public static final int REQUEST_PROFILE_TASK = 0;
    /**
     * Task tags travel in the RequestTag extra so receivers can tell responses apart; every tag
     * value here is distinct, so a new one must not reuse any of them.
     */
    public static final int REQUEST_NWMAP_FIND_AGENT_BY_LOCATION_TASK = 2;
    public static final int REQUEST_NWMAP_FIND_AGENT_BY_ADDRESS_TASK = 3;
    public static final int REQUEST_NWMAP_FIND_AGENT_BY_NAME_TASK = 4;
    public static final int REQUEST_NWMAP_FIND_BRRS_BY_LOCATION_TASK = 5;
    public static final int REQUEST_NWMAP_FIND_BRRS_BY_ADDRESS_TASK = 6;
    public static final int REQUEST_INSURANCE_ACCOUNTS_TASK = 10;
    public static final int REQUEST_INVESTMENT_ACCOUNTS_TASK = 11;
    public static final String LOOKUP_REQUEST_COMPLETE_EVENT = "com.zaldarix.mobile.android.nwmobile.service.AgentRequestCompleteEvent";
    public static final int REQUEST_MY_LOCATION_TASK = 50;
    public static final int REQUEST_MY_INFO_TASK = 40;
    public static final int REQUEST_MY_AGENT_INFO_TASK = 30;
    public static final int REQUEST_INSURANCE_CARD_TASK = 20;
    public static final int REQUEST_LOGIN_TASK = 100;
    public static final int REQUEST_CUSTOMER_INFO_TASK = 41;
    public static final int REQUEST_VEHICLES_INFO_TASK = 42;
    /**
     * Key of the boolean extra that helpers first set to false and switch to true on failure.
     */
    public static final String REQUEST_ERROR = "RequestError";
    public static final String REQUEST_COMPLETE_EVENT = "com.zaldarix.mobile.android.nwmobile.service.RequestCompleteEvent";
    /**
     * Action of the broadcast sent when a reverse-geocode location lookup finishes, separate from
     * the general completion action.
     */
    public static final String REQUEST_LOCATION_COMPLETE_EVENT = "com.zaldarix.mobile.android.nwmobile.service.RequestLocationCompleteEvent";
    public static final String CLAIM_SUBMIT_REQUEST_COMPLETE_EVENT = "com.zaldarix.mobile.android.nwmobile.service.ClaimSubmitRequestCompleteEvent";
    public static final int CLAIM_SUBMIT_REQUEST_TASK = 43;
    public static final String LOGIN_COMPLETE_EVENT = "com.zaldarix.mobile.android.nwmobile.service.LoginCompleteEvent";
    public static final int REQUEST_CLAIM_SUBMISSION_TASK = 60;

    /**
     * One binder per service instance, returned to every client that binds.
     */
    private final LocalBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * getService returns the outer service itself, and the binder exposes no other method, so it
     * only serves clients in the same process.
     */
    public class LocalBinder extends Binder {
        public NationwideService getService() {
            return NationwideService.this;
        }
    }

    public void performLoginServiceRequest(LoginServiceRequest loginRequest) {
        Log.d("NationwideService", "Request = " + loginRequest);
        // A helper such as MyLocationLookupHelper uses this context for resources and to send its
        // broadcast; it must be set before the thread starts, since the helper reads it in run.
        loginRequest.setContext(getApplicationContext());
        LoginLookupHelper lookup = new LoginLookupHelper(loginRequest);
        // The thread is not kept, joined or named, and the method returns before the request runs.
        new Thread(lookup).start();
    }

    public void performMappingServiceRequest(MappingServiceRequest mappingRequest) {
        Log.d("NationwideService", "Request = " + mappingRequest);
        mappingRequest.setContext(getApplicationContext());
        MappingLookupHelper lookup = new MappingLookupHelper(mappingRequest);
        new Thread(lookup).start();
    }

    public void performMyLocationLookupServiceRequest(MyLocationServiceRequest myLocationServiceRequest) {
        Log.d("NationwideService", "Request = " + myLocationServiceRequest);
        myLocationServiceRequest.setContext(getApplicationContext());
        MyLocationLookupHelper lookup = new MyLocationLookupHelper(myLocationServiceRequest);
        new Thread(lookup).start();
    }

    /**
     * Unlike the three methods above, the remaining perform methods write no debug log.
     */
    public void performInsuranceCardServiceRequest(InsuranceCardServiceRequest insuranceCardServiceRequest) {
        insuranceCardServiceRequest.setContext(getApplicationContext());
        InsuranceCardLookupHelper lookup = new InsuranceCardLookupHelper(insuranceCardServiceRequest);
        new Thread(lookup).start();
    }

    public void performMyAgentInfoServiceRequest(MyAgentInfoServiceRequest myAgentServiceRequest) {
        myAgentServiceRequest.setContext(getApplicationContext());
        MyAgentInfoLookupHelper lookup = new MyAgentInfoLookupHelper(myAgentServiceRequest);
        new Thread(lookup).start();
    }

    public void performAccountServiceRequest(AccountServiceRequest insuranceAccountRequest) {
        insuranceAccountRequest.setContext(getApplicationContext());
        AccountLookupHelper lookup = new AccountLookupHelper(insuranceAccountRequest);
        new Thread(lookup).start();
    }

    public void performMyInfoServiceRequest(MyInfoServiceRequest serviceRequest) {
        serviceRequest.setContext(getApplicationContext());
        MyInfoLookupHelper lookup = new MyInfoLookupHelper(serviceRequest);
        new Thread(lookup).start();
    }

    public void performCustomerInfoServiceRequest(CustomerInfoServiceRequest serviceRequest) {
        serviceRequest.setContext(getApplicationContext());
        CustomerInfoLookupHelper lookup = new CustomerInfoLookupHelper(serviceRequest);
        new Thread(lookup).start();
    }

    public void performVehiclesServiceRequest(VehiclesServiceRequest serviceRequest) {
        serviceRequest.setContext(getApplicationContext());
        VehiclesLookupHelper lookup = new VehiclesLookupHelper(serviceRequest);
        new Thread(lookup).start();
    }

    public void performClaimSubmissionServiceRequest(ClaimSubmitServiceRequest serviceRequest) {
        serviceRequest.setContext(getApplicationContext());
        ClaimSubmitHelper lookup = new ClaimSubmitHelper(serviceRequest);
        new Thread(lookup).start();
    }

}
