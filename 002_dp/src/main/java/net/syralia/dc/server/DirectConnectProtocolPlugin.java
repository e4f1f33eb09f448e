package net.syralia.dc.server;

import net.syralia.dp.connection.ServerProtocolContext;
import net.syralia.edp.server.EmbraceDeviceProtocolPlugin;
import net.syralia.edp.server.MTConnectionMechanism;

/**
 * The Direct Connect protocol plug-in: the server connects to the device (TCP port
 * devproto.aic.port) and runs the device connection on that socket. It does not listen for
 * device connections.
 */
public class DirectConnectProtocolPlugin extends EmbraceDeviceProtocolPlugin {

	/**
	 * Context and connection mechanism are fixed here, before the plug-in handles any connection.
	 */
	public DirectConnectProtocolPlugin() {
		setProtocolContext(new ServerProtocolContext());
		setConnectionMechanism(new MTConnectionMechanism(true));
	}
}
