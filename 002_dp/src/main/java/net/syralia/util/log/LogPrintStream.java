package net.syralia.util.log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A stream that turns each line printed to it into a log entry from "System.out" (info) or
 * "System.err" (minor). Used in place of System.out and System.err.
 */
public class LogPrintStream extends PrintStream {

	/**
	 * @param name "out" or "err"
	 */
	public LogPrintStream(String name) {
		// Autoflush is on. Severity is 4 (minor) for "err" and 2 (info) otherwise.
		super(new LineLogger("System." + name, "err".equals(name) ? 4 : 2), true);
	}

	private static class LineLogger extends OutputStream {
		private String source;
		private int severity;
		private ByteArrayOutputStream line = new ByteArrayOutputStream();

		LineLogger(String source, int severity) {
			this.source = source;
			this.severity = severity;
		}

		public synchronized void write(int b) {
			if (b == '\n') {
				// Bytes are decoded with the platform default charset. Text without a final
				// newline stays buffered.
				String text = line.toString();
				line.reset();
				// Removes the carriage return of a CRLF line end.
				if (text.endsWith("\r"))
					text = text.substring(0, text.length() - 1);
				Log.log(source, text, severity, 0);
			} else
				line.write(b);
		}
	}
}
