package net.syralia.protocol.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Named facts about a device connection, filled in by the protocol plug-in
 * (e.g. "ipaddress", "conntypecode", "lastknownaddress") and by the server
 * ("sessionid").
 */
public class ConnectionReport {

	private Map properties = new HashMap();

	public synchronized void setProperty(String name, Object value) {
		// Each call replaces the whole Property, so a Property fetched earlier keeps the old
		// value.
		properties.put(name, new Property(value));
	}

	/** Returns the property, or null if it is not set. */
	public synchronized Property getProperty(String name) {
		return (Property)properties.get(name);
	}

	/** Returns the value of the property, or null if it is not set. */
	public Object getPropertyValue(String name) {
		// A property set to null and an unset one both give null here.
		Property property = getProperty(name);
		return property == null ? null : property.getValue();
	}

	/**
	 * A property of the report.
	 */
	public static class Property {

		private Object value;

		Property(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}
}
