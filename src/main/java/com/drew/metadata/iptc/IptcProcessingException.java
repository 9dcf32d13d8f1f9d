package com.drew.metadata.iptc;

import com.drew.metadata.MetadataException;

/**
 * Thrown when unable to process IPTC data
 */
public class IptcProcessingException extends MetadataException {

	/**
	 * @param message the detail message for this exception
	 */
	public IptcProcessingException(String message) {
		super(message);
	}
	
	/**
	 * @param message the detail message for this exception
	 * @param cause the cause that is being wrapped into an exception
	 */
	public IptcProcessingException(String message, Throwable cause) {
		// Keeps the underlying failure as the cause, so its stack trace stays attached to this
		// exception.
		super(message, cause);
	}
	
}
