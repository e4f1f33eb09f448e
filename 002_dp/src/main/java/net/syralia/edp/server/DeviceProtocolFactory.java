package net.syralia.edp.server;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.syralia.edp.common.DefaultSecuritySettings;
import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.edp.common.SecuritySchemeSource;
import net.syralia.edp.common.SecuritySettings;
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

	/**
	 * A later registration under the same name replaces the earlier one.
	 */
	static synchronized void registerTransportFactory(String name, TransportFactory factory) {
		transportFactories.put(name, factory);
	}

	public static synchronized void setSecuritySchemeSource(SecuritySchemeSource source) {
		securitySchemeSource = source;
	}

	/**
	 * Returns the security settings of a connection to the destination: those of the
	 * application serving it, else the server's defaults (DefaultSecuritySettings). An
	 * application that only sets its message passing security gets the server's other schemes.
	 */
	static SecuritySettings getSecuritySettings(URL destination) {
		// The source is read under the class lock but asked outside it, so a slow source does not
		// hold the lock.
		SecuritySchemeSource source;
		synchronized (DeviceProtocolFactory.class) {
			source = securitySchemeSource;
		}
		SecuritySchemeSettings app = source == null ? null : source.getSecuritySchemeSettings(destination);
		// A full SecuritySettings from the application is used as it is.
		if (app instanceof SecuritySettings) {
			return (SecuritySettings) app;
		}
		DefaultSecuritySettings d = DefaultSecuritySettings.getInstance();
		if (app == null) {
			return d;
		}
		// Only the message passing scheme and enforcement come from the application; ID
		// verification follows the default authentication scheme.
		return new SecuritySettings(d.getAuthenticationScheme(), d.getDiscoveryScheme(),
				app.getMessagePassingScheme(), app.isApplicationEnforcedMessagePassingSecurity());
	}
}
