package net.syralia.appproto;

/**
 * Thrown by a handler when its request is missing or has bad parameters.
 */
public class BadParameterException extends Exception {

	/**
	 * The message becomes the error text of the 400 reply.
	 */
	public BadParameterException(String message) {
		super(message);
	}
}
