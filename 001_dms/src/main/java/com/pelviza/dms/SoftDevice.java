package com.pelviza.dms;

import com.pelviza.config.core.RciCommand;

import java.io.Serializable;

/**
 * Encapsulates a device.  Provides access to and caches
 * device data for system use.
 */
public interface SoftDevice extends Serializable {

	/**
	 * Returns the type of the device. 
	 * @return The type of the device
	 */
	public String getDeviceType();

	/**
	 * Returns the device type version.
	 * @return The device type version.
	 */
	public String getDeviceVersion();

	/**
	 * Gets the version string of the device's current firmware version, as 
	 * reported by the device. 
	 * @return String representing the version number of the firmware
	 * currently running on the device.
	 */
	public String getDeviceFirmwareVersion();

	/**
	 * Returns the ID of this device
	 * @return String ID of the hardware device 
	 */
	public String getDeviceId();
	
	/**
	 * Returns the device dictionary.
	 * @return The device dictionary.
	 */
	public DeviceDictionary getDeviceDictionary() throws Exception;

	/**
	 * Returns the cached device's value for a particular setting.
	 * @param groupName The name of the device group containing the setting
	 * @param settingName The name of the setting to return
	 * @return The current value of the setting.
	 * @see #getCachedDeviceState
	 */
	public String getCachedDeviceSetting(String groupName, String settingName);

	/**
	 * Returns the device's status for the given setting.
	 * @param groupName The name of the device group containing the status
	 * @param stateName The name of the status item to return
	 * @return The current state of the given setting.
	 * @see #getCachedDeviceSetting
	 */
	public String getCachedDeviceState(String groupName, String stateName);

	/**
	 * Invalidates any cached data, to force it to be re-requested from the actual
	 * device, the next time it is requested. 
	 * @param refreshNow If <tt>true</tt>, the implementation should attempt to
	 * refresh the cached data immediately.
	 */
	public void invalidateCachedDeviceData(boolean refreshNow);

	/**
	 * Executes the provided command against the device represented by this
	 * instance.
	 * @param command the {@link RciCommand} to execute.
	 */
	public void doCommand(RciCommand command);


	/**
	 * Executes pending operations against the underlying device asynchronously.
	 */
	public void doPendingOperationsAysynchronously();
	
	/**
	 * Deactivates this SoftDevice, and disconnects it from the physical device.
	 */
	public void deactivate();

}
