package net.syralia.edp.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import net.syralia.protocol.common.ConnectionMechanism;
import net.syralia.protocol.common.ConnectionProperties;
import net.syralia.protocol.common.ConnectionStateListener;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

/**
 * Connects to a device on the server's initiative: opens TCP port devproto.aic.port (3197) of the
 * device and sends a connection request naming the device and the destination. In callback mode
 * the device acknowledges and connects back to the MT port; in direct mode the device connection
 * runs on the socket opened.
 */
public class MTConnectionMechanism implements ConnectionMechanism {

	/** How long to wait for the device, in ms. */
	static final int TIMEOUT = 10000;

	private boolean direct;
	private EmbraceDeviceProtocolPlugin plugin;
	private ConnectionStateListener listener;

	/** A mechanism in callback mode. */
	public MTConnectionMechanism() {
		this(false);
	}

	public MTConnectionMechanism(boolean direct) {
		this.direct = direct;
	}

	void setPlugin(EmbraceDeviceProtocolPlugin plugin) {
		this.plugin = plugin;
	}

	public synchronized void setConnectionStateListener(ConnectionStateListener listener) {
		this.listener = listener;
	}

	/**
	 * @throws IOException if the device cannot be reached or does not answer in time.
	 */
	public void connectImpl(ConnectionProperties properties) throws IOException {
		ConnectionStateListener l;
		synchronized (this) {
			// Read once, so the whole attempt reports to the same listener.
			l = listener;
		}
		DeviceIdentifier id = properties.getDeviceIdentifier();
		PropertiesManager pm = PropertiesManager.getInstance();
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(properties.getInetAddress(), pm.getNumericProperty("devproto.aic.port", 3197)), TIMEOUT);
		String destination = properties.getURL();
		if (destination.indexOf("://") < 0) {
			destination = new URL("http", socket.getLocalAddress().getHostAddress(), pm.getNumericProperty("devproto.mt.port", 3197),
					destination.startsWith("/") ? destination : "/" + destination).toString();
		}
		Log.log(this, "Asking device " + id + " at " + socket.getInetAddress().getHostAddress() + " to connect to " + destination + ".", 2, 576);
		MTTransport transport = new MTTransport(socket);
		// Three lines: mode, device id, destination.
		transport.write(new Frame(0, Frame.CONNECT_REQUEST, (direct ? "direct" : "callback") + "\n" + id + "\n" + destination));
		if (direct) {
			// In direct mode the socket stays open and carries the device connection.
			plugin.connect(transport, l, id);
			return;
		}
		Frame reply;
		try {
			// Only the callback reply is bounded by TIMEOUT; a SocketTimeoutException is an
			// IOException.
			socket.setSoTimeout(TIMEOUT);
			reply = transport.read();
		} finally {
			// The callback socket is closed whatever the reply, because the device connects back
			// on a new connection.
			transport.close();
		}
		// Any frame other than CONNECT_ACK counts as a refusal, and its data is logged as text.
		if (reply.isControl(Frame.CONNECT_ACK)) {
			if (l != null) {
				l.connectionComplete(id);
			}
		} else {
			Log.log(this, "Device " + id + " refused to connect: " + reply.text(), 4, 576);
			if (l != null) {
				l.connectionFailed(id);
			}
		}
	}

	public String toString() {
		return "MT connection mechanism";
	}
}
