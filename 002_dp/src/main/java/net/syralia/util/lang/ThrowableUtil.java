package net.syralia.util.lang;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Throwable helpers.
 */
public class ThrowableUtil {

	/**
	 * Returns the stack trace of the throwable as printed by printStackTrace.
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		// Flushes the print writer so the whole trace reaches the string writer.
		pw.flush();
		return sw.toString();
	}
}
