package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.protocol.common.DeviceID;
import net.syralia.security.KeyMgmt;
import net.syralia.security.MissingMasterKeyException;
import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;
import net.syralia.util.security.EncrKey;

/**
 * Table mapping for managed devices; column order in DB_ELEMENTS must match DB_TYPES, buildObject
 * and getElementObjects.
 */
public class ManagedDeviceDB extends ObjectDB {
	public static final int MAX_KEY_BYTES = 256;

	public static final String DB_ELEMENTS[] = {
		"ManagedDevice.ID", /* ID */
		"deviceTypeName",
		"application",
		"status",
		"lastUsed",
		"devKey",
		"deviceArchitecture",
		"LKA",
		"aicErrors",
		"hostName",
		"type"
	};
	
	/**
	 * One entry per DB_ELEMENTS column, same order; the first entry is the type of the ID column.
	 */
	public static final String DB_TYPES[] = {
		"varchar(100)", /* deviceTypeName */
		"varchar(100)", /* deviceTypeName */
		"varchar(100)",	/* application */
		"int", /* status */
		"dateTime", /* lastUsed */
		"varbinary(272)", 	/* devKey */
		"varchar(100)", /* deviceArchitecture */
		"varchar(123)", /* LKA */
		"int",	/* aicErrors */
		"varchar(100)",	/* hostName */
		"int" /* type */
	};

	public static final String DB_TABLE = "ManagedDevice";
	
	public static final String DB_KEYS[] = {
		"ManagedDevice.ID"
	};
	
	public ManagedDeviceDB () {
		super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}
	
	protected ManagedDeviceDB (String tables, String[] fields, String[] types, String[] keys) {
		// Subclasses append their own columns after these, so the ManagedDevice columns always
		// occupy positions 1 to 11.
		super(tables, cat(DB_ELEMENTS,fields),  cat(DB_TYPES,types),  cat(DB_KEYS,keys));
	}
	
	protected int getNbElements () {
		return super.getNbElements() + DB_ELEMENTS.length;
	}


	/**
	 * Convert a Resultset into a ManagedDevice
	 * 
	 * @param rs A Resultset
	 * @return A ManagedDevice
	 * @throws SQLException
	 */
	public IdbObj buildObject (ResultSet rs) throws SQLException {
		// Column indexes are 1-based and follow DB_ELEMENTS order.
		String _devId = DB.getString(rs, 1);
		String _devType = DB.getString(rs, 2);
		String _application = DB.getString(rs,3);
		int _status = rs.getInt(4);
		Timestamp _lastUsed = rs.getTimestamp(5);
		byte[] _devKeyBytes = rs.getBytes(6);
		String _arch = DB.getString(rs, 7);
		String _lka = DB.getString(rs, 8);
		int _aicErrors = rs.getInt(9);
		String _hostName = DB.getString(rs, 10);
		int _type = rs.getInt(11);
		
		ManagedDevice mDev = new ManagedDevice(_devId, _devType, _application,
				_status, _lastUsed, _devKeyBytes, _arch, _lka, _aicErrors, _hostName);
		// The constructor takes no type, so it is applied separately.
		mDev.setType(_type);
		return mDev;
	}
	
		
	/**
	 * Convert a ManagedDevice into a list of Object for creating a 
	 * new row within the ManagedDevice DB
	 * @param o A ManagedDevice object
	 * @return An array of objects built from the ManagedDevice
	 */
	
	public Object[] getElementObjects(IdbObj o) {
		ManagedDevice dev = (ManagedDevice)o;
		Object[] objs = new Object[DB_ELEMENTS.length];
		
		objs[0] = dev.getName();
		objs[1] = dev.getDeviceType();
		objs[2] = dev.getApplication();
		objs[3] = new Integer(dev.getStatus());
		objs[4] = dev.getLastUsed();
		// A device without a key gets one generated from its ID before the row is written; this
		// also stores the key on the device object.
		if (dev.getDevKey() == null) {
			dev.setDevKey( genKey(dev.getDeviceID()));
		}
		// Column 6 receives the encoded form of the key, not the EncrKey object.
		objs[5] = dev.getEncodedDevKey();
		objs[6] = dev.getDeviceArchitecture();
		objs[7] = dev.getLKA();
		objs[8] = new Integer(dev.getAicErrors());
		objs[9] = dev.getHostName();
		objs[10] = new Integer(dev.getType());

		return objs;
	}
	
	/**
	 * Generate a key based on a device ID
	 * @param devId A device ID
	 * @return A key, or null if the device ID is invalid
	 */
	private EncrKey genKey (String devId) {
		// Devices whose ID bytes begin with this 15-byte prefix take the derived-key branch below.
		byte[] dummyEquivalent = new byte[] {0,0,0,0,0,0,0,0,0,0,0,-1,-1,0,0};
		byte[] devIdArray;
		// An ID that DeviceID rejects yields a null key instead of an exception.
		try {
			devIdArray = new DeviceID(devId).getBytes();
		}
		catch (IllegalArgumentException e) {
			return null;
		}
		int i=0;
		while (i<dummyEquivalent.length && devIdArray[i] == dummyEquivalent[i]) i++;
		byte[] keyValue;
		
		// Devices matching the dummy prefix get a key derived from the last ID byte
		if (i == dummyEquivalent.length) {
			keyValue = new byte[MAX_KEY_BYTES];
			for (int j=0; j<MAX_KEY_BYTES; j++) {
				// Byte j is j plus the last ID byte minus 1, wrapped to a byte. For example, last
				// byte 5 gives 4, 5, 6, and so on.
				keyValue[j] = (byte)(j+devIdArray[devIdArray.length-1]-1);
			}
		} else {
			DbSecurity sec = new DbSecurity();
		
			try {
				keyValue = KeyMgmt.genIdKey(sec, devIdArray);
			} catch (MissingMasterKeyException e) {
				// The checked exception is rethrown unchecked, so a missing master key aborts the
				// insert.
				throw new RuntimeException(e.getMessage());
			}
		}
		
		return new EncrKey(keyValue);
	}

	
	/**  Get the objects (keys) for a DELETE statement
	 * 
	 * @param o A ManagedDevice
	 * @return An array of objects
	 */
	public Object[] getKeyObjects(IdbObj o) {
		
		// Only the ID column is used to identify the row.
		ManagedDevice dev = (ManagedDevice)o;
		
		Object[] obj = new Object[] {
				dev.getName()
		};
		return obj;

	}
	
}
