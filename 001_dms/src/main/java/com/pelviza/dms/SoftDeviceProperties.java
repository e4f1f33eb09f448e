/*
 * Keeps one soft device's properties as strings in a map, filled from the device's cached settings
 * and state, with read-only runtime figures taken from an attached managed device offering. Reads
 * check the map first and fall back to the offering. Writes keep only known names and store null
 * as an empty string. getPersClassDef describes the five persisted elements and the class version
 * for the persistency layer.
 */
package com.pelviza.dms;

import java.util.HashMap;
import java.util.List;

import net.syralia.dp.persistent.PersistentClassDescriptor;
import net.syralia.dp.persistent.PersistentElementDescriptor;
import net.syralia.rm.db.ManagedDeviceOffering;

/**
 * This class contains the system properties for a Soft Device.
 */
public class SoftDeviceProperties {
    /**
     * SoftDeviceManager.initialize compares this number with the stored class version, so a
     * changed element list reaches existing storage and rows only when this value differs.
     */
    private static final int version = 2;

    // General Soft Device settings.
    public static final String DEVICE_ID = "deviceID";
    public static final String SYSTEM_DESCRIPTION = "systemDescription";
    public static final String SYSTEM_CONTACT = "systemContact";
    public static final String SYSTEM_LOCATION = "systemLocation";
    public static final String FIRMWARE_VERSION = "firmwareVersion";
    // General information from the managed device offering.
    private static final String SDP_DEVICE_TYPE = "deviceTypeName";
    private static final String SDP_CONNECTION_STATUS = "connectionStatus";
    private static final String SDP_LAST_USE_TIME = "lastUseTime";
    private static final String SDP_LAST_KNOWN_ADDRESS = "lastKnownAddress";
    private static final String SDP_RESTRICTION = "restriction";
    private static final String SDP_HOST_NAME = "hostName";

    //  persistence keys
    private static final int PED_INDEXED = 2;
    /**
     * Element kinds passed to each PersistentElementDescriptor; persistentElements uses only the
     * identifier and simple kinds.
     */
    private static final int PED_IDENTIFIER = 3;
    private static final int PED_SIMPLE = 1;

    /**
     * The device ID must stay at index 0, because getPropertyNames starts at 1 to leave it out of
     * the settable names.
     */
    private static final PersistentElementDescriptor[] persistentElements = {
        new PersistentElementDescriptor(DEVICE_ID, PED_IDENTIFIER, ""),
        new PersistentElementDescriptor(SYSTEM_DESCRIPTION, PED_SIMPLE, ""),
        new PersistentElementDescriptor(SYSTEM_CONTACT, PED_SIMPLE, ""),
        new PersistentElementDescriptor(SYSTEM_LOCATION, PED_SIMPLE, ""),
        new PersistentElementDescriptor(FIRMWARE_VERSION, PED_SIMPLE, "")
    };
    /**
     * Names answered from the managed device offering in getProperty; setPersistentProperty also
     * accepts them, and a stored value then hides the offering's live value.
     */
    private static final String[] mdNames = {
        SDP_DEVICE_TYPE,
        SDP_CONNECTION_STATUS,
        SDP_LAST_USE_TIME,
        SDP_LAST_KNOWN_ADDRESS,
        SDP_RESTRICTION,
        SDP_HOST_NAME
    };
    /**
     * Keyed by property name; every value is a non-null string because setPersistentProperty turns
     * null into "".
     */
    private HashMap properties = new HashMap();
    private ManagedDeviceOffering mdo = null;

    public SoftDeviceProperties() {
        super();
    }

    public SoftDeviceProperties(String deviceID) {
        this();
        setDeviceID(deviceID);
    }

    /**
     * Retrieves the set of settable properties for this soft device.
     * @param propertyNames the list to populate with the properties.
     */
    public void getPropertyNames(List propertyNames) {
        // A null list is ignored instead of failing.
        if (propertyNames == null) {
            return;
        }

        // Managed device (runtime) information.
        for (int i=0; i < mdNames.length; i++) {
            propertyNames.add(mdNames[i]);
        }
        // The device ID is not part of the settable properties.
        for (int j=1; j < persistentElements.length; j++) {
           propertyNames.add(persistentElements[j].getName());
        }
    }

