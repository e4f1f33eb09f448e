package net.syralia.appproto;

import java.util.HashMap;
import java.util.Map;

import net.syralia.util.log.Log;

/**
 * Registry of the remote-application handlers. Handlers are stored under
 * their handler name (the request root element name) and their application
 * name (the request's "app" attribute); a later handler with the same pair
 * replaces the earlier one.
 */
public class RemoteApplicationProtocol {

	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static RemoteApplicationProtocol instance = new RemoteApplicationProtocol();

	/**
	 * Guarded by this object's lock: register and getHandler are synchronized because HashMap is
	 * not thread-safe.
	 */
	private Map handlers = new HashMap();

	private RemoteApplicationProtocol() {
	}

	public static RemoteApplicationProtocol getInstance() {
		return instance;
	}

	public synchronized void register(Handler handler) {
		// Built by key(), as getHandler does, so a lookup with the same application and handler
		// name finds this entry.
		handlers.put(key(handler.getAppName(), handler.getName()), handler);
		Log.log(this, "Registered remote application handler '" + handler.getName()
				+ "' for application '" + handler.getAppName() + "'.", 1, 512);
	}

	/**
	 * Returns the handler registered for the application and handler name, or
	 * null if there is none.
	 */
	public synchronized Handler getHandler(String appName, String name) {
		return (Handler)handlers.get(key(appName, name));
	}

	// An element name cannot contain a space, so the key is unambiguous.
	private static String key(String appName, String name) {
		return name + " " + appName;
	}
}
