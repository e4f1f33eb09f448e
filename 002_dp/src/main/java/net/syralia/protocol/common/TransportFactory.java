package net.syralia.protocol.common;

/**
 * Creates the transports of one kind (for example "MT" or "MDH") for a protocol plug-in.
 */
public interface TransportFactory {

	/**
	 * Returns what controls the listening of this transport for device
	 * connections, or null if the transport does not listen.
	 */
	public Object getListeningControl();

	/** Starts carrying the device connections of the plug-in. */
	public void start(ProtocolPlugin plugin);

	/** Stops accepting new device connections. */
	public void stop();
}
