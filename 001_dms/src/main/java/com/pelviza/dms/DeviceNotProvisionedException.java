package com.pelviza.dms;

/**
 * The device is not provisioned with the device management services.
 */
public class DeviceNotProvisionedException extends Exception {

	public DeviceNotProvisionedException(String deviceId) {
		super("Device " + deviceId + " is not provisioned");
	}
}
