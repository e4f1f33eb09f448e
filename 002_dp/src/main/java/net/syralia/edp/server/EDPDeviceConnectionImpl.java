package net.syralia.edp.server;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.syralia.edp.common.SecuritySettings;
import net.syralia.protocol.common.ConnectionStateListener;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.common.ProtocolEventImpl;
import net.syralia.protocol.common.ProtocolTransport;
import net.syralia.protocol.server.ConnectionReport;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.protocol.server.TrafficReport;
import net.syralia.util.log.Log;
import net.syralia.util.net.IPAddress;

/**
 * A device connection of the Embrace Device Protocol over a transport. Its first thread runs
 * the handshake (identification, security challenge) and hands the accepted connection to the
 * DeviceConnectionManager; a reader thread passes the device's frames to the facilities and an
 * event thread tells the facilities' listeners. When the connection ends it is removed from the
 * DeviceConnectionManager.
 */
class EDPDeviceConnectionImpl implements EDPDeviceConnection, DeviceProtocol, TrafficReport, Runnable {

	static final int VERSION = 1;
	private static final int KW = 576;
	/**
	 * Shared by all connections for their challenge nonces.
	 */
	private static final SecureRandom random = new SecureRandom();
	/**
	 * Sentinel the event loop ends on; it is never run.
	 */
	private static final Runnable STOP = new Runnable() {
		public void run() {
		}
	};

	private EmbraceDeviceProtocolPlugin plugin;
	private EDPTransport transport;
	private ConnectionStateListener stateListener;
	private DeviceIdentifier expectedId;

	private DeviceIdentifier id;
	private String deviceType;
	private URL destination;
	private Date startTime;
	private ConnectionReport report = new ConnectionReport();
	/**
	 * Stays null when all three schemes are 0.
	 */
	private byte[] key;
	private int discoveryScheme;
	private int mpScheme;
	private boolean appEnforced;

	private Map facilities = new HashMap();
	/**
	 * Indexed by subchannel, 0 to 255. Channel 0 is handled as control before this lookup, so a
	 * facility there is never reached.
	 */
	private FacilityBase[] bySubchannel = new FacilityBase[256];
	private LinkedList events = new LinkedList();
	private boolean closed;
	private boolean added;
	private boolean accepted;

