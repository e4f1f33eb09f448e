/*
 * Checked exception that carries only a caller-supplied message, no cause.
 */
package net.syralia.rm.facade;

public class RestrictedException extends Exception {
	
	public RestrictedException(String message) {
		super(message);
	}

}
