package net.syralia.protocol.server;

import java.net.URL;
import java.util.Date;
import java.util.List;

import net.syralia.protocol.common.DeviceIdentifier;

/**
 * A live connection of a device to the server.
 */
public interface DeviceConnection {

	/**
	 * The toString() form of this identifier, in any letter case, is the key the
	 * DeviceConnectionManager files the connection under.
	 */
	public DeviceIdentifier getDeviceID();

	public String getDeviceType();

	/** Returns the destination URL the device stated when it connected. */
	public URL getDestination();

	/** Returns the name of the transport carrying the connection, e.g. "MT" or "MDH". */
	public String getTransportName();

	public Date getStartTime();

	/**
	 * Both the plug-in and the server write into this report.
	 */
	public ConnectionReport getConnectionReport();

	public TrafficReport getTrafficReport();

	/** Tells the device to connect to the first reachable of the given URLs instead. */
	public void redirect(List destinations);

	/** Tells the device to disconnect and closes the connection. */
	public void disconnect();

	/** Closes the connection without telling the device. */
	public void shutdownConnection();
}
