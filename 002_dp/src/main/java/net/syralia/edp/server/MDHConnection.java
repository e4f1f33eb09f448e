package net.syralia.edp.server;

import java.util.Date;

import net.syralia.protocol.common.ProtocolTransport;

/**
 * The MDH transport: a device connection carried over HTTP.
 */
public interface MDHConnection extends ProtocolTransport {

	/** Returns true if the device keeps one HTTP connection open. */
	public boolean isPersistentConnection();

	/** Returns when the last frame was received, or null if none was. */
	public Date getLastRxTime();

	/** Returns true if the last frame received was a keep-alive. */
	public boolean isLastRxKa();

	/** Returns when the last frame was sent, or null if none was. */
	public Date getLastTxTime();

	/** Returns true if the last frame sent was a keep-alive. */
	public boolean isLastTxKa();
}
