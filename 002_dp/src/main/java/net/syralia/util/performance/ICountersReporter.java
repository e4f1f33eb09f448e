package net.syralia.util.performance;

/**
 * Formats one row of a counter group (current, minimum or maximum values) for a report.
 */
public interface ICountersReporter {

	/**
	 * The row is any of the three rows getGroup returns.
	 */
	String getReportRow(int[] row);
}
