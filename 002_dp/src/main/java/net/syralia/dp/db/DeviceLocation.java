package net.syralia.dp.db;

import java.io.Serializable;

/**
 * This class represents the identity of a device
 * and the associated device agent that is present
 * between a server and device.
 * 
 * 
 */
public class DeviceLocation implements Serializable, ReplEntry {
	
	private String application;
	
	private String server;
	
	/**
	 * This class represents the identity of a device
	 * and the associated server. This should be  them instantiated 
	 * by the device location manager.
	 * 
	 * @param application
	 * @param server
	 */
	protected DeviceLocation(String application, String server) {
		this.application = application;
		this.server = server;
	}
	
	/**
	 * This methods provides the application name
	 * of the device location object.
	 * 
	 * @return String
	 */
	public String getApplication() {
		return application;
	}

	/**
	 * This methods provides the server where 
	 * the device agent is currently connected.
	 * 
	 * @return String
	 */
	public String getServer() {
		return server;
	}
	
	/**
	 * This methods overrides the equal method. If this method returns 
	 * true the application and server information are both identical.
	 * 
	 * @return boolean
	 */
	public boolean equals(Object o) {
		// Passing null or an object of another type makes this throw instead of returning false.
		// hashCode is not overridden alongside it.
		DeviceLocation dl = (DeviceLocation)o;

		return this.application.equals(dl.getApplication()) && 
		this.server.equals(dl.getServer());
	}
}
