package com.zaldarix.mobile.android.nwmobile.httpclient.multipart;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * A named part of a multipart/form-data request.
 */
public abstract class Part {
	private final String name;

	protected Part(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Package-private, so only classes in this package can supply a body.
	 */
	abstract ContentBody getBody();
}
