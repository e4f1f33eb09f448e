package net.syralia.util.log;

import java.util.ArrayList;

/**
 * A destination that keeps the entries it receives and can be searched.
 */
public interface LogArchive {

	/**
	 * Returns the LogEntry objects matching the filter, at most filter.getMaxNb() of them.
	 */
	ArrayList getEntries(LogArchiveFilter filter);

	/**
	 * Returns the LogClass objects of the stored entries.
	 */
	ArrayList getClassNames();

	/**
	 * Deletes every stored entry.
	 */
	boolean clear();
}
