package net.syralia.util.log;

import java.util.LinkedList;

/**
 * In-core logging: keeps the latest entries that the permanent log (the "db" filter) does not
 * take, and writes them out when an entry passes the core filter, so the history leading to
 * it is kept. Entries of a thread working for a session are kept with that thread
 * (ThreadLogInfo) and written out through dumpThread; the others are kept in cb, at most lvl of
 * them, and written out through dumpBuffer.
 */
public abstract class CoreLogDestination implements LogDestination {

	/** The latest entries not taken by the permanent log, oldest first. */
	protected LinkedList cb = new LinkedList();

	private int size;
	private LogFilter coreFilter;
	private LogFilter storedFilter;

	/**
	 * @param lvl number of entries kept
	 * @param coreFilter entries that cause the kept entries to be written out
	 * @param storedFilter entries the permanent log already takes; they are not kept
	 */
	public CoreLogDestination(int lvl, LogFilter coreFilter, LogFilter storedFilter) {
		this.size = lvl;
		this.coreFilter = coreFilter;
		this.storedFilter = storedFilter;
	}

	/**
	 * Synchronized because cb is shared by every logging thread.
	 */
	public synchronized boolean write(LogEntry entry) {
		ThreadLogInfo ti = entry.threadInfo;
		boolean session = ti != null && ti.getSessionID() != null;
		// Only entries the permanent log does not take are kept.
		if (!storedFilter.accept(entry)) {
			if (session)
				ti.add(entry);
			else {
				cb.add(entry);
				// Drops the oldest entries so that at most size entries are kept.
				while (cb.size() > size)
					cb.removeFirst();
			}
		}
		// A triggering entry not taken by the permanent log was kept above, so it is written out
		// with its history.
		if (!coreFilter.accept(entry))
			return true;
		if (session)
			return dumpThread(ti);
		// After a failed dump the buffer is not cleared, so its entries remain for the next
		// trigger.
		if (!dumpBuffer())
			return false;
		cb.clear();
		return true;
	}

	/**
	 * Writes the entries of cb out; returns false if one could not be written.
	 */
	protected abstract boolean dumpBuffer();

	/**
	 * Writes the entries kept for a thread out; returns false if one could not be written.
	 */
	protected abstract boolean dumpThread(ThreadLogInfo ti);
}
