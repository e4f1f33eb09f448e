package net.syralia.protocol.common;

/**
 * Told about the outcome of a connection opened through a ConnectionMechanism.
 */
public interface ConnectionStateListener {

	/**
	 * Called with the ID of the device the connection was made for.
	 */
	public void connectionComplete(DeviceIdentifier deviceID);

	public void connectionFailed(DeviceIdentifier deviceID);
}
