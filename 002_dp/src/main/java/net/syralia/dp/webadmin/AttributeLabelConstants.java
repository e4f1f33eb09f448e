/*
 * Defines, for each of nine device attributes, a reference name (FIELD_REF_), a display label
 * (FIELD_NAME_) and a qualified id (FIELD_ID_). Each qualified id joins a namespace prefix,
 * SEPARATOR and the reference name. As interface fields, all of these are implicitly public,
 * static and final compile-time constants.
 */
package net.syralia.dp.webadmin;

public interface AttributeLabelConstants
{
	/**
	 * The String on the left makes + append the char as text rather than add it numerically, so
	 * FIELD_ID_DEVICEID is "core:deviceId".
	 */
	public final char SEPARATOR = ':';

	public final String FIELD_REF_DEVICEID = "deviceId";
	public final String FIELD_NAME_DEVICEID = "Device ID";
	public final String FIELD_ID_DEVICEID = "core" + SEPARATOR + FIELD_REF_DEVICEID;

	public final String FIELD_REF_OFFERING = "offering";
	public final String FIELD_NAME_OFFERING = "Offering";
	/**
	 * The only qualified id here with the "relmgr" prefix; all the other ids use "core".
	 */
	public final String FIELD_ID_OFFERING = "relmgr" + SEPARATOR + FIELD_REF_OFFERING;

	public final String FIELD_REF_DEVICETYPE = "deviceType";
	public final String FIELD_NAME_DEVICETYPE = "Type";
	public final String FIELD_ID_DEVICETYPE = "core" + SEPARATOR + FIELD_REF_DEVICETYPE;

	public final String FIELD_REF_RESTRICTED = "restricted";
	public final String FIELD_NAME_RESTRICTED = "Status";
	public final String FIELD_ID_RESTRICTED = "core" + SEPARATOR + FIELD_REF_RESTRICTED;

	public final String FIELD_REF_LASTUSED = "lastUsed";
	public final String FIELD_NAME_LASTUSED = "Last Use";
	public final String FIELD_ID_LASTUSED = "core" + SEPARATOR + FIELD_REF_LASTUSED;

	public final String FIELD_REF_HOSTNAME = "hostName";
	public final String FIELD_NAME_HOSTNAME = "Host Name";
	public final String FIELD_ID_HOSTNAME = "core" + SEPARATOR + FIELD_REF_HOSTNAME;

	public final String FIELD_REF_IPADDR = "ipAddr";
	public final String FIELD_NAME_IPADDR = "IP Address";
	public final String FIELD_ID_IPADDR = "core" + SEPARATOR + FIELD_REF_IPADDR;

	public final String FIELD_REF_FWVER = "fwVersion";
	public final String FIELD_NAME_FWVER = "Firmware Version";
	public final String FIELD_ID_FWVER = "core" + SEPARATOR + FIELD_REF_FWVER;

	public final String FIELD_REF_CONSTAT = "connStatus";
	public final String FIELD_NAME_CONSTAT = "Connection Status";
	public final String FIELD_ID_CONSTAT = "core" + SEPARATOR + FIELD_REF_CONSTAT;
}
