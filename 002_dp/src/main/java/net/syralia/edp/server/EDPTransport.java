package net.syralia.edp.server;

import java.io.IOException;

import net.syralia.protocol.common.ProtocolTransport;
import net.syralia.protocol.server.ConnectionReport;

/**
 * What carries the frames of one device connection (MT: a TCP socket; MDH: HTTP requests).
 */
interface EDPTransport extends ProtocolTransport {

	/**
	 * Waits for the next frame from the device.
	 *
	 * @throws IOException if the connection is closed or broken.
	 */
	Frame read() throws IOException;

	void write(Frame frame) throws IOException;

	void close();

	/** "MT" or "MDH". */
	String getName();

	/** The address the device connects from. */
	String getRemoteAddress();

	/** Adds what the transport knows to the connection report. */
	void report(ConnectionReport report);

	/**
	 * The bytes received and sent so far on this connection.
	 */
	int getBytesIn();

	int getBytesOut();
}
