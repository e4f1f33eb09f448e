package net.syralia.edp.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;

import net.syralia.edp.common.MT;
import net.syralia.protocol.server.ConnectionReport;

/**
 * The MT transport: the frames of a device connection on a TCP socket.
 */
class MTTransport implements EDPTransport, MT {

	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private int bytesIn;
	private int bytesOut;
	private Date lastRxTime;
	private boolean lastRxKa;
	private Date lastTxTime;
	private boolean lastTxKa;

	MTTransport(Socket socket) throws IOException {
		this.socket = socket;
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	Socket getSocket() {
		return socket;
	}

	/**
	 * The frame is read outside the lock, so the getters are not held up while a read blocks; the
	 * counters change only once a whole frame has arrived.
	 */
	public Frame read() throws IOException {
		Frame frame = Frame.readFully(in);
		synchronized (this) {
			bytesIn += frame.size();
			lastRxTime = new Date();
			// Records only whether the most recent frame was a keepalive, not whether any earlier
			// one was.
			lastRxKa = frame.isControl(Frame.KEEPALIVE);
		}
		return frame;
	}

	public void write(Frame frame) throws IOException {
		// Locking on out keeps frames from concurrent writers from interleaving, and each frame is
		// flushed because the stream is buffered.
		synchronized (out) {
			frame.write(out);
			out.flush();
		}
		// The statistics use a separate lock, taken after the write, so a slow write does not
		// block the getters.
		synchronized (this) {
			bytesOut += frame.size();
			lastTxTime = new Date();
			lastTxKa = frame.isControl(Frame.KEEPALIVE);
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public String getName() {
		return "MT";
	}

	public String getRemoteAddress() {
		return socket.getInetAddress().getHostAddress();
	}

	public void report(ConnectionReport report) {
	}

	public synchronized int getBytesIn() {
		return bytesIn;
	}

	public synchronized int getBytesOut() {
		return bytesOut;
	}

	public synchronized Date getLastRxTime() {
		return lastRxTime;
	}

	public synchronized boolean isLastRxKa() {
		return lastRxKa;
	}

	public synchronized Date getLastTxTime() {
		return lastTxTime;
	}

	public synchronized boolean isLastTxKa() {
		return lastTxKa;
	}
}
