package com.pelviza.dms;

import java.util.HashMap;

/**
 * Keeps one DeviceDictionary for each device type and version.
 */
public class DeviceDictionaryManager {

	private static DeviceDictionaryManager instance = null;

	private HashMap dictionaries = new HashMap();

	/**
	 * Made on first use. The lock makes callers that come first at the same time share one
	 * instance.
	 */
	public static synchronized DeviceDictionaryManager getInstance() {
		if (instance == null)
			instance = new DeviceDictionaryManager();
		return instance;
	}

	public synchronized DeviceDictionary getDeviceInfo(String deviceType, String deviceVersion) {
		// The key joins type and version: type "X" and version "2" give "X/2".
		String key = deviceType + "/" + deviceVersion;
		DeviceDictionary dictionary = (DeviceDictionary)dictionaries.get(key);
		if (dictionary == null) {
			dictionary = new DeviceDictionary(deviceType, deviceVersion);
			// Later calls with the same type and version get this same instance.
			dictionaries.put(key, dictionary);
		}
		return dictionary;
	}
}
