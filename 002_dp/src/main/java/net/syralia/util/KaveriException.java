package net.syralia.util;

/**
 * A checked application exception with a message and an optional cause.
 */
public class KaveriException extends Exception {

	public KaveriException(String message) {
		super(message);
	}

	/**
	 * The message is followed by the cause's description.
	 */
	public KaveriException(Exception cause, String message) {
		// No separator is added; end the message with one, e.g. ": ".
		super(message + cause, cause);
	}
}
