package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.apisrvint.DeviceArchitecture;
import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

/**
 * This class performs DB messages on the
 * DeviceArchitecture table. 
 * 
 */
public class DeviceArchitectureDB extends ObjectDB {

	/** DeviceArchitecture table elements in string format for sql  **/
	public static final String[] DB_ELEMENTS = {"name", "fwDownload"};
	/**DeviceArchitecture table elements types in string format for sql **/
    public static final String[] DB_TYPES = {"varchar(100)", "smallint"}; 
  	/** name of DeviceArchitecture table  **/
	public static final String DB_TABLE = "DeviceArchitecture";
	/** primary keys for DeviceArchitecture table in array format **/
	public static final String[] DB_KEYS = {"name"};
	
	/**
	 * Constructor to load the table
	 */
	public DeviceArchitectureDB() {
		super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}
	
	/**
	 * Creates a DeviceArchitecture java object by loading the object
	 * from the database 
	 * 
	 * @param  _rs - ResultSet from DB query
	 * @return IdbObj - object with DeviceArchitecture information
	 * @exception SQLException
	 */
	public IdbObj buildObject(ResultSet _rs) throws SQLException {
		// Columns are read by position starting at 1, so the order here must match DB_ELEMENTS:
		// name first, then fwDownload.
		int c = 1;
		String name = DB.getString(_rs, c++);
		// fwDownload is stored as a smallint; only the value 1 reads as true, so any other stored
		// number becomes false.
		boolean fwDownload = _rs.getInt(c++) == 1;
		DeviceArchitecture architecture = new DeviceArchitecture(name, fwDownload);
		return architecture;
	}

	/**
	 * Creates an array of objects for java 
	 * and orders them correctly to load into the 
	 * Device Architecture table
	 * 
	 * @param object - DeviceArchitecture java object
	 * @return Object[] - Object array containing 
	 * 		              DeviceArchitecture information
	 */
	public Object[] getElementObjects(IdbObj object) {
		DeviceArchitecture architecture = (DeviceArchitecture)object;
		// The array is sized from DB_ELEMENTS and filled in the same order, so adding a column
		// means adding one value here in the matching slot.
		Object[] os = new Object[DB_ELEMENTS.length];
		int c = 0;
		os[c++] = architecture.getName();
		// The boolean is written as 1 or 0 to fit the smallint column, which buildObject reads
		// back as true only for 1.
		os[c++] = new Integer(architecture.getFwDownload() ? 1 : 0);
		
		return os;
	}
	
	/**
	 * Creates an array of key objects for java 
	 * and orders them correctly to load into the 
	 * Device Architecture table
	 * 
	 * @param object - DeviceArchitecture java object
	 * @return Object[] - Object array containing 
	 * 		              DeviceArchitecture information
	 */
	public Object[] getKeyObjects(IdbObj object) {
		DeviceArchitecture architecture = (DeviceArchitecture)object;
		// The key array holds only the name, matching the single entry in DB_KEYS.
		Object[] os = {architecture.getName()};
        return os;
    }
}
