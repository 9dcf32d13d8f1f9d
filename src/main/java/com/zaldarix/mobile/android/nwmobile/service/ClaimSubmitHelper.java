package com.zaldarix.mobile.android.nwmobile.service;

import android.content.Intent;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.dbhelper.Claim;
import com.zaldarix.mobile.android.nwmobile.httpclient.NWHttpRequest;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Runnable that submits a claim and broadcasts the result.
 */
public class ClaimSubmitHelper implements Runnable {
	/**
	 * Service Request.
	 */
	private ClaimSubmitServiceRequest request;

	/**
	 * @param request the claim submit request to execute
	 */
	public ClaimSubmitHelper(ClaimSubmitServiceRequest request) {
		this.request = request;
	}

	/**
	 * Send the notice of loss data and claim photos as a multi part HTTP POST
	 * request.
	 */
	public void run() {
		Intent localIntent = new Intent(NationwideService.CLAIM_SUBMIT_REQUEST_COMPLETE_EVENT);
		// The tag is fixed for claim submission, unlike the lookups, which copy the tag from the
		// request.
		localIntent.putExtra("RequestTag", NationwideService.REQUEST_CLAIM_SUBMISSION_TASK);
		localIntent.putExtra("RequestEvent", NationwideService.CLAIM_SUBMIT_REQUEST_COMPLETE_EVENT);
		localIntent.putExtra(NationwideService.REQUEST_ERROR, false);
		// The claim id rides along so the receiver can tell which stored claim this result belongs
		// to.
		localIntent.putExtra("ClaimId", request.getClaimId());

		try {
			String url = request.getNationwideProperties().getProperty("CLAIM_API_BASE")
					+ "/mobile/noticeOfLoss";

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			Log.d("ClaimSubmitHelper", "ClaimSubmitHelper run method is executed.");
			Log.d("ClaimSubmitHelper", "Data being send is : " + request.toString());

			/* Create JSON object from Notice of loss data */
			JSONObject nolServiceRequest = JSONHelper.createClaimJSON(request);

			Log.d("ClaimSubmitHelper", "Data being send is : " + request.toString());
			Log.d("ClaimSubmitHelper", "JSON Data being send is : " + nolServiceRequest.toString());

			/* Add Notice Of Loss Service Request */
			parameters.add(new BasicNameValuePair("nol",
					nolServiceRequest.toString()));

			/* Add Claim photos */
			Map<String, byte[]> photos = new HashMap<String, byte[]>();
			String photoType = null;

			/* Name each photo photo1.jpg, photo2.jpg, ... */
			int count = 1;
			// Names follow list order, so three photos become photo1.jpg, photo2.jpg and
			// photo3.jpg; each key is unique and none overwrites another.
			for (ClaimSubmitServiceRequest.Photo photo : request.getPhotos()) {
				photoType = "photo" + count++;
				photos.put(photoType + ".jpg", photo.getPhoto());
			}

			String jsonResponse = NWHttpRequest.performHttpMultiPartMessagePost(request.getContext(), url, parameters,
					photos);

			// An error body from the server still counts as a completed request: RequestError
			// stays false and only ClaimStatus becomes failed.
			if (JSONHelper.isErrorJSON(jsonResponse)) {
				localIntent.putExtra("ClaimStatus", Claim.CLAIM_STATUS_FAILED);
			} else {
				localIntent.putExtra("ClaimStatus", Claim.CLAIM_STATUS_SUBMITTED);
			}

			Log.d("ClaimSubmitHelper", "Claim Submission response: " + jsonResponse);

			localIntent.putExtra("JSONResult", jsonResponse);

		} catch (Exception e) {
			// Any exception, including a null photos list, ends here; then neither ClaimStatus nor
			// JSONResult is set.
			localIntent.putExtra(NationwideService.REQUEST_ERROR, true);
			e.printStackTrace();
		}

		// The broadcast is sent whether the post succeeded or not.
		localIntent.setPackage(request.getContext().getPackageName());
		request.getContext().sendBroadcast(localIntent);
	}
}