	/**
	 * @param stateListener told whether the connection is made, or null.
	 * @param expectedId the device expected to identify itself, or null for any.
	 */
	EDPDeviceConnectionImpl(EmbraceDeviceProtocolPlugin plugin, EDPTransport transport,
			ConnectionStateListener stateListener, DeviceIdentifier expectedId) {
		this.plugin = plugin;
		this.transport = transport;
		this.stateListener = stateListener;
		this.expectedId = expectedId;
		// Every registered facility gets a new instance per connection. One that cannot be made is
		// logged and left out, and the connection goes on without it. If two share a subchannel,
		// the later one fills that slot.
		Iterator it = FacilitiesRegistry.getInstance().getFacilities().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			RegisteredFacility rf = (RegisteredFacility)e.getValue();
			try {
				FacilityBase f = (FacilityBase)Class.forName(rf.getClassName()).newInstance();
				f.attach(this, rf.getSubchannel());
				facilities.put(e.getKey(), f);
				bySubchannel[rf.getSubchannel()] = f;
			} catch (Exception ex) {
				Log.log(this, "Cannot make facility " + e.getKey() + ": " + ex, 4, KW);
			}
		}
	}

	void start() {
		Thread t = new Thread(this, "EDP " + transport.getName() + " " + transport.getRemoteAddress());
		t.setDaemon(true);
		t.start();
	}

	/**
	 * On a failed handshake this closes the transport and tells the state listener. Otherwise it
	 * starts the event and reader threads before adding to the DeviceConnectionManager, so frames
	 * can be handled before the connection is added.
	 */
	public void run() {
		boolean ok;
		try {
			ok = handshake();
		} catch (IOException e) {
			Log.log(this, "Device connection from " + transport.getRemoteAddress() + " failed: " + e, 4, KW);
			ok = false;
		} catch (RuntimeException e) {
			Log.log(this, "Device connection from " + transport.getRemoteAddress() + " failed: " + e, 8, KW);
			ok = false;
		}
		if (!ok) {
			transport.close();
			if (stateListener != null) {
				stateListener.connectionFailed(expectedId);
			}
			return;
		}
		thread("EDP events " + id, new Runnable() {
			public void run() {
				eventLoop();
			}
		});
		thread("EDP " + id, new Runnable() {
			public void run() {
				readLoop();
			}
		});
		Log.log(this, "Device " + id + " connected over " + transport.getName() + " from "
				+ transport.getRemoteAddress() + " to " + destination + ".", 2, KW);
		// added and accepted are set in finally, so the reader, which waits on added, is always
		// released.
		ok = false;
		try {
			ok = DeviceConnectionManager.getInstance().addConnection(this);
			if (!ok) {
				refuse("not accepting new connections");
				close();
			}
		} catch (RuntimeException e) {
			// the connection was added; a listener failed
			Log.log(this, "Handling the new connection of device " + id + " failed: " + e, 8, KW);
			ok = true;
		} finally {
			synchronized (this) {
				added = true;
				accepted = ok;
				notifyAll();
			}
		}
		if (ok && stateListener != null) {
			stateListener.connectionComplete(id);
		}
	}

	/**
	 * Reads the identification, challenges the device and welcomes it.
	 *
	 * @return false if the connection was refused.
	 */
	private boolean handshake() throws IOException {
		// Order: HELLO, then CHALLENGE out, then RESPONSE in, then WELCOME. Any refusal sends
		// REFUSE and returns false.
		Frame frame = transport.read();
		if (!frame.isControl(Frame.HELLO)) {
			return refuse("identification expected");
		}
		Properties hello = frame.properties();
		try {
			id = plugin.getDeviceIdentifierFactory().createDeviceIdentifier(hello.getProperty("id"));
		} catch (IllegalArgumentException e) {
			return refuse("invalid device id " + hello.getProperty("id"));
		}
		// Compares the identifiers' string forms, ignoring case.
		if (expectedId != null && !expectedId.toString().equalsIgnoreCase(id.toString())) {
			return refuse("device " + expectedId + " expected, not " + id);
		}
		try {
			destination = new URL(hello.getProperty("destination"));
		} catch (MalformedURLException e) {
			return refuse("invalid destination " + hello.getProperty("destination"));
		}
		deviceType = hello.getProperty("type", "unknown");

		SecuritySettings security = DeviceProtocolFactory.getSecuritySettings(destination);
		int auth = security.getAuthenticationScheme();
		discoveryScheme = security.getDiscoveryScheme();
		mpScheme = security.getMessagePassingScheme();
		appEnforced = security.isApplicationEnforcedMessagePassingSecurity();
		// All three schemes must be known before a key is looked up.
		if (!EDPSecurity.isScheme(auth) || !EDPSecurity.isScheme(discoveryScheme) || !EDPSecurity.isScheme(mpScheme)) {
			return refuse("unknown security scheme " + auth + "/" + discoveryScheme + "/" + mpScheme);
		}
		// A key is needed as soon as any scheme is not 0.
		if (auth != 0 || discoveryScheme != 0 || mpScheme != 0) {
			key = plugin.getKey(id);
			if (key == null) {
				return refuse("no key for device " + id);
			}
		}
		// With authentication 0 there is no nonce and the challenge is just the three scheme
		// bytes. Otherwise the nonce is 16 random bytes, making 3 + 16 = 19 bytes of challenge
		// data.
		byte[] nonce = new byte[auth == 0 ? 0 : 16];
		random.nextBytes(nonce);
		transport.write(new Frame(0, Frame.CHALLENGE, EDPSecurity.concat(
				new byte[] {(byte)auth, (byte)discoveryScheme, (byte)mpScheme}, nonce)));
		frame = transport.read();
		if (!frame.isControl(Frame.RESPONSE)) {
			return refuse("challenge response expected");
		}
		// With authentication 0 the response data is not checked.
		if (auth != 0 && !Arrays.equals(frame.data, EDPSecurity.authResponse(auth, key, nonce))) {
			return refuse("authentication of device " + id + " failed");
		}
		// Checked before WELCOME so a device is refused rather than welcomed. run still handles
		// addConnection returning false.
		if (!DeviceConnectionManager.getInstance().isAcceptingConnections()) {
			return refuse("not accepting new connections");
		}

		// Set only once the device has passed the challenge; null before.
		startTime = new Date();
		String remote = transport.getRemoteAddress();
		report.setProperty("ipaddress", remote);
		try {
			report.setProperty("lastknownaddress", new IPAddress(remote));
		} catch (IllegalArgumentException e) {
			// not an IP address: no last known address
		}
		report.setProperty("commlayername", transport.getName());
		report.setProperty("commlayervers", new Integer(VERSION));
		report.setProperty("protname", "EDP");
		report.setProperty("protvers", new Integer(VERSION));
		if (hello.getProperty("address") != null) {
			report.setProperty("devnetaddr", hello.getProperty("address"));
		}
		try {
			// conntype defaults to 1. A value that is not a number refuses the device, with the
			// report already partly filled.
			report.setProperty("conntypecode", Integer.valueOf(hello.getProperty("conntype", "1")));
		} catch (NumberFormatException e) {
			return refuse("invalid connection type " + hello.getProperty("conntype"));
		}
		// The report goes to the transport before WELCOME is sent.
		transport.report(report);
		transport.write(new Frame(0, Frame.WELCOME, new byte[0]));
		return true;
	}

	/** Tells the device why it is refused. */
	private boolean refuse(String reason) {
		Log.log(this, "Refused device connection from " + transport.getRemoteAddress() + ": " + reason + ".", 4, KW);
		try {
			transport.write(new Frame(0, Frame.REFUSE, reason));
		} catch (IOException e) {
			// the device is gone already
		}
		return false;
	}

	/**
	 * A frame that fails to unprotect is dropped; the connection stays. After the loop the reader
	 * waits for run's outcome, removes an accepted connection and stops the event thread.
	 */
	private void readLoop() {
		try {
			while (true) {
				Frame frame = transport.read();
				if (frame.channel == 0) {
					if (frame.op == Frame.DISCONNECT) {
						break;
					}
					if (frame.op != Frame.KEEPALIVE) {
						Log.log(this, "Device " + id + " sent unexpected control operation " + frame.op + ".", 4, KW);
					}
					continue;
				}
				// A channel outside 0 to 255 throws, which ends the connection through the
				// RuntimeException handler.
				FacilityBase facility = bySubchannel[frame.channel];
				if (facility == null) {
					Log.log(this, "Device " + id + " sent to unknown subchannel " + frame.channel + ".", 4, KW);
					continue;
				}
				byte[] data = frame.data;
				if (facility.isProtected()) {
					try {
						data = EDPSecurity.unprotect(discoveryScheme, key, data);
					} catch (IOException e) {
						Log.log(this, "Device " + id + " subchannel " + frame.channel + ": " + e.getMessage() + "; frame dropped.", 4, KW);
						continue;
					}
				}
				facility.received(frame.op, data);
			}
		} catch (IOException e) {
			// After close() the IOException is the expected end, so only an unexpected loss is
			// logged.
			if (!isClosed()) {
				Log.log(this, "Connection of device " + id + " lost: " + e, 1, KW);
			}
		} catch (RuntimeException e) {
			Log.log(this, "Connection of device " + id + " failed: " + e, 8, KW);
		}
		close();
		// Waits until run has recorded the manager's answer, so removeConnection is called only
		// for a connection that was added.
		synchronized (this) {
			while (!added) {
				try {
					wait();
				} catch (InterruptedException e) {
					// wait on
				}
			}
		}
		if (accepted) {
			Log.log(this, "Device " + id + " disconnected.", 2, KW);
			DeviceConnectionManager.getInstance().removeConnection(this);
		}
		// STOP is queued after any earlier events, so the event thread runs them first and then
		// ends.
		post(STOP);
	}

	private void eventLoop() {
		while (true) {
			Runnable r;
			synchronized (events) {
				while (events.isEmpty()) {
					try {
						events.wait();
					} catch (InterruptedException e) {
						// wait on
					}
				}
				r = (Runnable)events.removeFirst();
			}
			// Compared by identity.
			if (r == STOP) {
				return;
			}
			// A failing listener is logged and the loop goes on.
			try {
				r.run();
			} catch (RuntimeException e) {
				Log.log(this, "Listener of device " + id + " failed: " + e, 4, KW);
			}
		}
	}

	void post(Runnable r) {
		synchronized (events) {
			events.add(r);
			events.notifyAll();
		}
	}

	/**
	 * Sends a frame; with protect, the data is protected with the discovery scheme.
	 */
	void send(int subchannel, int op, byte[] data, boolean protect) throws IOException {
		// Protection uses the discovery scheme, not the message passing scheme.
		if (protect) {
			data = EDPSecurity.protect(discoveryScheme, key, data);
		}
		transport.write(new Frame(subchannel, op, data));
	}

	byte[] getKey() {
		return key;
	}

	int getMessagePassingScheme() {
		return mpScheme;
	}

	boolean isApplicationEnforced() {
		return appEnforced;
	}

	/**
	 * Sets closed before closing the transport, so the reader's resulting IOException is not
	 * logged as a lost connection.
	 */
	private void close() {
		synchronized (this) {
			closed = true;
		}
		transport.close();
	}

	private synchronized boolean isClosed() {
		return closed;
	}

	/**
	 * Daemon threads do not keep the JVM running.
	 */
	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	public Facility getFacility(String name) {
		return (Facility)facilities.get(name);
	}

	public void addEvent(ProtocolEventImpl event) {
		Log.log(this, "Device " + id + ": " + event, 1, KW);
	}

	public DeviceIdentifier getDeviceID() {
		return id;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public URL getDestination() {
		return destination;
	}

	public String getTransportName() {
		return transport.getName();
	}

	public Date getStartTime() {
		return startTime;
	}

	public ConnectionReport getConnectionReport() {
		return report;
	}

	public TrafficReport getTrafficReport() {
		return this;
	}

	public int getBytesIn() {
		return transport.getBytesIn();
	}

	public int getBytesOut() {
		return transport.getBytesOut();
	}

	public ProtocolTransport getTransportLayer() {
		return transport;
	}

	/**
	 * One URL per line, each ending in '\n'; two destinations give two lines.
	 */
	public void redirect(List destinations) {
		StringBuffer urls = new StringBuffer();
		for (Iterator it = destinations.iterator(); it.hasNext();) {
			urls.append(it.next()).append('\n');
		}
		Log.log(this, "Redirecting device " + id + " to " + destinations + ".", 2, KW);
		end(new Frame(0, Frame.REDIRECT, urls.toString()));
	}

	public void disconnect() {
		end(new Frame(0, Frame.DISCONNECT, new byte[0]));
	}

	public void shutdownConnection() {
		close();
	}

	/**
	 * A failed write is ignored; the transport is closed either way.
	 */
	private void end(Frame frame) {
		try {
			transport.write(frame);
		} catch (IOException e) {
			// closed already
		}
		close();
	}

	/**
	 * Until the handshake reads the id, the remote address is used.
	 */
	public String toString() {
		return "EDP connection " + (id == null ? transport.getRemoteAddress() : id.toString());
	}
}