    public String getProperty(String propertyName) {
        String ret = (String) properties.get(propertyName);
        // A map entry wins, so a stored connectionStatus is returned even when an offering is
        // attached.
        if (ret != null) {
            return ret;
        }
        // With no offering, or for a name matching none of the branches, the method ends with "",
        // so callers never receive null.
        if (mdo != null) {
            if (SDP_DEVICE_TYPE.equals(propertyName)) {
                ret = mdo.getDeviceType();
            }
            else if (SDP_CONNECTION_STATUS.equals(propertyName)) {
                // Booleans become text, for example a connected offering gives "true" and a
                // restricted one gives "1".
                ret = (mdo.isConnected() ? "true" : "false");
            }
            else if (SDP_LAST_USE_TIME.equals(propertyName)) {
                // Last use is milliseconds since the epoch as decimal text; a null date falls
                // through to "".
                ret = (mdo.getLastUsed() != null ? Long.toString(mdo.getLastUsed().getTime()) : null);
            }
            else if (SDP_LAST_KNOWN_ADDRESS.equals(propertyName)) {
                ret = mdo.getLKA();
            }
            else if (SDP_RESTRICTION.equals(propertyName)) {
                ret = (mdo.getRestricted() ? "1" : "0");
            }
            else if (SDP_HOST_NAME.equals(propertyName)) {
                ret = mdo.getHostName();
            }
            if (ret != null) {
                return ret;
            }
        }
        return "";
    }

    private void setPersistentProperty(String propertyName, String value) {
        if (propertyName == null) {
            return;
        }

        // allow empty strings rather than null objects
        if (value == null) {
            value = "";
        }

        // Runtime (managed device) information is stored as well.
        for (int i=0; i < mdNames.length; i++) {
            // Runtime names are checked first; a name found in neither list is dropped without
            // notice.
            if (mdNames[i].equals(propertyName)) {
                properties.put(propertyName, value);
                return;
            }
        }
        for (int j=0; j < persistentElements.length; j++) {
            if (persistentElements[j].getName().equals(propertyName)) {
                properties.put(propertyName, value);
                return;
            }
        }
    }

    public String getDeviceID() {
        // If no ID was set this returns "", since deviceID is not one of the offering names.
        return getProperty(DEVICE_ID);
    }

    public void setDeviceID(String deviceID) {
        setPersistentProperty(DEVICE_ID, deviceID);
    }

    public String getSystemDescription() {
        return getProperty(SYSTEM_DESCRIPTION);
    }

    public void setSystemDescription(String systemDescription) {
        setPersistentProperty(SYSTEM_DESCRIPTION, systemDescription);
    }

    public String getSystemContact() {
        return getProperty(SYSTEM_CONTACT);
    }

    public void setSystemContact(String systemContact) {
        setPersistentProperty(SYSTEM_CONTACT, systemContact);
    }

    public String getSystemLocation() {
        return getProperty(SYSTEM_LOCATION);
    }

    public void setSystemLocation(String systemLocation) {
        setPersistentProperty(SYSTEM_LOCATION, systemLocation);
    }

    public String getFirmwareVersion() {
        return getProperty(FIRMWARE_VERSION);
    }

    public void setFirmwareVersion(String firmwareVersion) {
        setPersistentProperty(FIRMWARE_VERSION, firmwareVersion);
    }

    protected void updateStateProperties(SoftDevice softDev) {
        if (softDev == null) {
            return;
        }
        // Reads the cached state, not the live device; a null result is stored as "" and replaces
        // any earlier firmware version.
        String fwVer = softDev.getCachedDeviceState(
            "device_info", "firmwaresoftrevstr");
        setPersistentProperty(FIRMWARE_VERSION, fwVer);
    }

    protected void updateSettingProperties(SoftDevice softDev) {
        if (softDev == null) {
            return;
        }
        // All three values come from the cached "system" settings group, and each overwrites the
        // stored one, with null becoming "".
        String dev = softDev.getCachedDeviceSetting(
            "system", "description");
        setPersistentProperty(SYSTEM_DESCRIPTION, dev);
        dev = softDev.getCachedDeviceSetting(
            "system", "contact");
        setPersistentProperty(SYSTEM_CONTACT, dev);
        dev = softDev.getCachedDeviceSetting(
            "system", "location");
        setPersistentProperty(SYSTEM_LOCATION, dev);
    }

    protected void setManagedDevice(ManagedDeviceOffering mdo) {
        // Held by reference and never persisted; getProperty reads it again on every call, so
        // later changes to the offering show through.
        this.mdo = mdo;
    }

 /*** persistency methods */
    public static PersistentClassDescriptor getPersClassDef() {
        Class clazz = SoftDeviceProperties.class;
        PersistentClassDescriptor retVal = new
            PersistentClassDescriptor(clazz, version);

        // Only the five persisted elements go into the descriptor; the runtime names are not
        // stored.
        for (int i = 0; i < persistentElements.length; i++) {
            retVal.addElement(persistentElements[i]);
        }
        return retVal;
    }

}
