package net.syralia.rm.utility;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.dp.persistent.PersistencyManager;
import net.syralia.dp.persistent.SimplePredicate;
import net.syralia.util.log.Log;

/**
 * This utility maintains a cache of host names used by managed devices.
 * The cache is loaded from the database on first use.
 *
 * <pre>
 * Tests for Duplicates:<br/>
 *   if (HostNameUtils.isDuplicate("my-new-name")) {
 *   	// do something
 *   }
 * Add new claimed name to central cache
 *   HostNameUtils.addDeviceHostName("device-id", "my-new-name");
 * 
 * Remove name from cache
 *   HostNameUtils.removeDeviceHostName("device-id", "my-new-name");
 * 
 * To validate a name that may be used as a device name
 *   if (!HostNameUtils.isValidName("my-new-name")) {
 *   	// do something
 *   }
 * </pre>
 *
 */
public class HostNameUtils {
	/**
	 * Lazily created singleton. The cache and all locks hang off this one instance.
	 */
	private static HostNameUtils instance;
	
	private HostNameUtils() {
	}
	
	public static HostNameUtils getInstance() {
		if (instance == null) {
			instance = new HostNameUtils();
		}
		return instance;
	}

	// HostName unique check methods
	private HashMap namesCache; // place to store host names
	
	/**
	 * @param name
	 * @return true if known to be unique with current cached info.
	 */
	public static boolean isUnique(String name) {
		// Names are lower-cased here and when stored, so lookups ignore case. A null name throws
		// NullPointerException.
		return getInstance()._isUnique(name.toLowerCase());
	}

	/**
	 * @param name
	 * @return true if known to be a duplicate with current cached info.
	 */
	public static boolean isDuplicate(String name) {
		return !getInstance()._isUnique(name.toLowerCase());
	}
	
	private boolean _isUnique(String name) {
		this.initializeHostNames();
		boolean onFile = false;
		// All cache access locks on the singleton itself, the same monitor used by
		// initializeHostNames.
		synchronized (instance) {
			onFile = this.namesCache.containsKey(name);
		}
		return !onFile;
	}

	private void initializeHostNames() {
		synchronized (instance) {
			if (this.namesCache == null) {
				this.namesCache = new HashMap();
				// Resetting to null makes the next call retry the database load instead of working
				// from a partly filled cache.
				if (!this.loadHostNames()) {
					// On failure null out this
					this.namesCache = null;
				}
			}
		}
	}
	
	private boolean loadHostNames() {
		try {
			PersistencyManager pm = new PersistencyManager();
			SimplePredicate predicate = new SimplePredicate("hostName", 1, "");
			// The ManagedDevice Class is resolved once and kept in managedDeviceClass.
			ArrayList devices = pm.getInstances(managedDeviceClass == null ? (managedDeviceClass = classForName("net.syralia.dp.apisrvint.ManagedDevice")) : managedDeviceClass, predicate);
			Iterator it = devices.iterator();
			while (it.hasNext()) {
				ManagedDevice device = (ManagedDevice) it.next();
				// Keys are lower-cased host names and values are device IDs. If two devices share
				// a name, the later one wins.
				this.namesCache.put(device.getHostName().toLowerCase(), device.getDeviceID());
			}
			return true;
		} catch (SQLException e) {
			Log.log(this, "Error loading host names from database", 8, 66);
			return false;
		}
	}

	/**
	 * @param name
	 * @return true if valid with current validation process.
	 */
	public static boolean isValidName(String name) {
		// Any failure from _assertInvalidName, including one caused by a null name, counts as
		// invalid.
		try {
			getInstance()._assertInvalidName(name);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @param name
	 * @return true if invalid with current validation process.
	 */
	public static boolean isInvalidName(String name) {
		try {
			getInstance()._assertInvalidName(name);
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * @param name
	 * @throws RuntimeException if the name is invalid
	 */
	public static void assertInvalidName(String name) throws RuntimeException {
		getInstance()._assertInvalidName(name);
	}
	
	/**
	 * Throws on the first broken rule. An empty name passes the dash checks and the loop, then is
	 * rejected as all numeric. "12-34" is rejected too, since dashes do not count as letters.
	 */
	private void _assertInvalidName(String name) {
		/*
		 * A name must not start or end with a dash, may only contain
		 * letters, digits and dashes, and must not be all numeric.
		 */
		try {
			if (name.startsWith("-")) {
				throw new RuntimeException("Device name \""+name+"\" must not start with a dash character");
			}
			if (name.endsWith("-")) {
				throw new RuntimeException("Device name \""+name+"\" must not end with a dash character");
			}
			
			boolean uinumeric = true;
			for (int i = 0; i < name.length(); ++i) {
				String chr = name.substring(i, i+1);
				boolean islowercase = chr.matches("[a-z]");
				boolean isuppercase = chr.matches("[A-Z]");
				boolean isnumeric = chr.matches("[0-9]");
				boolean isaspecial = "-".equals(chr);
				
				if (islowercase || isuppercase) {
					uinumeric = false;
				} 
				if (!(islowercase || isuppercase || isnumeric || isaspecial)) {
					throw new RuntimeException(formatNameError(name, i));
				}
			}
			if (uinumeric) {
				throw new RuntimeException("Device name \""+name+"\" must not consist of all numeric values");
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	private String formatNameError(String name, int pos) {
		return "Device name invalid character \""+name.substring(pos, pos+1)+"\" at "+invCharPtr(name, pos); 
	}
	/**
	 * Marks the bad character. For "ab_c" at pos 2, inserting "<<" at 3 gives "ab_<<c", then ">>"
	 * at 2 gives "ab>>_<<c". The ">>" goes in last so pos still points at the character.
	 */
	private String invCharPtr(String name, int pos) {
		StringBuffer sb = new StringBuffer(name);
		if (pos >= name.length()) {
			sb.append("<<");
		} else {
			sb.insert(pos+1, "<<");
		}
		sb.insert(pos, ">>");
		return sb.toString();
	}

	public static void addDeviceHostName(String deviceID, String hostName) {
		// Lower-cased before the check below, so a null hostName throws here. Only empty names
		// reach the check and are dropped.
		getInstance()._addDeviceHostName(deviceID, hostName.toLowerCase());
	}

	private void _addDeviceHostName(String deviceID, String hostName) {
		if (hostName != null && !"".equals(hostName)) {
			this.initializeHostNames();
			synchronized (instance) {
				this.namesCache.put(hostName, deviceID);
			}
		}
	}

	public static void removeDeviceHostName(String hostName) {
		getInstance()._removeDeviceHostName(null, hostName.toLowerCase());
	}
	
	public static void removeDeviceHostName(String deviceID, String hostName) {
		getInstance()._removeDeviceHostName(deviceID, hostName.toLowerCase());
	}
	
	private void _removeDeviceHostName(String deviceID, String hostName) {
		if (hostName != null && !"".equals(hostName)) {
			this.initializeHostNames();
			// With no device ID the name is removed whatever device owns it. Otherwise it is
			// removed only if that device owns it.
			if (deviceID == null) {
				synchronized (instance) {
					this.namesCache.remove(hostName);
				}
			} else {
				String dID = (String) this.namesCache.get(hostName);
				if (dID != null && dID.equals(deviceID)) {
					synchronized (instance) {
						this.namesCache.remove(hostName);
					}
				}
			}
		}
	}
	static Class managedDeviceClass;
	
	/**
	 * A missing class becomes NoClassDefFoundError, so callers need no checked exception.
	 */
	static Class classForName(String fqcn) {
		try {
			return Class.forName(fqcn);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage()); 
		}
	}
}
