package net.syralia.util.log;

/**
 * Decides which log entries a destination receives.
 */
public interface LogFilter {

	/**
	 * Called for each entry and destination outside the Log instance lock. Returning true delivers
	 * the entry.
	 */
	boolean accept(LogEntry entry);
}
