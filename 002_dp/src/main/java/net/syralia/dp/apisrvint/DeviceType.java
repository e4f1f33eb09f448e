package net.syralia.dp.apisrvint;

import net.syralia.dp.db.DeviceTypeDB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.IdbRepl;
import net.syralia.util.db.SQLgen;

/**
 * <b>Class DeviceType</b><br>
 * Object for device type information.
 */
public class DeviceType implements IdbObj, IdbRepl {

    private String name;

    /**
     * <b>Constructor</b>
     */
    public DeviceType(String name) {
        this.name = name;
    }

    public DeviceType() { }

    /**
     * <b>Method setName</b><br>
     * Implementation of IdbRepl.java method.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * <b>Method getName</b><br>
     * Implementation of IdbObj.java method.
     */
    public String getName() {
        // This throws NullPointerException if the no-argument constructor was used and setName was
        // never called.
        return name.toString();
    }

    /**
     * <b>Method getTableName</b><br>
     * @return Retrieves a String containing the name of the table to store information
     * for this object.
     */
    public String getTableName() {
        //Look up the table name in the SQLGen class.
        return ((SQLgen)(new DeviceTypeDB())).getTableName();
    }

    /**
     * <b>Method getDbType</b><br>
     * @param elementName A String containing the name of the element to retrieve the DB type of.
     * @return Retrieves a String containing the type of the element in the DB.
     * @exception IllegalArgumentException the requested element does not exist.
     */
    public String getDbType(String elementName) {
        //Get a reference to the SQLgen component
        SQLgen genSQL = new DeviceTypeDB();

        // This relies on SQLgen.getDbType returning null for an unknown element, and turns that
        // null into an IllegalArgumentException that names the table.
        String value = genSQL.getDbType(elementName);

        if (value == null) {
            throw new IllegalArgumentException("Unable to find DB type for element "+elementName+" in table "+genSQL.getTableName());
        }

        return value;
    }

    /**
     * <b>Method getDepLevel</b><br>
     * Retrieves the dependency level.
     */
    public int getDepLevel() {
        return(1);			       
    }

}
