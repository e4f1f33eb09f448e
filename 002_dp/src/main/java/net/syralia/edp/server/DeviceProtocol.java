package net.syralia.edp.server;

import net.syralia.protocol.common.ProtocolTransport;

/**
 * A device connection seen as a protocol over a transport.
 */
public interface DeviceProtocol {

	/**
	 * Returns the transport the connection runs over.
	 */
	public ProtocolTransport getTransportLayer();
}
