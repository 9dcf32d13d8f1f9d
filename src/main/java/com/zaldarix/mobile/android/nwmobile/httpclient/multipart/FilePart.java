/*
 * Turns a PartSource into a binary multipart body. The body takes its file name and length from
 * the source and copies the source's stream into the request when the entity is written.
 */
package com.zaldarix.mobile.android.nwmobile.httpclient.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * A file part, sent as application/octet-stream under the source's file name.
 */
public class FilePart extends Part {
	private final PartSource source;

	public FilePart(String name, PartSource source) {
		super(name);
		this.source = source;
	}

	@Override
	ContentBody getBody() {
		// DEFAULT_BINARY sets the part's content type to application/octet-stream.
		return new AbstractContentBody(ContentType.DEFAULT_BINARY) {
			@Override
			public String getFilename() {
				return source.getFileName();
			}

			@Override
			public String getTransferEncoding() {
				return MIME.ENC_BINARY;
			}

			@Override
			public long getContentLength() {
				// The declared length must match the bytes that writeTo copies, or the multipart
				// framing will be wrong.
				return source.getLength();
			}

			@Override
			public void writeTo(OutputStream out) throws IOException {
				// A new stream is opened on every write, so one entity can be written again, for
				// example on a retry.
				InputStream in = source.createInputStream();
				try {
					byte[] buffer = new byte[4096];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					// Runs on both normal end and error, so the source stream is released even if
					// the output write throws.
					in.close();
				}
			}
		};
	}
}
