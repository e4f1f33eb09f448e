/*
 * Logging implementation that forwards to the static Log. A Loggable is first turned into a
 * LogMessage by the FormatStrategy. A plain string is wrapped in a DevLogMessage. Both paths take
 * source, severity and category from the LogFlags.
 */
package net.syralia.dp.apiint;

import net.syralia.dp.api.LogFlags;
import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.Logging;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogMessage;

public class Logger implements Logging {

	private FormatStrategy formatter;

	public Logger(FormatStrategy formatter) {
		this.formatter = formatter;
	}

	public void log(Loggable l, LogFlags f) {
		// The flags' sid is passed as the ID string that the strategy formats with.
		LogMessage message = formatter.format(f.sid(), l);
		log(f.source(), message, f.severity(), f.flags());
	}

	public void log(String message, LogFlags f) {
		// The sid becomes the message's tag, so string messages stay attributed to their device.
		DevLogMessage tmlm = new DevLogMessage(message, f.sid());

		log(f.source(), tmlm, f.severity(), f.flags());
	}

	public void log(Object source, DevLogMessage m, int severity, int category) {
		Log.log(source, m, severity, category);
	}

	public void log(Object source, String m, int severity, int category) {
		Log.log(source, m, severity, category);
	}

	public void log(Object source, LogMessage m, int severity, int category) {
		Log.log(source, m, severity, category);
	}
}
