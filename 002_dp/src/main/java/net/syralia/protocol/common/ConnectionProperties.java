package net.syralia.protocol.common;

import java.net.InetAddress;

/**
 * What a ConnectionMechanism needs to connect to a device: the device, the
 * destination URL path to give it, and the device's address.
 */
public class ConnectionProperties {

	private DeviceIdentifier deviceIdentifier;
	private String url;
	private InetAddress inetAddress;

	public void setDeviceIdentifier(DeviceIdentifier deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}
}
