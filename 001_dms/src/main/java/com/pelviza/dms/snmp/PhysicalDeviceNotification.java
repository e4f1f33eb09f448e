package com.pelviza.dms.snmp;

import com.pelviza.dms.DeviceNotConnectedException;
import com.pelviza.dms.DeviceNotProvisionedException;
import com.pelviza.dms.PhysicalDeviceAdapterManager;
import com.pelviza.dms.SoftDeviceManager;

/**
 * Notification sent on behalf of a physical device
 */
public class PhysicalDeviceNotification extends DeviceNotification implements DigiSnmpConstants {

	/**
	 * Physical device notification constructor.
	 * @param deviceID ID of the device sending this notification
	 */
	public PhysicalDeviceNotification(String deviceID) {
		super(deviceID);
	}
	
	/**
	 * Give the base implementation a device adapter if the device does support RCI.
	 * Continue with normal build notification process.
	 */
	public void buildNotification() {
		// The adapter must be set before the base build, which queries through it.
		super.setDeviceAdapter(getPhyDevice(super.getDeviceID()));
		super.buildNotification();
	}
	
	/**
	 * Get the device adapter for this physical device if available,
	 * falling back to its soft device when it is not connected
	 * @param deviceID 
	 * @return adapter used to communicate with this device
	 */
	private Object getPhyDevice(String deviceID) {
		// Stays null when the device is neither connected nor provisioned, which the base build
		// reports as an error description.
		Object device = null;
		
		try {
			device = PhysicalDeviceAdapterManager.getInstance().
				getPhysicalDeviceAdapter(deviceID);
		} catch (DeviceNotConnectedException e) {
			try {
				// A disconnected device falls back to its soft device so settings can still be
				// queried.
				device = SoftDeviceManager.getInstance().getSoftDevice(deviceID);
			} catch (DeviceNotProvisionedException e1) {
				// neither connected nor provisioned: no adapter
			}
		}
		return device;
	}
}
