package net.syralia.protocol.common;

import java.net.InetAddress;

/**
 * What a ConnectionMechanism needs to connect to a device: the device, the
 * destination URL path to give it, and the device's address.
 */
public class ConnectionProperties {

	/**
	 * Every field is null until it is set.
	 */
	private DeviceIdentifier deviceIdentifier;
	private String url;
	private InetAddress inetAddress;

	public DeviceIdentifier getDeviceIdentifier() {
		return deviceIdentifier;
	}

	public void setDeviceIdentifier(DeviceIdentifier deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}

	/** Returns the destination (a URL, or a path on this server) to give the device. */
	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}
}
