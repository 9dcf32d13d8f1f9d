/*
 * Wraps an httpmime multipart entity built from Part objects, so callers get a ready HttpEntity.
 */
package com.zaldarix.mobile.android.nwmobile.httpclient.multipart;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A multipart/form-data entity built from parts, with its own boundary and Content-Type.
 */
public class MultipartEntity extends HttpEntityWrapper {

	public MultipartEntity(Part[] parts) {
		// The entity is built in a static helper because the superclass constructor must run first
		// and needs the finished entity.
		super(build(parts));
	}

	private static HttpEntity build(Part[] parts) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Parts are added in array order, which is the order they appear in the request body.
		for (Part part : parts) {
			builder.addPart(part.getName(), part.getBody());
		}
		return builder.build();
	}
}
