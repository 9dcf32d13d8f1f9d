/*
 * Fetches the customer's agents from the CAM service in a single GET and reports the result as a
 * broadcast to this app. The URL is CAM_API_BASE plus the customer URI plus "/agents", and no
 * query parameters are sent. REQUEST_ERROR is flagged when the response is error JSON or the call
 * throws.
 */
package com.zaldarix.mobile.android.nwmobile.service;

import android.content.Intent;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.httpclient.NWHttpRequest;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MyAgentInfoLookupHelper implements Runnable {
    private MyAgentInfoServiceRequest request = null;

    public MyAgentInfoLookupHelper(MyAgentInfoServiceRequest priRequest) {
        request = priRequest;
    }

    @Override
    public void run() {
        Intent intent = new Intent(NationwideService.REQUEST_COMPLETE_EVENT);
        intent.putExtra("RequestUUID", request.getRequestUUID());
        intent.putExtra(NationwideService.REQUEST_ERROR, false);
        // The tag and UUID are added before the try, so a failed call still carries them.
        intent.putExtra("RequestTag", request.getRequestTag());

        try {

            String urlBase = request.getNationwideProperties().getProperty("CAM_API_BASE");

            String client = request.getCustomerUri();

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The parts are joined with no separator, so either the base or the customer URI must
            // supply the slash between them.
            String url = urlBase + client + "/agents";

            String result = NWHttpRequest.performHttpGet(request.getContext(), url, params);

            if (JSONHelper.isErrorJSON(result)) {
                intent.putExtra(NationwideService.REQUEST_ERROR, true);
            }
            // The body is attached even when it is error JSON, so the receiver can read the
            // server's error. It is missing only when an exception occurs.
            intent.putExtra("JSONResult", result);

        } catch (Exception e) {
            // The message is null for some exceptions, so it is logged as text.
            Log.e("MyAgentLookupHelper", "" + e.getMessage());
            intent.putExtra(NationwideService.REQUEST_ERROR, true);
        }

        // send broadcast message back
        intent.setPackage(request.getContext().getPackageName());
        request.getContext().sendBroadcast(intent);
    }
}
