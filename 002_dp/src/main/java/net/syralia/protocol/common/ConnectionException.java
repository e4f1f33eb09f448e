package net.syralia.protocol.common;

/**
 * Thrown when a device connection cannot be made.
 */
public class ConnectionException extends Exception {

	/**
	 * The message gives the reason the connection failed.
	 */
	public ConnectionException(String message) {
		super(message);
	}
}
