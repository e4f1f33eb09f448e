package com.pelviza.dms;

/**
 * The device is already provisioned with the device management services.
 */
public class DeviceAlreadyProvisionedException extends Exception {

	public DeviceAlreadyProvisionedException(String deviceId) {
		// The message names the device: "Device d1 is already provisioned".
		super("Device " + deviceId + " is already provisioned");
	}
}
