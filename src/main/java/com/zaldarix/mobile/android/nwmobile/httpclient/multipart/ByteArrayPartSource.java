/*
 * Serves an in-memory byte array as a named part source that can be read more than once.
 */
package com.zaldarix.mobile.android.nwmobile.httpclient.multipart;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A PartSource that reads from a byte array.
 */
public class ByteArrayPartSource implements PartSource {
	private final String fileName;
	private final byte[] bytes;

	public ByteArrayPartSource(String fileName, byte[] bytes) {
		this.fileName = fileName;
		this.bytes = bytes;
	}

	public long getLength() {
		// Reports the full array length, which FilePart passes on as the part's content length.
		return bytes.length;
	}

	public String getFileName() {
		return fileName;
	}

	public InputStream createInputStream() {
		// Returns a fresh stream on each call, so every write of the body starts again from the
		// first byte.
		return new ByteArrayInputStream(bytes);
	}
}
