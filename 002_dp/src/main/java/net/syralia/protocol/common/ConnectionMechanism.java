package net.syralia.protocol.common;

import java.io.IOException;

/**
 * The way a protocol plug-in opens a connection to a device on the server's
 * initiative (application-initiated connections).
 */
public interface ConnectionMechanism {

	/** Sets the listener told when a connection attempt completes or fails. */
	public void setConnectionStateListener(ConnectionStateListener listener);

	/**
	 * Opens a connection to the device described by the properties.
	 *
	 * @throws IOException if the device cannot be reached.
	 */
	public void connectImpl(ConnectionProperties properties) throws IOException;
}
