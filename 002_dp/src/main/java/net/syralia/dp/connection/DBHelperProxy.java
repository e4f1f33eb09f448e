/*
 * Chooses per call between a local and a remote source for device data: when DB.hasDatabase()
 * reports a database, calls go to the device manager or to the local DBHelper methods, otherwise
 * to the DBHelper remote methods. Updates (updateLKA and the error counters) have no remote path
 * and are skipped without a database. Database availability is checked on every call, so it is
 * never cached.
 */
package net.syralia.dp.connection;

import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.db.DB;
import net.syralia.util.net.IPAddress;

public class DBHelperProxy {
	public static boolean hasDB() {
		return DB.hasDatabase();
	}

	public static boolean isDefined(DeviceIdentifier deviceId) {
		boolean result = false;
		if (hasDB()) {
			result = getDM().isDefined(deviceId);
		} else {
			// Returns false when the remote lookup fails, the same as for an undefined device.
			result = getIsDefinedRemote(deviceId);
		}
		return result;
	}

	public static boolean isRestricted(DeviceIdentifier deviceId) {
		boolean result = false;
		if (hasDB()) {
			result = getDM().isRestricted(deviceId);
		} else {
			result = getIsRestrictedRemote(deviceId);
		}
		return result;
	}
	
	private static DeviceManagerImpl getDM()
	{
		return DeviceManagerImpl.getInstance();		
	}

	public static void updateLKA(DeviceIdentifier deviceId, IPAddress ip) {
		// Without a database the address is not recorded anywhere.
		if (DB.hasDatabase()) {
			DBHelper.updateLKA(deviceId, ip);
		}
	}

	public static String getLKA(DeviceIdentifier deviceId) {
		String result = null;
		if (DB.hasDatabase()) {
			result = DBHelper.getLKA(deviceId);
		} else {
			// Null if the remote request fails.
			result = DBHelper.getLKARemote(deviceId);
		}

		return result;
	}

	public static String getDeviceTypeString(DeviceIdentifier deviceId) {
		String result = null;
		if (DB.hasDatabase()) {
			result = DBHelper.getDeviceTypeString(deviceId);
		} else {
			result = DBHelper.getDeviceTypeStringRemote(deviceId);
		}

		return result;
	}

	public static void incrAICErrorCount(DeviceIdentifier deviceId) {
		if (DB.hasDatabase()) {
			DBHelper.incrAICErrorCount(deviceId);
		}
	}

	public static void resetAICErrorCount(DeviceIdentifier deviceId) {
		if (DB.hasDatabase()) {
			DBHelper.resetAICErrorCount(deviceId);
		}
	}

	/**
	 * Always goes to the remote service, whether or not a database is present.
	 */
	public static String getDeviceStatusRemote(DeviceIdentifier deviceId) {
		return DBHelper.getDeviceStatusRemote(deviceId);
	}

	public static boolean getIsDefinedRemote(DeviceIdentifier deviceId) {
		return DBHelper.getIsDefinedRemote(deviceId);
	}

	public static boolean getIsRestrictedRemote(DeviceIdentifier deviceId) {
		return DBHelper.getIsRestrictedRemote(deviceId);
	}
}
