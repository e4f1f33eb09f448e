package net.syralia.dp.apisrvint;

import java.util.Date;

import net.syralia.util.db.IdbObj;

/**
 * <b>Class DeviceFirmware</b><br>
 * Object for firmware version information.
 */
public class DeviceFirmware implements IdbObj {

    private int version;
    private int target;
    private String ID;
    /**
     * This may be null, because the three-argument constructor passes null for it.
     */
    private Date targetLastUpdated;

/**
 * <b>Constructor (4 args)</b><br>
 */
    public DeviceFirmware(String ID, int version, int target,
			  Date targetLastUpdated) {
	this.ID = ID;
	this.version  = version;
	this.target  = target;
	this.targetLastUpdated = targetLastUpdated;
    }

/**
 * <b>Constructor (3 args)</b><br>
 */
    public DeviceFirmware(String ID, int version, int target) {
	this(ID, version, target, null);
    }

/**
 * <b>Method setVersion</b><br>
 */
    public void setVersion(int version) {
        this.version = version;
    }
    
/**
 * <b>Method getVersion</b><br>
 */
    public int getVersion() {
        return version;
    }

/**
 * <b>Method setTarget</b><br>
 */
    public void setTarget(int target){
	this.target = target;
    }

/**
 * <b>Method getTarget</b><br>
 */
    public int getTarget() {
	return target;
    }

/**
 * <b>Method setID</b><br>
 */
    public void setID(String ID){
	this.ID = ID;
    }

/**
 * <b>Method getID</b><br>
 */
    public String getID() {
	return ID;
    }

/**
 * <b>Method getName</b><br>
 *
 * Implements IdbObj.getName
 */
    public String getName() {
        // The IdbObj name is the decimal text of target, not the ID. For example, target 42 gives
        // "42".
        return "" + target;
    }

    /**
     * <b>Method getTargetLastUpdated</b><br>
     * @return target last updated date
     */
    public Date getTargetLastUpdated(){
    	return targetLastUpdated;
    }
    
    /**
     * <b>Method setTargetLastUpdated</b><br>
     * @param date
     */
    public void setTargetLastUpdated(Date date){
    	targetLastUpdated = date;
    }
    
}
