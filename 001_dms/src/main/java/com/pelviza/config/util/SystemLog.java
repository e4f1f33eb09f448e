package com.pelviza.config.util;

import net.syralia.util.log.Log;

/**
 * The log of the device management services: entries go to the server log with the keyword
 * Application; log() writes minor (4) entries, debug() debug (1) entries. A message may be a
 * message key such as "UnauthorizedDeviceConnection", which is written as it is.
 */
public class SystemLog {

	private static final String SOURCE = "DeviceManagementServices";
	private static final int KEYWORDS = 512;

	public static void log(Throwable t) {
		// Only the throwable's toString is logged, with no stack trace.
		Log.log(SOURCE, t.toString(), 4, KEYWORDS);
	}

	public static void log(String message) {
		Log.log(SOURCE, message, 4, KEYWORDS);
	}

	public static void log(String message, Throwable t) {
		// Message and throwable go into one entry as "message: throwable".
		Log.log(SOURCE, message + ": " + t, 4, KEYWORDS);
	}

	public static void debug(String message) {
		Log.log(SOURCE, message, 1, KEYWORDS);
	}

	public static void debug(String message, Throwable t) {
		Log.log(SOURCE, message + ": " + t, 1, KEYWORDS);
	}
}
