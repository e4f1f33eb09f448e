package net.syralia.edp.server;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.syralia.protocol.common.ConnectionMechanism;
import net.syralia.protocol.common.ConnectionStateListener;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.common.ProtocolContext;
import net.syralia.protocol.common.ProtocolPlugin;
import net.syralia.protocol.common.TransportFactory;
import net.syralia.util.log.Log;
import net.syralia.util.security.EncrKey;

/**
 * The Embrace Device Protocol plug-in: devices connect over its transports (MT: TCP on
 * devproto.mt.port; MDH: HTTP through the MDHServlet) between start() and stop(), and the
 * server connects to devices through its connection mechanism. Device keys come from the
 * protocol context.
 */
public class EmbraceDeviceProtocolPlugin extends ProtocolPlugin {

	private ProtocolContext protocolContext;
	private MTConnectionMechanism connectionMechanism;
	/**
	 * Insertion order, so transports start and stop in the order they were added.
	 */
	private Map transportFactories = new LinkedHashMap();

	public void setProtocolContext(ProtocolContext context) {
		protocolContext = context;
	}

	public void setConnectionMechanism(MTConnectionMechanism mechanism) {
		connectionMechanism = mechanism;
		// The mechanism needs the plugin to run direct-mode connections.
		mechanism.setPlugin(this);
	}

	public ConnectionMechanism getConnectionMechanism() {
		return connectionMechanism;
	}

	/** Adds the transport and makes it known to DeviceProtocolFactory under the name. */
	public void addTransportFactory(String name, TransportFactory factory) {
		transportFactories.put(name, factory);
		// The MDHServlet finds the MDH transport through this registration.
		DeviceProtocolFactory.registerTransportFactory(name, factory);
	}

	public void start() {
		for (Iterator it = transportFactories.values().iterator(); it.hasNext();) {
			((TransportFactory)it.next()).start(this);
		}
	}

	public void stop() {
		for (Iterator it = transportFactories.values().iterator(); it.hasNext();) {
			((TransportFactory)it.next()).stop();
		}
	}

	/** Runs a device connection over the transport. */
	void connect(EDPTransport transport, ConnectionStateListener listener, DeviceIdentifier expectedId) {
		// expectedId is null when the device started the connection.
		new EDPDeviceConnectionImpl(this, transport, listener, expectedId).start();
	}

	/** Returns the key of the device, or null if it has none or it cannot be had. */
	byte[] getKey(DeviceIdentifier id) {
		try {
			EncrKey key = protocolContext.createKEK(id);
			byte[] bytes = key == null ? null : key.getEncoded();
			// An empty encoding counts as no key.
			return bytes == null || bytes.length == 0 ? null : bytes;
		} catch (RuntimeException e) {
			Log.log(this, "No key for device " + id + ": " + e.getMessage(), 4, 576);
			return null;
		}
	}

	public String toString() {
		return getName();
	}
}
