/*
 * Declares management of devices keyed by Identifier. It covers provisioning, deleting, enabling,
 * disabling and restricting devices, one at a time or through an Iterator. It also reads and
 * writes per-device details, counts devices, keeps the lists of known device types and
 * architectures, queries firmware, registers DeviceManagerListener instances and iterates devices.
 * No method declares a checked exception, so an implementation can only signal failure with
 * unchecked ones, such as the exception classes in this package.
 */
package net.syralia.dp.api.srvint;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import net.syralia.dp.apicomp.DeviceInfo;
import net.syralia.dp.apisrvint.DeviceFirmware;
import net.syralia.dp.apisrvint.DeviceSetInformation;
import net.syralia.protocol.common.Identifier;

public interface DeviceManager
{
	// devices
	
	public void provision(DeviceInfo dev);
	/**
	 * Same as the single-argument form, plus a commit flag.
	 */
	public void provision(DeviceInfo dev, boolean commit);
	/**
	 * Accepts a DevicePackFile, whose constructor has already thrown on any malformed layout.
	 */
	public void provision(DevicePackFile dpf);
	public void provision(DeviceSetInformation setinfo);
	
	public void delete(Identifier device);
	/**
	 * Raw Iterator; this signature does not fix the element type, and the same holds for the other
	 * Iterator overloads.
	 */
	public void delete(Iterator devices);
	
	public void enable(Identifier device);
	public void enable(Iterator devices);
	
	public void disable(Identifier device);
	public void disable(Iterator devices);
	
	// device information
	
	public String getLastKnownAddress(Identifier device);
	public String getHostName(Identifier device);
	public void setLastKnownAddress(Identifier device, String lastKnownAddress);
	
	public int getConnectionErrorCount(Identifier device);
	
	public String getType(Identifier device);
	public void setType(Identifier device, String type);
	
	public String getArchitecture(Identifier device);
	
	public boolean isEnabled(Identifier device);
	public boolean isDefined(Identifier device);
	public boolean isRegistered(Identifier device);
	public boolean isRestricted(Identifier device);
	
	public void setRestricted(Identifier device, boolean restricted);
	/**
	 * Applies one restricted flag to every device the Iterator yields.
	 */
	public void setRestricted(Iterator devices, boolean restricted);
	
	public Date getLastTimeUsed(Identifier device);
	public void setLastTimeUsed(Identifier device, Date time);
	
	/**
	 * Takes a single Date cut-off, in the same type that getLastTimeUsed returns.
	 */
	public void deleteAllUnusedSince(Date lastContactBefore);
	
	// statistics

	public int getNumberOfDevices();
	public int getNumberOfUnrestrictedDevices();
	
	public int getNumberOfActiveDevices(Date activeSince);
	
	public int getNumberOfDevicesUsingType(String deviceType);
	
	// types
	
	public void addDeviceType(String deviceType);
	public void addDeviceArchitecture(String architecture);
	/**
	 * Overload of addDeviceArchitecture with a writePack flag.
	 */
	public void addDeviceArchitecture(String architecture, boolean writePack);
	
	public void removeDeviceType(String deviceType);
	public void removeDeviceArchitecture(String architecture);
	
	/**
	 * Raw Collection; the element type is not fixed here.
	 */
	public Collection getDeviceTypeList();
	public Collection getDeviceArchitectureList();
	
	// firmware
	
	public Collection getDeviceFirmware(Identifier device);
	
	public void setDeviceFirmware(Identifier device, int pos, int deltaState);
	
	/**
	 * Returns one DeviceFirmware chosen by firmware_id, where the overload above returns a
	 * Collection.
	 */
	public DeviceFirmware getDeviceFirmware(Identifier device, int firmware_id);
	
	// info
	
	public boolean isDeviceTypeDefined(String type);
	public boolean isDeviceArchitectureDefined(String arch);
	
	public boolean deviceSupportsFirmwareDownload(Identifier device);

	// listeners
	
	public void addListener(DeviceManagerListener listener);
	
	// iterators
	
	public Iterator getDevices();
	
	/**
	 * Filters the device iteration to a single device type name.
	 */
	public Iterator getDevicesForDeviceType(String deviceType);
}
