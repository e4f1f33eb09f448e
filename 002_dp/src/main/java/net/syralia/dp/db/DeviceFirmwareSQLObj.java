package net.syralia.dp.db;

import net.syralia.util.db.SQLObjUtils;
import net.syralia.util.db.WhereSQLAbs;

/**
 * This class is used to query the DeviceFirwareDB table
 * by device ID and target.
 * 
 */
public class DeviceFirmwareSQLObj extends WhereSQLAbs {
    
	/** Device ID  **/	
	protected String ID = null;
	
	/** 
	 * Target identifies the unique target object for any given 
	 * device; -1 means no target restriction.
	 */
	protected int target = -1;

	/**
	 * Used to set the target field
	 * 
	 * @param target this is the current target
	 *  
	 */
	public void setTarget(int target) {
		this.target = target;
	}

	/**
	 * Used to set the ID field
	 * 
	 * @param ID this is the device ID
	 *  
	 */
	public void setID(String ID) {
		this.ID = ID;
	}

	/**
	 * Creates a predicate for a SQL string based upon the device 
	 * Identification that is being passed to this object
	 * 
	 * @return predicate for SQL
	 */
	public String toString() {
		// The predicate starts empty, so with no target and no ID set the returned string is empty
		// and adds no restriction.
		String predicate = "";
		
		// A target of -1 is the default and adds no target condition.
		if (target != -1) {
			predicate = SQLObjUtils.addPredicate(predicate, 
					new StringBuffer().append("target = ").append(target).toString());
		} 
		
		// An empty ID is treated like a null one and adds no ID condition.
		if (ID != null && ! ID.equals("")) {
			// Single quotes are doubled so the ID stays inside the SQL literal
			if (noCase == true) {
				// When noCase is set, both sides are compared in upper case, so "abc" matches a
				// stored "ABC".
				predicate = SQLObjUtils.addPredicate(predicate, 
						new StringBuffer().append("UPPER(ID) = '").append(ID.toUpperCase().replace("'", "''")).append("'").toString());
			} else {
				predicate = SQLObjUtils.addPredicate(predicate, 
						new StringBuffer().append("ID = '").append(ID.replace("'", "''")).append("'").toString());
			}
		} 
		
		return predicate;
	}
}
