package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.syralia.dp.apisrvint.DeviceFirmware;
import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

/**
 * This class performs DB messages on the
 * DeviceFirmware table. 
 * 
 */
public class DeviceFirmwareDB extends ObjectDB {
	
	/**
	 *  name of DeviceFirmware table  
	 */
	public static final String DB_TABLE = "DeviceFirmware";
	
	/**
	 *  DeviceFirmware table elements in string format for sql  
	 */
	public static final String[] DB_ELEMENTS = {
			"ID", "version", "target", "targetLastUpdated"
	};
	
	/** DeviceFirmware table elements types in 
	 * string format for sql 
	 */
	public static final String[] DB_TYPES = {
			"varchar(100)", "int", "int", "datetime"
	};

	/** DeviceFirmware table additional elements 
	 * (none) 
	 */
	public static final String[] DB_XELEMENTS = new String[0];
	
	/** 
	 * primary keys for DeviceFirmwareDB table in 
	 * array format 
	 */
	public static final String[] DB_KEYS = {
			"ID", "target"
	};
	
	/**
	 * Constructor that will set the table information
	 * for this DB
	 */
	public DeviceFirmwareDB() {
		super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}

	/**
	 * Creates a DeviceFirmware java object by loading the object
	 * from the database 
	 * @param _rs - ResultSet from DB query
	 * @return IdbObj - Object with the DeviceFirmware information
	 * @exception SQLException
	 */
	public IdbObj buildObject(ResultSet _rs) throws SQLException {
		// Columns are read by position starting at 1, in the order of DB_ELEMENTS: ID, version,
		// target, targetLastUpdated.
		int c = 1;
		String id = DB.getString(_rs, c++);
		int version = _rs.getInt(c++);
		int target = _rs.getInt(c++);
		Timestamp targetLastUpdated = _rs.getTimestamp(c++);

		DeviceFirmware deviceFirmware = 
			new DeviceFirmware(id, version, target, targetLastUpdated);
		return deviceFirmware;
	}
	
	/**
	 * Creates an array of objects for java 
	 * and orders them correctly to load into the 
	 * DeviceFirmware table Database
	 * 
	 * @param object - DeviceFirmware java object
	 * @return Object[] - Object array containing 
	 * DeviceFirmware Information
	 */
	public Object[] getElementObjects(IdbObj object) {
		DeviceFirmware deviceFirmware = (DeviceFirmware)object;	
		
		// The array is sized from DB_ELEMENTS and filled in column order, so its length and order
		// must stay in line with the declared elements.
		Object[] os = new Object[DB_ELEMENTS.length];
		int c = 0;
		os[c++] = deviceFirmware.getID();
		os[c++] = new Integer(deviceFirmware.getVersion());
		os[c++] = new Integer(deviceFirmware.getTarget());
		os[c++] = deviceFirmware.getTargetLastUpdated();
		return os;
	}
	
	/**
	 * Creates an key array of objects for java 
	 * and orders them correctly to load into the 
	 * DeviceFirmware table Database
	 * 
	 * @param object - DeviceFirmware java object
	 * @return Object[] - Object array containing 
	 * DeviceFirmware Information
	 */
	public Object[] getKeyObjects(IdbObj object) {
		DeviceFirmware deviceFirmware = (DeviceFirmware)object;
		// The key order (ID, target) follows DB_KEYS.
		Object[] os = {deviceFirmware.getID(), new Integer(deviceFirmware.getTarget())};
		return os;
	}
	
}
