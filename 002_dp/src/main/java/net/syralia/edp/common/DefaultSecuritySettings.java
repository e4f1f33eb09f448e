package net.syralia.edp.common;

import net.syralia.util.PropertiesManager;

/**
 * The server-wide security settings of device connections, read from the
 * properties devproto.security.authentication, devproto.security.discovery
 * and devproto.security.messagepassing.
 */
public class DefaultSecuritySettings extends SecuritySettings {

	private static DefaultSecuritySettings instance;

	private byte maxEncryptionKeySize;

	/**
	 * The implicit superclass constructor has already set 1, 1 and 0, so a property that is not
	 * set keeps those values.
	 */
	private DefaultSecuritySettings() {
		PropertiesManager pm = PropertiesManager.getInstance();
		authenticationScheme = (byte)pm.getNumericProperty("devproto.security.authentication", authenticationScheme);
		discoveryScheme = (byte)pm.getNumericProperty("devproto.security.discovery", discoveryScheme);
		messagePassingScheme = (byte)pm.getNumericProperty("devproto.security.messagepassing", messagePassingScheme);
		// ID verification follows the authentication scheme, here and in setIdVerification.
		idVerification = authenticationScheme;
	}

	/**
	 * Synchronized so concurrent first calls make only one instance.
	 */
	public static synchronized DefaultSecuritySettings getInstance() {
		if (instance == null) {
			instance = new DefaultSecuritySettings();
		}
		return instance;
	}

	public synchronized void setIdVerification(byte scheme) {
		authenticationScheme = scheme;
		idVerification = scheme;
	}

	public synchronized void setNonMpSchema(byte scheme) {
		discoveryScheme = scheme;
	}

	public synchronized void setMpSchema(byte scheme) {
		messagePassingScheme = scheme;
	}

	/** Sets the largest encryption key size, in bytes, the licence allows. */
	public synchronized void setMaxEncryptionKeySize(byte size) {
		maxEncryptionKeySize = size;
	}
}
