/*
 * Callback notified when a device, given by its string ID, is added or deleted.
 */
package net.syralia.dp.api.srvint;

public interface DeviceManagerListener
{
	public void addDevice(String deviceID);
	
	public void deleteDevice(String deviceID);
}
