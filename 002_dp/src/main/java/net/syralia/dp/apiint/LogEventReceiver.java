/*
 * Receives dispatched LogEvents and passes their message and flags to a Logging instance.
 */
package net.syralia.dp.apiint;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.LogFlags;
import net.syralia.dp.api.Logging;
import net.syralia.dp.api.Receiver;

public class LogEventReceiver implements Receiver {

	private Logging logger;

	public LogEventReceiver(Logging logger) {
		this.logger = logger;
	}
	
	public void receive(Dispatchable d) {
		
		// Runs before the casts, so a misrouted event fails with a RuntimeException that names it
		// instead of a ClassCastException.
		checkMessage(d);

		String message = ((net.syralia.dp.apiint.LogEvent)d).getMessage();
		LogFlags flags = ((net.syralia.dp.apiint.LogEvent)d).getFlags();
		
		logger.log(message, flags);
	}

	//utility methods
	private void checkMessage(Dispatchable d) {
		if (!(d instanceof net.syralia.dp.apiint.LogEvent)) {
			throw new RuntimeException("Event dispatch error: " +
									   "LogEventReceiver received an event of type: " + d);
		}
	}
}
