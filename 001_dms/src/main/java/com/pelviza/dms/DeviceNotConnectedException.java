package com.pelviza.dms;

/**
 * The device has no active connection.
 */
public class DeviceNotConnectedException extends Exception {

	public DeviceNotConnectedException(String deviceId) {
		super("Device " + deviceId + " is not connected");
	}

	public DeviceNotConnectedException(String deviceId, Exception cause) {
		super("Device " + deviceId + " is not connected", cause);
	}
}
