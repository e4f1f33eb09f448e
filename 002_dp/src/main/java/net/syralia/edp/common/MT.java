package net.syralia.edp.common;

import java.util.Date;

import net.syralia.protocol.common.ProtocolTransport;

/**
 * The MT transport: a device connection over a TCP socket.
 */
public interface MT extends ProtocolTransport {

	/** Returns when the last frame was received, or null if none was. */
	public Date getLastRxTime();

	/** Returns true if the last frame received was a keep-alive. */
	public boolean isLastRxKa();

	/** Returns when the last frame was sent, or null if none was. */
	public Date getLastTxTime();

	/** Returns true if the last frame sent was a keep-alive. */
	public boolean isLastTxKa();
}
