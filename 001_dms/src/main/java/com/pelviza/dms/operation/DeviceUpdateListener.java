package com.pelviza.dms.operation;

import com.pelviza.config.util.SystemLog;
import com.pelviza.dms.PhysicalDeviceAdapterManager;
import com.pelviza.dms.SoftDeviceManager;

import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.api.srvint.DeviceManagerListener;
import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apicomp.ServerInfo;

/**
 * Follows the host's devices: a device added to the DeviceManager is provisioned with the device
 * management services (its adapter entry and its SoftDevice, with the device's type and, as the
 * type version, its architecture); a deleted one is removed from them.
 */
public class DeviceUpdateListener implements DeviceManagerListener {

	public void addDevice(String deviceID) {
		DeviceManager dm = ServerInfo.getInstance().getDeviceManager();
		DeviceMember device = new DeviceMember(deviceID);
		String type = dm.getType(device);
		// The architecture serves as the type version.
		String version = dm.getArchitecture(device);
		// Separate try blocks: the SoftDevice is still created when the adapter entry fails, for
		// example because it already exists. Failures are only logged.
		try {
			PhysicalDeviceAdapterManager.getInstance().createPhysicalDeviceAdapter(deviceID, type, version);
		} catch (Exception e) {
			SystemLog.log("DeviceProvisioningFailure " + deviceID, e);
		}
		try {
			SoftDeviceManager.getInstance().createSoftDevice(deviceID, type, version);
		} catch (Exception e) {
			SystemLog.log("DeviceProvisioningFailure " + deviceID, e);
		}
	}

	public void deleteDevice(String deviceID) {
		// Each removal is tried on its own, so a device missing from one store is still removed
		// from the other.
		try {
			PhysicalDeviceAdapterManager.getInstance().deletePhysicalDeviceAdapter(deviceID);
		} catch (Exception e) {
			SystemLog.log("DeviceDeprovisioningFailure " + deviceID, e);
		}
		try {
			SoftDeviceManager.getInstance().deleteSoftDevice(deviceID);
		} catch (Exception e) {
			SystemLog.log("DeviceDeprovisioningFailure " + deviceID, e);
		}
	}
}
