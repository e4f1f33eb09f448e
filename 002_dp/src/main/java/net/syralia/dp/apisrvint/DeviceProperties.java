/*
 * Declares seventeen string constants naming device properties, and no methods, so code that reads
 * or writes these properties can share one spelling of each key.
 */
package net.syralia.dp.apisrvint;

public interface DeviceProperties {

    public static final String DEVICE_ID = "deviceID";
    public static final String SYSTEM_DESCRIPTION = "systemDescription";
    public static final String SYSTEM_CONTACT = "systemContact";
    public static final String SYSTEM_LOCATION = "systemLocation";
    public static final String FIRMWARE_VERSION = "firmwareVersion";
    public static final String ZIGBEE_PAN_ID = "zigbeePanID";
    /**
     * The stored key spells out the abbreviations in the constant's name, so match on
     * "zigbeeGatewayAddr" rather than on the constant name.
     */
    public static final String ZIGBEE_GW_ADDR = "zigbeeGatewayAddr";
    public static final String ZIGBEE_CHANNEL = "zigbeeChannel";
    public static final String GPS_LOCATION = "gpsLocation";
    public static final String DATA_SERVICE_TOKEN = "dataServiceToken";
    /**
     * The key is "deviceTypeName", not "deviceType", so lookups written by hand must use this
     * longer form.
     */
    public static final String DEVICE_TYPE = "deviceTypeName";
    public static final String CONNECTION_STATUS = "connectionStatus";
    public static final String LAST_USE_TIME = "lastUseTime";
    public static final String LAST_KNOWN_ADDRESS = "lastKnownAddress";
    public static final String RESTRICTION = "restriction";
    public static final String HOST_NAME = "hostName";
    public static final String GLOBAL_IP_ADDRESS = "globalIpAddress";
}
