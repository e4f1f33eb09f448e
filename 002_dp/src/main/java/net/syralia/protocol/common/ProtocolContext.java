package net.syralia.protocol.common;

import net.syralia.util.security.EncrKey;

/**
 * What a protocol plug-in asks of the server it runs in.
 */
public interface ProtocolContext {

	/** Creates the key encryption key of the device. */
	public EncrKey createKEK(DeviceIdentifier devId);
}
