package net.syralia.edp.server;

import java.util.HashMap;
import java.util.Map;

import net.syralia.edp.common.SecuritySchemeSource;
import net.syralia.protocol.common.TransportFactory;

/**
 * Holds the device protocol's transport factories by name ("MT", "MDH") and the source of the
 * security settings per destination.
 */
public class DeviceProtocolFactory {

	private static Map transportFactories = new HashMap();

	private static SecuritySchemeSource securitySchemeSource = null;

	private DeviceProtocolFactory() {
	}

	/** The transport factory registered under the name, or null if none is. */
	public static synchronized TransportFactory getTransportFactory(String name) {
		return (TransportFactory) transportFactories.get(name);
	}

	public static synchronized void setSecuritySchemeSource(SecuritySchemeSource source) {
		securitySchemeSource = source;
	}
}
