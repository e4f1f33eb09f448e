package com.pelviza.dms;

import com.pelviza.config.util.SystemLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.syralia.util.db.DB;

/**
 * The store of the soft devices: for each device and key one serialized object in the table
 * SoftDeviceData of the server's database. Failures are logged; a lookup that fails gives null.
 */
public class SoftDevicePersistencyManager {

	/** The SoftDevice itself. */
	public static final String SD_CORE_KEY = "core";
	/** Its cached settings tree (KvpNode). */
	public static final String SD_SETTINGS_KEY = "settings";
	/** Its cached state tree (KvpNode). */
	public static final String SD_STATE_KEY = "state";
	/** The settings tree of its last backup (KvpNode). */
	public static final String SD_BACKUP_KEY = "backup";

	/**
	 * Returns the object stored for the device under the key, or null.
	 */
	public static Object getObject(String deviceId, String key) {
		try {
			PreparedStatement ps = new DB().getConnection().prepareStatement(
					"SELECT data FROM SoftDeviceData WHERE deviceID = ? AND dataKey = ?");
			try {
				ps.setString(1, deviceId);
				ps.setString(2, key);
				ResultSet rs = ps.executeQuery();
				// No row gives null, as a failed read does, so callers cannot tell the two apart.
				if (!rs.next())
					return null;
				// The stored class must still load and be serial-compatible; otherwise the read
				// fails, is logged and gives null.
				return new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(1))).readObject();
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			SystemLog.log("SoftDeviceDataNotRead " + deviceId + " " + key, e);
			return null;
		}
	}

	/**
	 * Stores the object for the device under the key, in place of an earlier one.
	 */
	public static void putObject(String deviceId, String key, Object value) {
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// The whole object graph must be Serializable; otherwise writeObject throws, the
			// failure is logged and nothing is stored.
			ObjectOutputStream out = new ObjectOutputStream(data);
			out.writeObject(value);
			out.close();
			// ON CONFLICT keeps one row per device and key. It needs a unique constraint on
			// (deviceID, dataKey).
			PreparedStatement ps = new DB().getConnection().prepareStatement(
					"INSERT INTO SoftDeviceData (deviceID, dataKey, data) VALUES (?, ?, ?)"
					+ " ON CONFLICT (deviceID, dataKey) DO UPDATE SET data = EXCLUDED.data");
			try {
				ps.setString(1, deviceId);
				ps.setString(2, key);
				ps.setBytes(3, data.toByteArray());
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			SystemLog.log("SoftDeviceDataNotStored " + deviceId + " " + key, e);
		}
	}

	/**
	 * Removes everything stored for the device.
	 */
	public static void remove(String deviceId) {
		// A null key drops the key condition, so every row of the device goes.
		remove(deviceId, null);
	}

	/**
	 * Removes what is stored for the device under the key (null: under every key).
	 */
	static void remove(String deviceId, String key) {
		try {
			PreparedStatement ps = new DB().getConnection().prepareStatement(
					"DELETE FROM SoftDeviceData WHERE deviceID = ?" + (key != null ? " AND dataKey = ?" : ""));
			try {
				ps.setString(1, deviceId);
				// The second parameter exists only when a key is given.
				if (key != null)
					ps.setString(2, key);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			SystemLog.log("SoftDeviceDataNotRemoved " + deviceId, e);
		}
	}
}
