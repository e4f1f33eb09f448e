package net.syralia.protocol.server;

import net.syralia.protocol.common.DeviceIdentifier;

/**
 * Told by the DeviceConnectionManager when a device connects and when its
 * connection is lost. During lostConnection the connection can still be
 * looked up in the DeviceConnectionManager.
 */
public interface DeviceConnectionListener {

	public void newConnection(DeviceIdentifier id);

	/**
	 * Called before the manager drops the connection, so getDeviceConnection(id) still returns it.
	 */
	public void lostConnection(DeviceIdentifier id);
}
