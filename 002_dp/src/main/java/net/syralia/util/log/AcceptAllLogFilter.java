package net.syralia.util.log;

/**
 * Filter that lets every entry through.
 */
public class AcceptAllLogFilter implements LogFilter {

	/**
	 * Used by addLogDestination(dest) for destinations added without a filter.
	 */
	public boolean accept(LogEntry entry) {
		return true;
	}
}
