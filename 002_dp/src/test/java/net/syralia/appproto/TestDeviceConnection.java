package net.syralia.appproto;

import java.net.URL;
import java.util.Date;
import java.util.List;

import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.ConnectionReport;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.protocol.server.TrafficReport;

/**
 * A device connection as a protocol plug-in hands it to the DeviceConnectionManager, for the
 * tests of the handlers that look devices up; it records redirect and disconnect.
 */
public class TestDeviceConnection implements DeviceConnection {

	private DeviceID id;
	private URL destination;
	private ConnectionReport report = new ConnectionReport();
	/**
	 * Null until redirect is called; holds the list passed in, not a copy.
	 */
	public List redirectedTo;
	/**
	 * Set by disconnect, and so by shutdownConnection too.
	 */
	public boolean disconnected;

	public TestDeviceConnection(String id, String destination) throws Exception {
		this.id = new DeviceID(id);
		this.destination = new URL(destination);
		// E.g. id X gives session id "session-X".
		report.setProperty("sessionid", "session-" + id);
		report.setProperty("conntypecode", new Integer(1));
		report.setProperty("ipaddress", "127.0.0.1");
		report.setProperty("protname", "EDP");
	}

	/** Connects the device: the manager tells its listeners. */
	public TestDeviceConnection connect() {
		// Returns this so a connection can be made and connected in one expression.
		DeviceConnectionManager.getInstance().addConnection(this);
		return this;
	}

	public DeviceIdentifier getDeviceID() {
		return id;
	}

	public String getDeviceType() {
		return "unknown";
	}

	public URL getDestination() {
		return destination;
	}

	public String getTransportName() {
		return "MT";
	}

	public Date getStartTime() {
		// A new date on every call, so the start time moves with each call.
		return new Date();
	}

	public ConnectionReport getConnectionReport() {
		return report;
	}

	public TrafficReport getTrafficReport() {
		// No traffic is ever counted.
		return new TrafficReport() {
			public int getBytesIn() {
				return 0;
			}

			public int getBytesOut() {
				return 0;
			}
		};
	}

	public void redirect(List destinations) {
		redirectedTo = destinations;
	}

	public void disconnect() {
		// Set before removal, so listeners told of the removal already see the flag.
		disconnected = true;
		DeviceConnectionManager.getInstance().removeConnection(this);
	}

	public void shutdownConnection() {
		disconnect();
	}
}
