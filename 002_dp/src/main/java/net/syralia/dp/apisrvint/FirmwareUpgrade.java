package net.syralia.dp.apisrvint;

import net.syralia.util.db.IdbObj;

/**
 * Much like a firmware image, the firmware upgrade is represented in the same
 * object. A firmware upgrade has the same information as a regular firmware.
 * The only difference is the methods, which information is used for.
 * 
 */

public class FirmwareUpgrade implements IdbObj {

	/**
	 * An upgrade moves a device from versionOld to versionNew on the given target and device type
	 * and architecture.
	 */
	private int versionOld;

	private int versionNew;

	private int target;

	private String deviceType;

	private String deviceArchitecture;

	private String description;

	/** it has the value of the device class group (which may or may not be a subscriber class) to which the firmware upgrade applies,
	 *  otherwise it is null.   */
	private String groupQualifier;
	
	/**
	 * groupQualifier may be null, which means the upgrade is not tied to a group.
	 */
	public FirmwareUpgrade(int versionOld, int versionNew, int target,
			String deviceType, String deviceArchitecture, String description, String groupQualifier) {
		this.versionOld = versionOld;
		this.versionNew = versionNew;
		this.target = target;
		this.deviceType = deviceType;
		this.deviceArchitecture = deviceArchitecture;
		this.description = description;
		this.groupQualifier = groupQualifier;

	}

	public void setVersionOld(int versionOld) {
		this.versionOld = versionOld;
	}

	public int getVersionOld() {
		return versionOld;
	}

	public void setVersionNew(int versionNew) {
		this.versionNew = versionNew;
	}

	public int getVersionNew() {
		return versionNew;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public int getTarget() {
		return target;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceArchitecture(String deviceArchitecture) {
		this.deviceArchitecture = deviceArchitecture;
	}

	public String getDeviceArchitecture() {
		return deviceArchitecture;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * Always null, as in Firmware, so code that keys by name cannot tell upgrades apart.
	 */
	public String getName(){
		// firmware upgrades carry no name
		return null;
	}

	public String getGroupQualifier() {
		return groupQualifier;
	}

	public void setGroupQualifier(String groupQualifier) {
		this.groupQualifier = groupQualifier;
	}
		
}
