package net.syralia.util.security;

/**
 * A source of device key encryption keys.
 */
public interface IDevKEK {

	/**
	 * Returns the key encryption key of the device.
	 */
	EncrKey createKEK(String deviceID);
}
