package com.pelviza.dms;

/**
 * Keeps the entries of the devices trusted with the device management services (their type and
 * version, stored with SoftDevicePersistencyManager) and makes the adapters of connected ones.
 */
public class PhysicalDeviceAdapterFactory {

	private static final String PDA_KEY = "pda";

	public static void create(String deviceId, String deviceType, String deviceVersion)
			throws DeviceAlreadyProvisionedException {
		// The entry is the pair {type, version}. A failed read also gives null, so the device then
		// counts as not provisioned.
		if (SoftDevicePersistencyManager.getObject(deviceId, PDA_KEY) != null)
			throw new DeviceAlreadyProvisionedException(deviceId);
		SoftDevicePersistencyManager.putObject(deviceId, PDA_KEY, new String[] {deviceType, deviceVersion});
	}

	public static void delete(String deviceId) throws DeviceNotProvisionedException {
		if (SoftDevicePersistencyManager.getObject(deviceId, PDA_KEY) == null)
			throw new DeviceNotProvisionedException(deviceId);
		SoftDevicePersistencyManager.remove(deviceId, PDA_KEY);
	}

	/**
	 * Returns a new adapter for the connected device.
	 */
	public static PhysicalDeviceAdapter activate(String deviceId) throws DeviceNotProvisionedException {
		if (SoftDevicePersistencyManager.getObject(deviceId, PDA_KEY) == null)
			throw new DeviceNotProvisionedException(deviceId);
		// Each call makes a new adapter with its own connection; the stored type and version are
		// not read back.
		return new PhysicalDeviceAdapter(deviceId);
	}
}
