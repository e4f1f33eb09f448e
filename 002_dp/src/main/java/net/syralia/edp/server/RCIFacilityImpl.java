package net.syralia.edp.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.syralia.util.log.Log;

/**
 * The RCI facility. A request is the compressor (0 none, 1 deflate) and the request, compressed
 * with it; a reply is its status (0 done, else error), the compressor and the reply. The listener
 * is told of a reply on the reader thread, so that a thread waiting for it is not held up by
 * other listeners.
 */
public class RCIFacilityImpl extends FacilityBase implements RCIFacility {

	static final int REQUEST = 1;
	static final int REPLY = 2;

	/** Write error: the connection is closed. */
	static final byte ERROR_CONNECTION = 1;
	/** Write error: unknown compressor. */
	static final byte ERROR_COMPRESSOR = 2;

	private FacilityMessageListener listener;
	private LinkedList replies = new LinkedList();
	private boolean writeError;
	private byte writeErrorCode;
	private boolean tracing;

	public void setMessageListener(FacilityMessageListener listener) {
		synchronized (lock) {
			this.listener = listener;
		}
	}

	public void write(byte[] message, byte compressor) {
		byte code = 0;
		// With an unknown compressor nothing is sent, and ERROR_COMPRESSOR is recorded.
		if (compressor != 0 && compressor != 1) {
			code = ERROR_COMPRESSOR;
		} else {
			if (isTracing()) {
				Log.log(this, "RCI request to " + getConnection().getDeviceID() + ": " + new String(message), 2, 512);
			}
			try {
				// The frame is the compressor byte followed by the message, deflated when the
				// compressor is 1.
				send(REQUEST, EDPSecurity.concat(new byte[] {compressor}, compressor == 1 ? deflate(message) : message));
			} catch (IOException e) {
				// A send failure is not thrown; it is recorded for isWriteError and
				// getWriteErrorCode.
				code = ERROR_CONNECTION;
			}
		}
		// Every write sets the error state, so a successful write clears the previous error and
		// sets the code to 0.
		synchronized (lock) {
			writeError = code != 0;
			writeErrorCode = code;
		}
	}

	public boolean isWriteError() {
		synchronized (lock) {
			return writeError;
		}
	}

	public byte getWriteErrorCode() {
		synchronized (lock) {
			return writeErrorCode;
		}
	}

	public boolean isMessage() {
		synchronized (lock) {
			return !replies.isEmpty();
		}
	}

	public RCIReply read() {
		synchronized (lock) {
			return replies.isEmpty() ? null : (RCIReply)replies.removeFirst();
		}
	}

	public boolean isTracing() {
		synchronized (lock) {
			return tracing;
		}
	}

	public void setTracing(boolean tracing) {
		synchronized (lock) {
			this.tracing = tracing;
		}
	}

	protected void received(int op, byte[] data) {
		// A reply needs at least its status and compressor bytes.
		if (op != REPLY || data.length < 2) {
			Log.log(this, "Invalid RCI frame " + op + " from " + getConnection().getDeviceID() + ".", 4, 512);
			return;
		}
		byte[] payload = new byte[data.length - 2];
		System.arraycopy(data, 2, payload, 0, payload.length);
		boolean error = data[0] != 0;
		// Only compressor 1 is inflated; any other value passes the payload through unchanged.
		if (data[1] == 1) {
			try {
				payload = inflate(payload);
			} catch (DataFormatException e) {
				// Corrupt deflate data still yields a reply, empty and marked as an error, so a
				// caller waiting for the reply gets one.
				payload = new byte[0];
				error = true;
			}
		}
		if (isTracing()) {
			Log.log(this, "RCI reply from " + getConnection().getDeviceID() + (error ? " (error)" : "") + ": " + new String(payload), 2, 512);
		}
		FacilityMessageListener l;
		// The reply is queued and the listener read under one lock; the listener is then called
		// outside the lock, on this thread.
		synchronized (lock) {
			replies.add(new RCIReply(payload, error));
			l = listener;
		}
		if (l != null) {
			l.messageReceived(this);
		}
	}

	static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// After finish, deflate is looped until finished, draining all output in 4 KB pieces.
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	static byte[] inflate(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!inflater.finished()) {
			int n = inflater.inflate(buf);
			// Zero output while more input or a dictionary is needed means the data ended early;
			// without this check the loop would never end.
			if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				throw new DataFormatException("Truncated data");
			}
			out.write(buf, 0, n);
		}
		inflater.end();
		return out.toByteArray();
	}
}
