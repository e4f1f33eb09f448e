package net.syralia.dp.main.init;

import net.syralia.dp.attributes.handlers.HandlerManager;
import net.syralia.util.log.Log;

/**
 * Registers the default remote-application handlers: the custom attribute handlers
 * (application "CustomAttributes").
 */
public class RemoteHandlerInitializer {

	public void initialize() {
		Log.log(this, "Invoking RemoteHandlerInitializer.", 1, 576);
		// Registration sits between the two log lines, so a missing second line points at
		// registerHandlers.
		HandlerManager.registerHandlers();
		Log.log(this, "Registered Custom Attributes Handlers.", 1, 576);
	}
}
