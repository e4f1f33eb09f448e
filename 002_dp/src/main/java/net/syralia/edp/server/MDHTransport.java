package net.syralia.edp.server;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.syralia.protocol.server.ConnectionReport;

/**
 * The MDH transport: the frames of a device connection carried by the device's HTTP requests.
 * Each request brings the device's frames and takes back the frames waiting for it, waiting a
 * while for some if there are none. A session the device has not polled for TIMEOUT ms is closed.
 */
class MDHTransport implements EDPTransport, MDHConnection {

	static final long TIMEOUT = 30000;

	private String session;
	private String remoteAddress;
	private String via;
	private boolean persistent;
	private LinkedList inbound = new LinkedList();
	private LinkedList outbound = new LinkedList();
	private boolean closed;
	private long lastRequest = System.currentTimeMillis();
	private int bytesIn;
	private int bytesOut;
	private Date lastRxTime;
	private boolean lastRxKa;
	private Date lastTxTime;
	private boolean lastTxKa;

	MDHTransport(String session, String remoteAddress, String via, boolean persistent) {
		this.session = session;
		this.remoteAddress = remoteAddress;
		this.via = via;
		this.persistent = persistent;
	}

	String getSession() {
		return session;
	}

	/**
	 * Takes the frames of a request and returns the frames for its response, waiting up to
	 * wait ms for some while there are none.
	 */
	synchronized List exchange(List frames, long wait) throws InterruptedException {
		long now = System.currentTimeMillis();
		lastRequest = now;
		lastRxTime = new Date(now);
		// A request with no frames counts as a keep-alive.
		lastRxKa = frames.isEmpty();
		for (int i = 0; i < frames.size(); i++) {
			bytesIn += ((Frame)frames.get(i)).size();
		}
		inbound.addAll(frames);
		// Wakes read() waiting for inbound frames.
		notifyAll();
		long end = now + wait;
		// Loops until there is something to send, the session closes or wait ms pass; spurious
		// wakeups are rechecked. With wait 1000, a poll with nothing to send returns after about 1
		// s.
		while (outbound.isEmpty() && !closed && now < end) {
			// end - now is positive here, because wait(0) would wait with no limit.
			wait(end - now);
			now = System.currentTimeMillis();
		}
		List reply = new ArrayList(outbound);
		outbound.clear();
		for (int i = 0; i < reply.size(); i++) {
			bytesOut += ((Frame)reply.get(i)).size();
		}
		// Set even when the reply is empty; lastTxKa then records it as a keep-alive.
		lastTxTime = new Date();
		lastTxKa = reply.isEmpty();
		return reply;
	}

	/** Returns true if the session is closed and was last polled more than TIMEOUT ms ago. */
	synchronized boolean isStale() {
		// Only closed sessions count as stale. An open one that is not polled is closed by read()
		// timing out.
		return closed && System.currentTimeMillis() - lastRequest > TIMEOUT;
	}

	synchronized boolean isClosed() {
		return closed;
	}

	public synchronized Frame read() throws IOException {
		while (inbound.isEmpty()) {
			if (closed) {
				throw new EOFException("Connection closed");
			}
			// Checked about once a second by the wait below; after TIMEOUT ms without a request,
			// read() closes the session and fails.
			if (System.currentTimeMillis() - lastRequest > TIMEOUT) {
				close();
				throw new IOException("MDH session " + session + " timed out");
			}
			try {
				wait(1000);
			} catch (InterruptedException e) {
				throw new IOException(e.toString());
			}
		}
		return (Frame)inbound.removeFirst();
	}

	public synchronized void write(Frame frame) throws IOException {
		// Refused once closed, so nothing is queued that no request would fetch.
		if (closed) {
			throw new IOException("Connection closed");
		}
		outbound.add(frame);
		notifyAll();
	}

	public synchronized void close() {
		closed = true;
		// Wakes both exchange() and read().
		notifyAll();
	}

	public String getName() {
		return "MDH";
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void report(ConnectionReport report) {
		if (via != null) {
			report.setProperty("viaheader", via);
		}
	}

	public synchronized int getBytesIn() {
		return bytesIn;
	}

	public synchronized int getBytesOut() {
		return bytesOut;
	}

	public boolean isPersistentConnection() {
		return persistent;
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
