/*
 * Checked message-only exception; getService throws it when a service is missing.
 */
package net.syralia.rm.facade;

public class UnknownServiceException extends Exception {
	
	public UnknownServiceException(String message) {
		super(message);
	}

}
