package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

/**
 * CMCUser DB table description class
 */

public class CMCUserDB extends ObjectDB{
    /* fields on DB*/
    public static final String [] DB_ELEMENTS =  {
	"ID",
	"userId",
	"fullName",
        "browserHost",
        "httpSessionId",
        "loginTime"
    };
 
    /**
     * Positions must match DB_ELEMENTS and the column indexes in buildObject.
     */
    public static final String [] DB_TYPES = {
	"int",
	"varchar(20)",
        "varchar(255)",
        "varchar(255)",
        "varchar(255)",
        "datetime"
    };

    public static final String DB_TABLE = "CMCUser";
    /**
     * Update and delete match on ID only.
     */
    public static final String [] DB_KEYS = {
	"ID"    
    };
    
   
    /**
     * Sequence name passed to ObjectDB for generating IDs.
     */
    public static final String SEQ_STRING = "CMCUserSeq";

    public CMCUserDB () {
	
	super (SEQ_STRING, DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
        
    }

    /**
     * Creates the CMCUser Java Object from a result set row
     */
    public IdbObj buildObject(ResultSet rs) throws SQLException {
        
        // Column indexes follow the DB_ELEMENTS order.
        int ID = rs.getInt(1);
        String userId = DB.getString (rs, 2);
        String fullName = DB.getString (rs, 3);
        String browserHost = DB.getString (rs, 4);
        String httpSessionId = DB.getString (rs, 5);
        Timestamp loginTime = rs.getTimestamp(6);
        CMCUser obj = new CMCUser (ID, userId, fullName, browserHost, httpSessionId, loginTime);
        
	return (IdbObj)obj;
    }

    /**
     * Gets an array of Objects to insert int the preparedStatement
     * values for this object
     * Used for Insert and Update
     * @param The CMCUser Object.
     * @return The array of Objects to insert into prepareStatement DB.
     * describes strucutre of table.
     * @see getKeyObjects()
     */
    public Object [] getElementObjects (IdbObj idbobj) {
	CMCUser ld = (CMCUser) idbobj;

	Object [] info;
	info = new Object [DB_ELEMENTS.length];
        
	// Writes the ID as its decimal string, since getName returns the ID text, so the int column
	// receives a string value.
	info [0] = ld.getName();
	info [1] = ld.getUserId();
	info [2] = ld.getFullName();
	info [3] = ld.getBrowserHost();
        info [4] = ld.getHttpSessionId();
        // A Timestamp read back from the database is passed on unchanged.
        info [5] = ld.getLoginTime();
        return info;
    }

    /**
     * Gets the key values as an array of Objects to where prepareStatement
     * values  for this object
     * Used for Update and Delete
     * @param The CMCUser Object.
     * @return The array of Objects to insert into prepareStatement  for a delete or update.
     * @see getElementObjects()
     */

    public Object [] getKeyObjects (IdbObj idbobj) {

	CMCUser ld = (CMCUser) idbobj;
	Object [] info;
	info = new Object [1];
        
	// The key is bound as an Integer, unlike the string ID in getElementObjects.
	info [0] = new Integer (ld.getID());
	return info;
    }
 }
