/*
 * Checked exception that carries only a caller-supplied message, no cause.
 */
package net.syralia.rm.facade;

public class UnregisteredDeviceException extends Exception {

	public UnregisteredDeviceException(String message) {
		super(message);
	}

}
