/*
 * Per-device context that pairs a device identifier with an optional session and a free-form
 * name-to-value property map. The map starts empty, and properties are added, read and removed by
 * name.
 */
package net.syralia.dp.apiint;

import java.util.HashMap;

import net.syralia.dp.api.Context;
import net.syralia.dp.api.Session;
import net.syralia.protocol.common.DeviceIdentifier;

public class DeviceContext implements Context {

	private Session	session;
	private DeviceIdentifier deviceID;
	private HashMap properties;

	//Constructor
	public DeviceContext(DeviceIdentifier deviceID) {
		// The session stays null until setSession is called.
		this(deviceID, null);
	}

	public DeviceContext(DeviceIdentifier deviceID, Session session) {
		this.session = session;
		this.deviceID = deviceID;
		this.properties = new HashMap();
	}
	
	public void setSession(Session session) {
		this.session = session;	
	}	

	public Session getSession() {
		return session;
	}

	public DeviceIdentifier getIdentifier() {
		return deviceID;
	}
	
	public boolean hasProperty(String name) {
		 // True only for a non-null value, so a property added with a null value counts as absent.
		 return getProperty(name) == null ? false : true;	
	}
	
	/**
	 * A repeated name overwrites the earlier value.
	 */
	public void add(String name, Object value) {
		properties.put(name, value);
	}
	
	public void remove(String name) {
		properties.remove(name);
	}

	public Object getProperty(String name) {
		return properties.get(name); 
	}

	public String toString() {
		return deviceID.toString();
	}
}
