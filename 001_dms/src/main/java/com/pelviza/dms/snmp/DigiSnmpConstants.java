/*
 * OID strings built by appending dotted suffixes to a parent constant, so each level nests under
 * the one above it; DeviceNotification binds the four device identity OIDs to a device's ID,
 * contact, location and description.
 */
package com.pelviza.dms.snmp;

/**
 * Defines Digi enterprise OID constants.
 */
public interface DigiSnmpConstants {
	public static final String ENTERPRISE = "1.3.6.1.4.1";

	public static final String DIGI_ENTERPRISE = ENTERPRISE + ".332";
	public static final String DIGI_PRODUCTS = DIGI_ENTERPRISE + ".11";
	public static final String DIGI_CONNECT = DIGI_PRODUCTS + ".6";
	public static final String DIGI_DEVICE_IDENTITY = DIGI_CONNECT + ".2";
	public static final String DIGI_DID_DESCRIPTION = DIGI_DEVICE_IDENTITY + ".1";
	/**
	 * Concatenation yields full dotted paths; for example, the contact OID resolves to
	 * 1.3.6.1.4.1.332.11.6.2.2.
	 */
	public static final String DIGI_DID_CONTACT = DIGI_DEVICE_IDENTITY + ".2";
	public static final String DIGI_DID_LOCATION = DIGI_DEVICE_IDENTITY + ".3";
	public static final String DIGI_DID_DEVICE_ID = DIGI_DEVICE_IDENTITY + ".4";

	/**
	 * Notification type OIDs sit on a branch separate from the identity OIDs.
	 */
	public static final String DIGI_NOTIFICATION = DIGI_CONNECT + ".100";
	public static final String DIGI_NTFY_MGMT_LINK_DOWN 		= DIGI_NOTIFICATION + ".1";
	public static final String DIGI_NTFY_LOW_RSSI				= DIGI_NOTIFICATION + ".2";
	public static final String DIGI_NTFY_SERIAL_DATA_PATTERN 	= DIGI_NOTIFICATION + ".3";
	public static final String DIGI_NTFY_EXCESSIVE_CELLULAR_DATA = DIGI_NOTIFICATION + ".4";

}
