package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.apisrvint.Application;
import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

/**
 * Application DB table description class
 */

public class ApplicationDB extends ObjectDB{
    /* fields on Application DB*/
    public static final String [] DB_ELEMENTS =  {
	"name"
    };    

    /**
     * Must stay in step with DB_ELEMENTS.
     */
    public static final String [] DB_TYPES = {
	"varchar(100)"
    };
 
    public static final String DB_TABLE = "Application";

    /**
     * The single column is both the data and the key, so updating a row cannot change its name.
     */
    public static final String [] DB_KEYS = {
	"name"
    };

    public ApplicationDB () {

	super (DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);

    }

    /*
     * Creates the Application Java Object from a result set row
     */
    public IdbObj buildObject(ResultSet rs) throws SQLException {
	// Column 1 is name, the only column.
	String name = DB.getString (rs, 1);

	Application obj = new Application (name);

	return obj;
    }

    /**
     * Gets an array of Objects to insert int the preparedStatement
     * values for this object
     * Used for Insert and Update
     * @param The Application Object.
     * @return The array of Objects to insert into prepareStatement DB.
     * @see getKeyObjects()
     */
    public Object [] getElementObjects (IdbObj idbobj) {
	Application ld = (Application) idbobj;

	Object [] info;
	// Sized from DB_ELEMENTS so the array keeps one entry per column.
	info = new Object [DB_ELEMENTS.length];

	info [0] = ld.getName();

	return info;
    }

    /**
     * Gets the key values as an array of Objects to where prepareStatement
     * values  for this object
     * Used for Update and Delete
     * @param The Application Object.
     * @return The array of Objects to insert into prepareStatement  for a delete or update.
     * @see getElementObjects()
     */

    public Object [] getKeyObjects (IdbObj idbobj) {

	Application ld = (Application) idbobj;
	Object [] info;
	// Same value as the element array, because name is the key.
	info = new Object [1];
	
	info [0] = ld.getName();

	return info;
    }
}
