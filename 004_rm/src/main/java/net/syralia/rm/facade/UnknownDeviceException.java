/*
 * Checked exception that carries only a caller-supplied message, no cause.
 */
package net.syralia.rm.facade;

public class UnknownDeviceException extends Exception {
	
	public UnknownDeviceException(String message) {
		super(message);
	}

}
