package net.syralia.security;

/**
 * Thrown when a device key is to be made and no master key is installed.
 */
public class MissingMasterKeyException extends Exception {

	/**
	 * Checked, so every caller of genIdKey must deal with a missing master key.
	 */
	public MissingMasterKeyException(String message) {
		super(message);
	}
}
