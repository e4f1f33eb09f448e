package net.syralia.dp.connection;

import net.syralia.protocol.common.DeviceIdentifier;

/**
 * Starts an application-initiated connection to one device; implemented by Job and called by
 * the scheduling policies and JobManagerDeviceJob.
 */
public interface AICConnector
{
	/**
	 * Starts the connection; whether it succeeds is not returned.
	 */
	public void connect(DeviceIdentifier id);
}
