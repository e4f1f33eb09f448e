/*
 * Supplies per-device key bytes for the security layer, reading DeviceCache first and falling back
 * to the managedDevice table. It also registers a new device with a given key in both the cache
 * and the database.
 */
package net.syralia.dp.db;

import java.sql.SQLException;
import java.util.Date;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.security.IDbSecurity;
import net.syralia.util.security.EncrKey;

public class DbSecurity implements IDbSecurity{
	public byte[] getDbKey(String devId) {
		ManagedDevice mdev = DeviceCache.getInstance().getDevice(devId);
		if (mdev == null) {
			ConfigDB db = new ConfigDB();
			if (db == null)
				throw new NullPointerException();
			mdev = (ManagedDevice)db.managedDevice.get(devId);
			DeviceCache.getInstance().putDevice(mdev);
		}
		        
		// Returns the encoded key bytes, or null when the device is found in neither the cache nor
		// the table.
		if (mdev != null) {return mdev.getDevKey().getEncoded();}
		return null;
	}
	
	public void writeDevice(String devId, byte[] devKeyBytes) throws SQLException {
		ConfigDB db = new ConfigDB();
		ManagedDevice newDev = new ManagedDevice(devId,
			"unknown","unknown","unknown", 1, new Date());
		newDev.setDevKey(new EncrKey(devKeyBytes));
		newDev.setType(1);
		DeviceCache.getInstance().putDevice(newDev);
		if (!db.managedDevice.add(newDev, true)) {
			throw new SQLException();
		}		
	}
}
