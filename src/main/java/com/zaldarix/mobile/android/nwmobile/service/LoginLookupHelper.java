package com.zaldarix.mobile.android.nwmobile.service;

import android.content.Intent;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.httpclient.NWHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runnable that performs the login request and broadcasts the result.
 */
public class LoginLookupHelper implements Runnable {

	/**
	 * Service Request.
	 */
	private LoginServiceRequest request = null;

	/**
	 * @param request the login request to execute
	 */
	public LoginLookupHelper(LoginServiceRequest request) {
		this.request = request;
	}

	/**
	 * Execute URL for Login Lookup based on userId, password and send a HTTP
	 * POST.
	 */
	public void run() {
		Intent localIntent = new Intent(
				NationwideService.LOGIN_COMPLETE_EVENT);
		localIntent.putExtra("RequestUUID",
				request.getRequestUUID());
		// The result comes back on its own LoginCompleteEvent action, apart from the shared lookup
		// event.
		localIntent.putExtra(NationwideService.REQUEST_ERROR, false);
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// The credentials go as form parameters in the POST body, never in the URL.
			parameters.add(new BasicNameValuePair("username",
					request.getUserName()));
			parameters.add(new BasicNameValuePair("password",
					request.getPassword()));

			String urlLogin = request.getNationwideProperties().getProperty(
					"IAM_API_BASE")
					+ "/login.x";
			String jsonResponse = NWHttpRequest.performHttpPost(
					request.getContext(), urlLogin, parameters);
			Log.d("LoginLookupHelper", "Login response received");
			// The tag is set only after the post returns, so a failed login broadcast carries no
			// tag.
			localIntent.putExtra("RequestTag", NationwideService.REQUEST_LOGIN_TASK);
			localIntent.putExtra("JSONResult", jsonResponse);
		} catch (Exception e) {
			// This logs under the AccountLookupHelper tag, so login failures show up under that
			// name.
			Log.e("AccountLookupHelper", "" + e.getMessage());
			localIntent.putExtra(NationwideService.REQUEST_ERROR, true);
		}
		// Limiting the broadcast to this app keeps the login response inside it.
		localIntent.setPackage(request.getContext().getPackageName());
		request.getContext().sendBroadcast(localIntent);
		Log.d("LoginLookupHelper", "sending broadcast message back for login lookup");
	}

}
