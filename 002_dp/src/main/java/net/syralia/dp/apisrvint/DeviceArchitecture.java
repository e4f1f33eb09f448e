package net.syralia.dp.apisrvint;

import net.syralia.dp.db.DeviceArchitectureDB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.IdbRepl;
import net.syralia.util.db.SQLgen;

/**
 * <b>Class DeviceArchitecture</b><br>
 * Object for device architecture information.
 */
public class DeviceArchitecture implements IdbObj, IdbRepl {

    /**
     * name starts out null when the no-argument constructor is used, and stays null until setName
     * is called.
     */
    private String name;
    private boolean fwDownload;

    /**
     * <b>Constructor</b>
     */
    public DeviceArchitecture(String name, boolean fwDownload) {
        this.name = name;
        this.fwDownload = fwDownload;
    }

    /**
     * The no-argument constructor leaves name null and fwDownload false, to be filled in later
     * through the setters.
     */
    public DeviceArchitecture() { }

    /**
     * <b>Method setName</b><br>
     * Implementation of IdbRepl.java method.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setFwDownload(boolean fwDownload) {
		this.fwDownload = fwDownload;
	}

    public boolean getFwDownload(){
    	return fwDownload;
    }
    
    /**
     * <b>Method getName</b><br>
     * Implementation of IdbObj.java method.
     */
    public String getName() {
        // This throws NullPointerException if name was never set.
        return name.toString();
    }

    
    /**
     * <b>Method getTableName</b><br>
     * @return Retrieves a String containing the name of the table to store information
     * for this object.
     */
    public String getTableName() {
        //Look up the table name in the SQLGen class.
        return ((SQLgen)(new DeviceArchitectureDB())).getTableName();
    }

    /**
     * <b>Method getDbType</b><br>
     * @param elementName A String containing the name of an element in this table.
     * @return Retrieves a String containing the type of the element in the DB.
     * @exception IllegalArgumentException the requested element does not exist.
     */
    public String getDbType(String elementName) {
        //Get a reference to the SQLgen component
        SQLgen genSQL = new DeviceArchitectureDB();

        //Get the list of element names and element types
        String elementNames[] = genSQL.getElementNames();
        // The names and types arrays are expected to be parallel, so index i in one matches index
        // i in the other. Names are compared without regard to case.
        String elementTypes[] = genSQL.getElementTypes();

        //Match the element name passed in with all the names to find its index position.
        for(int i = 0; i < elementNames.length; i++) {
            // The first match wins. A null elementName never matches and ends in the
            // IllegalArgumentException below.
            if(elementNames[i].equalsIgnoreCase(elementName)) {
                return(elementTypes[i]);
            }
        }

        //If we're here, the element was not found
        throw new IllegalArgumentException("Unable to find DB type for element "+elementName);
    }

    /**
     * <b>Method getDepLevel</b><br>
     * Retrieves the dependency level.
     */
    public int getDepLevel() {
        // This is a fixed dependency level of 1 for every instance.
        return(1);			       
    }

}
