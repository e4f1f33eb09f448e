package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.syralia.dp.apisrvint.Administrator;
import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

/**
 * Table mapping for Administrator rows. DB_ELEMENTS, DB_TYPES and the positions used in
 * buildObject and getElementObjects must stay in the same order.
 */
public class AdministratorDB extends ObjectDB {
    /* fields on Administrator DB*/
    public static final String [] DB_ELEMENTS =  {
	"userid",
	"password",
	"admlevel",
	"lastlogin",
        "adminspace"
    };    

    // Note that the "password" type is "varbinary" not "varchar"
    // unlike other password fields on other tables.
    // The reason for this is that while the plain password is a string,
    // the password is hashed and stored as a byte array.
    public static final String [] DB_TYPES = {
	"varchar(20)",
	"varbinary(20)",
        "int",
        "datetime",
        "varchar(256)"
    };
 
    /**
     * Table name passed to ObjectDB.
     */
    public static final String DB_TABLE = "Administrator";
    /**
     * Rows are keyed by userid alone, so update and delete match on the name only.
     */
    public static final String [] DB_KEYS = {
	"userid"
    };

    /**
     * Matches the varbinary(20) width of the password column.
     */
    public static final int MAX_PASSW_BYTES = 20;

    public AdministratorDB () {
	super (DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
    }

    /*
     * Creates the Administrator Java Object from a result set row
     */
    public IdbObj buildObject(ResultSet rs) throws SQLException {
	String userid = DB.getString (rs, 1);
	// The password column is read as raw bytes, not as a string.
	byte [] pw = rs.getBytes(2);
	int level = rs.getInt(3);
	Timestamp ts = rs.getTimestamp(4);
        String adminSpace = rs.getString(5);
	// adminSpace is set after construction because this constructor takes no admin space.
	Administrator obj = new Administrator (userid, pw, level, ts);
        obj.setAdminSpace(adminSpace);

	return obj;
    }

    /**
     * Gets an array of Objects to insert int the preparedStatement
     * values for this object
     * Used for Insert and Update
     * @param The Administrator Object.
     * @return The array of Objects to insert into prepareStatement DB.
     * @see getKeyObjects()
     */
    public Object [] getElementObjects (IdbObj idbobj) {
	Administrator ld = (Administrator) idbobj;

	Object [] info;
	// One slot for each column in DB_ELEMENTS, filled in column order.
	info = new Object [DB_ELEMENTS.length];

	info [0] = ld.getName();
	// Stores the encoded byte form, which must fit the 20-byte column.
	info [1] = ld.getEncodedPassword();
	info [2] = new Integer (ld.getLevel());
        info [3] = ld.getLastLogin();
        info [4] = ld.getAdminSpace();

	return info;
    }

    /**
     * Gets the key values as an array of Objects to where prepareStatement
     * values  for this object
     * Used for Update and Delete
     * @param The Administrator Object.
     * @return The array of Objects to insert into prepareStatement  for a delete or update.
     * @see getElementObjects()
     */

    public Object [] getKeyObjects (IdbObj idbobj) {

	Administrator ld = (Administrator) idbobj;
	Object [] info;
	// Only the single key column userid is bound here.
	info = new Object [1];
	
	info [0] = ld.getName();

	return info;
    }
}
