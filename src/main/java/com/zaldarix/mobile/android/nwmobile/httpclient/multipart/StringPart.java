/*
 * Holds a named text value, sent as a UTF-8 text/plain form part.
 */
package com.zaldarix.mobile.android.nwmobile.httpclient.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * A text part, sent as UTF-8 text/plain.
 */
public class StringPart extends Part {
	private final String value;

	public StringPart(String name, String value) {
		super(name);
		this.value = value;
	}

	@Override
	ContentBody getBody() {
		// A new StringBody is made on each call; the charset is given explicitly, so non-ASCII
		// text is encoded as UTF-8.
		return new StringBody(value, ContentType.create("text/plain", "UTF-8"));
	}
}
