package net.syralia.util.log;

/**
 * Receives the log entries that pass the filter it was registered with.
 */
public interface LogDestination {

	/**
	 * Writes one entry; returns false when it could not be written.
	 */
	boolean write(LogEntry entry);
}
