package net.syralia.edp.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.syralia.protocol.common.ProtocolPlugin;
import net.syralia.protocol.common.TransportFactory;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

/**
 * The MT transport: accepts device connections on TCP port devproto.mt.port (3197) of the
 * address devproto.mt.bindIPaddr (all addresses when not set).
 */
public class EDPTransportFactory implements TransportFactory, Runnable {

	private EmbraceDeviceProtocolPlugin plugin;
	private ServerSocket serverSocket;

	/** Returns the listening server socket, or null while not listening. */
	public synchronized Object getListeningControl() {
		return serverSocket;
	}

	public void start(ProtocolPlugin protocolPlugin) {
		PropertiesManager pm = PropertiesManager.getInstance();
		int port = pm.getNumericProperty("devproto.mt.port", 3197);
		String bind = pm.getProperty("devproto.mt.bindIPaddr");
		ServerSocket ss;
		try {
			ss = new ServerSocket();
			// Reuse must be set before bind to take effect; it lets a restart bind the port while
			// old connections linger.
			ss.setReuseAddress(true);
			// An unset or blank address listens on all addresses.
			ss.bind(bind == null || bind.trim().length() == 0 ? new InetSocketAddress(port) : new InetSocketAddress(bind.trim(), port));
		} catch (IOException e) {
			Log.log(this, "Unable to listen for device connections on port " + port + ": " + e, 8, 576);
			return;
		}
		// Published under the lock because run() reads both fields under it on another thread.
		synchronized (this) {
			plugin = (EmbraceDeviceProtocolPlugin)protocolPlugin;
			serverSocket = ss;
		}
		Thread t = new Thread(this, "EDP MT listener");
		// A daemon thread, so the listener alone does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		Log.log(this, "Listening for device connections on " + ss.getLocalSocketAddress() + ".", 2, 576);
	}

	public void run() {
		ServerSocket ss;
		EmbraceDeviceProtocolPlugin p;
		synchronized (this) {
			ss = serverSocket;
			p = plugin;
		}
		while (true) {
			Socket s;
			try {
				s = ss.accept();
			} catch (IOException e) {
				// stop() clears serverSocket before closing it, so the failed accept caused by
				// stopping is not logged.
				if (getListeningControl() == ss) {
					Log.log(this, "Listening for device connections failed: " + e, 8, 576);
				}
				return;
			}
			try {
				// An IOException here only drops this connection; the loop goes on accepting.
				p.connect(new MTTransport(s), null, null);
			} catch (IOException e) {
				Log.log(this, "Device connection from " + s.getInetAddress() + " failed: " + e, 4, 576);
			}
		}
	}

	public void stop() {
		ServerSocket ss;
		synchronized (this) {
			ss = serverSocket;
			serverSocket = null;
		}
		if (ss != null) {
			String address = String.valueOf(ss.getLocalSocketAddress());
			try {
				ss.close();
			} catch (IOException e) {
				// closed already
			}
			Log.log(this, "Stopped listening for device connections on " + address + ".", 2, 576);
		}
	}

	public String toString() {
		return "MT transport";
	}
}
