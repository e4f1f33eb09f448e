package net.syralia.dp.db;

import java.util.HashMap;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.DeviceConnectionListener;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.Cache;

/**
 * This class is designed to handle the 
 * caching of a device 
 * 
 */
public class DeviceCache implements DeviceConnectionListener {

	/**
	 * Constants for the cache size and expiration parameteres
	 */
	private static final String CACHE_MAX_PROPERTY = "server.perf.cache.max";
	private static final int CACHE_MAX_DEFAULT = 1000; 
	private static final String CACHE_EXPIRE_PROPERTY = "server.perf.cache.expire";
	private static final int CACHE_EXPIRE_DEFAULT = 10;
	private int maxEntries;
	private int expirEntries;
	
	/** This class is a singleton. It is used by other classes, 
	 * within the jvm, via the getInstance class below.
	 */
	private static DeviceCache instance = null;

	/**
	 * This class does the actual caching of the information
	 */
	protected Cache cache = null;

	/**
	 * The default constructor creates the cache from the configured properties.
	 */
	private DeviceCache() {
		createCache();
	}

	/**
	 * getInstance returns the singelton instance of the device cash.
	 * 
	 * @return DeviceCache 
	 */
	public static DeviceCache getInstance() {
		// The instance is created lazily without synchronization, so two threads calling this at
		// the same time could each build a cache.
		if (instance == null) {
			instance = new DeviceCache();
		}
		return instance;
	}
	
	/**
	 * interface to DeviceConnectionListener to in indicate new device connections.
	 * 
	 */
	public void newConnection(DeviceIdentifier device) {	}
	
	/**
	 * interface to DeviceConnectionListener to in indicate device dropped.
	 * 
	 */
	public void lostConnection(DeviceIdentifier device) {
		// A lost connection removes both the device entry and its firmware entry, which are stored
		// under separate keys.
		dropDevice(device.toString());
		dropDeviceFirmware(device.toString());
	}
	
	/**
	 * reset recreates the cache.
	 */
	public void reset() {
		createCache();
	}
	
	/**
	 * gets an exisiting device agent from the cache
	 *  
	 * @param deviceID
	 * @return ManagedDevice
	 */
	public ManagedDevice getDevice(String deviceID) {
		ManagedDevice md = null;

		// A null ID returns null without touching the cache.
		if (deviceID != null) { 
			md = (ManagedDevice)cache.get(deviceID);
		}
		return md;
	}

	/**
	 * Put the device agent in the cash.
	 * 
	 * @param md Managed Device agent
	 */
	public void putDevice(ManagedDevice md) {
		// Devices without an ID are ignored, since the ID is the cache key.
		if (md != null && md.getDeviceID() != null) {
			cache.put(md.getDeviceID(), md);
		}
	}

	/**
	 * Update the device agent in the cash.
	 * 
	 * @param md Managed Device agent
	 */
	public void updateDevice(ManagedDevice md) {
		if (md != null && md.getDeviceID() != null) {
			cache.update(md.getDeviceID(), md);
		}
	}
	
	/**
	 * drop the device from the cash
	 * 
	 * @param deviceID
	 */
	public void dropDevice(String deviceID) {
		if (deviceID != null) {
			cache.drop(deviceID);
		}
	}

	/**
	 * Get the fireware from the cash.
	 * 
	 * @param deviceID
	 * @return HashMap
	 */
	public HashMap getDeviceFirmware(String deviceID) {
		HashMap fwHashMap = null;

		if (deviceID != null) {
			// Firmware entries share the cache with devices and are keyed as "FW" plus the device
			// ID, so device "123" is stored under "FW123" and cannot collide with the device's own
			// entry.
			String fw_deviceID = new StringBuffer().append("FW").append(deviceID).toString();
			fwHashMap = (HashMap)cache.get(fw_deviceID);
		}
		return fwHashMap;
	}
	
	/**
	 * put the fimeware in the cash.
	 * 
	 * @param deviceID
	 * @param fwHashMap
	 */
	public void putDeviceFirmware(String deviceID, HashMap fwHashMap) {
		// Nothing is stored when either the ID or the map is null.
		if (deviceID != null && fwHashMap != null) {
			String fw_deviceID = new StringBuffer().append("FW").append(deviceID).toString();
			cache.put(fw_deviceID, fwHashMap);
		}
	}
	
	/**
	 * reload a fimeware context into the cash.
	 * 
	 * @param deviceID
	 * @param fwHashMap
	 */
	public void updateDeviceFirmware(String deviceID, HashMap fwHashMap) {
		if (deviceID != null && fwHashMap != null) {
			String fw_deviceID = new StringBuffer().append("FW").append(deviceID).toString();
			cache.update(fw_deviceID, fwHashMap);
		}
	}
	
	/**
	 * drop the firmware context from the cash.
	 * 
	 * @param deviceID
	 */	
	public void dropDeviceFirmware(String deviceID) {
		if (deviceID != null) {
			String fw_deviceID = new StringBuffer().append("FW").append(deviceID).toString();
			cache.drop(fw_deviceID);
		}
	}

	/**
	 * create the cache properties.
	 */
	private void createCache() {
		// The size and expiry are read again on every call, so reset picks up changed property
		// values; the defaults are 1000 entries and 10 for expiry.
		maxEntries = PropertiesManager.getInstance().getNumericProperty(CACHE_MAX_PROPERTY, CACHE_MAX_DEFAULT);
		expirEntries = PropertiesManager.getInstance().getNumericProperty(CACHE_EXPIRE_PROPERTY, CACHE_EXPIRE_DEFAULT);
		// Building a new Cache discards every entry held before.
		cache = new Cache(expirEntries, maxEntries);	
	}
}
