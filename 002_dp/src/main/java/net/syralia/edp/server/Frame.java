package net.syralia.edp.server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.util.Properties;

/**
 * A frame of the device protocol. On the wire: the subchannel (1 byte, 0 is the connection
 * control), the operation (1 byte), the length of the data (4 bytes, big-endian) and the data.
 * Texts are UTF-8.
 */
class Frame {

	/** The largest data a frame may carry. */
	static final int MAX_DATA = 16 * 1024 * 1024;

	// operations of the connection control (subchannel 0)
	/** device: "key=value" lines: id, type, destination, address, conntype, version */
	static final int HELLO = 1;
	/** server: authentication, discovery and message passing schemes (a byte each), then the nonce */
	static final int CHALLENGE = 2;
	/** device: the answer to the nonce (empty when there is no authentication) */
	static final int RESPONSE = 3;
	/** server: the connection is accepted */
	static final int WELCOME = 4;
	/** server: the connection is refused (reason text); the server closes it */
	static final int REFUSE = 5;
	/** server: destination URLs, one a line, to connect to instead; the server closes the connection */
	static final int REDIRECT = 6;
	/** either side: the connection ends */
	static final int DISCONNECT = 7;
	/** either side: nothing to say */
	static final int KEEPALIVE = 8;
	/** server to a listening device: mode ("callback" or "direct"), device id and destination, one a line */
	static final int CONNECT_REQUEST = 9;
	/** device: it will connect back as asked */
	static final int CONNECT_ACK = 10;

	final int channel;
	final int op;
	final byte[] data;

	Frame(int channel, int op, byte[] data) {
		this.channel = channel;
		this.op = op;
		this.data = data;
	}

	Frame(int channel, int op, String text) {
		this(channel, op, bytes(text));
	}

	/**
	 * Reads a frame; returns null if the stream ends before it.
	 *
	 * @throws ProtocolException if the length is out of range.
	 */
	static Frame read(DataInputStream in) throws IOException {
		// read() returns -1 when the stream ends cleanly between frames. An end inside a frame
		// still throws EOFException from the reads below.
		int channel = in.read();
		if (channel < 0) {
			return null;
		}
		int op = in.readUnsignedByte();
		int length = in.readInt();
		// Checked before allocating. A length above 2^31-1 on the wire reads as negative through
		// the signed readInt.
		if (length < 0 || length > MAX_DATA) {
			throw new ProtocolException("Invalid frame length " + length);
		}
		byte[] data = new byte[length];
		in.readFully(data);
		return new Frame(channel, op, data);
	}

	/** Reads a frame; the end of the stream is an EOFException. */
	static Frame readFully(DataInputStream in) throws IOException {
		Frame frame = read(in);
		if (frame == null) {
			throw new EOFException("Connection closed");
		}
		return frame;
	}

	void write(DataOutputStream out) throws IOException {
		// writeByte writes only the low 8 bits, so channel and op must be 0-255.
		out.writeByte(channel);
		out.writeByte(op);
		out.writeInt(data.length);
		out.write(data);
	}

	/** Returns the number of bytes of the frame on the wire. */
	int size() {
		// A 6-byte header (1 + 1 + 4) before the data: 10 bytes of data make a 16-byte frame.
		return 6 + data.length;
	}

	boolean isControl(int controlOp) {
		return channel == 0 && op == controlOp;
	}

	String text() {
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/** Reads the data as "key=value" lines. */
	Properties properties() throws IOException {
		Properties p = new Properties();
		// Properties.load of a stream decodes ISO 8859-1 with backslash escapes, not UTF-8 as
		// text() does.
		p.load(new ByteArrayInputStream(data));
		return p;
	}

	static byte[] bytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
