package com.pelviza.dms;

/**
 * The dictionary of a device type and version, shared by the devices of that type and version.
 */
public class DeviceDictionary {

	private String deviceType;
	private String deviceVersion;

	/**
	 * Package-private; DeviceDictionaryManager makes one for each type and version.
	 */
	DeviceDictionary(String deviceType, String deviceVersion) {
		this.deviceType = deviceType;
		this.deviceVersion = deviceVersion;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}
}
