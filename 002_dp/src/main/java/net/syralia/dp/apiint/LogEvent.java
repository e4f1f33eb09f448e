/*
 * Carries a message and its LogFlags through the dispatcher to LogEventReceiver.
 */
package net.syralia.dp.apiint;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.LogFlags;

public class LogEvent implements Dispatchable {

	private LogFlags flags;
	private String   message;

	public LogEvent(String message, LogFlags flags) {
		this.flags   = flags;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public LogFlags getFlags() {
		return flags;
	}
}
