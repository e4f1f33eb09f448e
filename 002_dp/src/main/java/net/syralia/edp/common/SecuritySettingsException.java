package net.syralia.edp.common;

/**
 * Thrown when requested security settings cannot be used.
 */
public class SecuritySettingsException extends Exception {

	/**
	 * The message is the only detail kept; there is no cause.
	 */
	public SecuritySettingsException(String message) {
		super(message);
	}
}
