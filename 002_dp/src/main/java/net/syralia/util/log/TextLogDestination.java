package net.syralia.util.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;

/**
 * Writes entries as text lines to a stream:
 * "yyyy-MM-dd HH:mm:ss.SSS Severity [thread] Class: message". With a message width above 0,
 * message lines longer than the width are wrapped onto indented continuation lines.
 */
public class TextLogDestination implements LogDestination {

	private static final String INDENT = "    ";

	private PrintStream out;
	private int messageWidth = 0;

	public TextLogDestination(PrintStream out) {
		this.out = out;
	}

	public int getMessageWidth() {
		return messageWidth;
	}

	public void setMessageWidth(int messageWidth) {
		this.messageWidth = messageWidth;
	}

	public boolean write(LogEntry entry) {
		String text = format(entry, messageWidth);
		// Locks the stream, so that entries written through this class at the same moment do not
		// mix their lines.
		synchronized (out) {
			out.println(text);
			out.flush();
		}
		return true;
	}

	static String severityName(int severity) {
		switch (severity) {
			case 1: return "Debug";
			case 2: return "Info";
			case 4: return "Minor";
			case 8: return "Major";
			default: return String.valueOf(severity);
		}
	}

	/**
	 * One entry as text; width 0 or less means no wrapping.
	 */
	static String format(LogEntry entry, int width) {
		StringBuffer b = new StringBuffer();
		// A new formatter on each call, because SimpleDateFormat is not thread-safe.
		b.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(entry.getTime()));
		b.append(' ').append(severityName(entry.getSeverity()));
		b.append(" [").append(entry.getThread()).append("] ");
		String caller = entry.getCallerName();
		if (caller != null && caller.length() > 0)
			b.append(caller.substring(caller.lastIndexOf('.') + 1)).append(": ");

		// The -1 keeps trailing empty lines. A null message is printed as "null".
		String[] lines = String.valueOf(entry.getMsg()).split("\r?\n", -1);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (i > 0)
				b.append(System.getProperty("line.separator")).append(INDENT);
			// Width 10 and a 25-character line give pieces of 10, 10 and 5. The indent is not
			// counted in the width.
			while (width > 0 && line.length() > width) {
				b.append(line.substring(0, width));
				b.append(System.getProperty("line.separator")).append(INDENT);
				line = line.substring(width);
			}
			b.append(line);
		}
		return b.toString();
	}
}
