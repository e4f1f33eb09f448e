package com.pelviza.dms.snmp;

import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RCIv1QuerySetting;
import com.pelviza.config.core.RCIv1QueryState;
import com.pelviza.dms.PhysicalDeviceAdapter;
import com.pelviza.dms.SoftDevice;

import net.syralia.dp.apisrvint.AbstractSnmpNotification;

/**
 * Base class for Device specific notifications
 */
public abstract class DeviceNotification extends AbstractSnmpNotification implements
		DigiSnmpConstants {

	private static final String PROCESSING_ERROR = "Error processing notification: ";
	
	/**
	 * The ID of the device sending the notification
	 */
	private String deviceID = "";
	
	/**
	 * Device Contact string
	 */
	private String contact = "";
	
	/**
	 * Device Description string
	 */
	private String description = "";
	
	/**
	 * Device Location string
	 */
	private String location = "";
	
	/**
	 * Elapsed System up Time of the device
	 */
	private String uptime = "0";
	
	/**
	 * Device Adapter to request device specific data
	 */
	private Object deviceAdapter = null;
	
	/**
	 * Device Notification constructor
	 * @param deviceID ID of the device sending this notification
	 */
	public DeviceNotification(String deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * Returns the device ID sending the notification
	 * @return Device ID
	 */
	public String getDeviceID() {
		return this.deviceID;
	}
	
	/**
	 * Sets the device adapter if the device does support RCI
	 * @param adapter The device adapter
	 */
	public void setDeviceAdapter(Object adapter) {
		this.deviceAdapter = adapter;
	}
	
	/**
	 * Building common fields first: queries the device, sets the system up
	 * time and adds the device identity bindings.
	 * Call this method in the derived class if the derived notification uses
	 * custom fields; fields added before calling this buildNotification will
	 * appear before the common fields.
	 */
	public void buildNotification() {
		// Must run first so the identity fields and uptime below hold device values rather than
		// the initial defaults.
		querySoftDevice();
		
		// Set system up time from the device uptime
		setSystemUptime(Long.parseLong(uptime) * 100); // scaled by 100

		// Now add common OIDs
		addDeviceID();
		// Bindings are added in fixed order: device ID, contact, location, description.
		addContact();
		addLocation();
		addDescription();
	}
	
	private void addDeviceID() {
		addVariableBinding(new Vbs(DIGI_DID_DEVICE_ID, deviceID));	
	}
	
	private void addContact() {
		addVariableBinding(new Vbs(DIGI_DID_CONTACT, contact));
	}
	
	private void addLocation() {
		addVariableBinding(new Vbs(DIGI_DID_LOCATION, location));
	}
	
	private void addDescription() {
		addVariableBinding(new Vbs(DIGI_DID_DESCRIPTION, description));
	}
	
	public void querySoftDevice() {
		// No way to query without a device
		if (deviceAdapter == null) {
			// With no adapter the notification still goes out, carrying the error text as its
			// description and uptime "0".
			description = PROCESSING_ERROR + "Device communication not available";
			return;
		}
		// Both queries run even if the first fails; each only overwrites fields on success, except
		// the error description.
		getSystemInfoSettings();
		getDeviceState();
	}	
	
	/**
	 * Get the device description, contact and location strings
	 */
	public void getSystemInfoSettings() {
		try {
			// Build command
			KvpNode configNode = new KvpNode();
			configNode.addChild(new KvpNode("system"));
			RCIv1QuerySetting setting = new RCIv1QuerySetting(configNode);
			
			// Any adapter that is not a SoftDevice is cast to PhysicalDeviceAdapter, so other
			// types throw ClassCastException, which is caught below.
			if(deviceAdapter instanceof SoftDevice) {
				// Send the command
				((SoftDevice)deviceAdapter).doCommand(setting);
			}
			else {
				((PhysicalDeviceAdapter)deviceAdapter).doCommand(setting);
			}

			// Process command response
			if (!setting.hasErrors()) {
				KvpNode resultConfig = setting.getResultData()
						.getChild("system");

				contact = getStringField(resultConfig,
						"contact");
				description = getStringField(resultConfig,
						"description");
				location = getStringField(resultConfig,
						"location");
			}
		} catch (Exception e) {
			// A failure replaces only the description; contact and location keep earlier values.
			description = PROCESSING_ERROR + e.getMessage();
		}
	}

	/**
	 * Get the device Up time
	 */
	private void getDeviceState() {
		try {
			// Build command
			KvpNode stateNode = new KvpNode();
			stateNode.addChild(new KvpNode(
					"device_stats"));
			RCIv1QueryState query = new RCIv1QueryState(stateNode);
			
			if(deviceAdapter instanceof SoftDevice) {
				// Send the command
				((SoftDevice)deviceAdapter).doCommand(query);
			}
			else {
				((PhysicalDeviceAdapter)deviceAdapter).doCommand(query);
			}

			// Process command response
			if (!query.hasErrors()) {
				KvpNode resultState = query.getResultData().getChild(
						"device_stats");

				// A missing or empty uptime field keeps the previous uptime value.
				String value = getStringField(resultState,
						"uptime");
				if (value != null && !value.isEmpty()) {
					uptime = value;
				}
			}
		} catch (Exception e) {
			// Overwrites any description set by the settings query.
			description = PROCESSING_ERROR + e.getMessage();
		}
	}
	
	/**
	 * Used to extract a KVP's string value.  Does NPE checking on the node
	 * hierarchy.
	 * 
	 * @param parent
	 * @param fieldName
	 * @return String value of KVP or an empty string if not found
	 */
	private String getStringField(KvpNode parent, String fieldName) {
		// Empty string is returned for a null parent, a missing child, or when the lookup finds
		// nothing.
		String value = "";
		if (parent != null) {
			KvpNode child = parent.getChild(fieldName);
			if (child != null) {
				value = child.getStringValue();
			}
		}
		return value;
	}
}
