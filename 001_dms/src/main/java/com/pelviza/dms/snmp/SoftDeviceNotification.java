/*
 * Notifications for soft devices: buildNotification looks the device up in SoftDeviceManager and
 * passes it as the adapter before the common fields are queried and bound.
 */
package com.pelviza.dms.snmp;

import com.pelviza.dms.DeviceNotProvisionedException;
import com.pelviza.dms.SoftDevice;
import com.pelviza.dms.SoftDeviceManager;

/**
 * Base class for Soft Device notifications.
 */
public abstract class SoftDeviceNotification extends DeviceNotification {

	public SoftDeviceNotification(String deviceID) {
		super(deviceID);
	}
	
	public void buildNotification() {
		super.setDeviceAdapter(getSoftDevice(super.getDeviceID()));
		super.buildNotification();
	}
	
	private SoftDevice getSoftDevice(String deviceID) {
		try {
			return SoftDeviceManager.getInstance().getSoftDevice(deviceID);
		} catch (DeviceNotProvisionedException e) {
			// With no adapter, the base class skips device queries and puts an error in the
			// description.
			return null;
		}
	}

}
