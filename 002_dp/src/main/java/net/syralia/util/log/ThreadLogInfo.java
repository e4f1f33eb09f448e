package net.syralia.util.log;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Log information of one thread: the session it works for (used as the tag of its entries) and
 * its latest entries kept by in-core logging, at most the buffer size of them.
 */
public class ThreadLogInfo {

	/**
	 * Shared by all threads. A new size takes effect at each thread's next add.
	 */
	private static int bufferSize = 50;

	/**
	 * Each thread gets its own instance, created on its first get.
	 */
	private static final ThreadLocal current = new ThreadLocal() {
		protected Object initialValue() {
			return new ThreadLogInfo();
		}
	};

	private String sessionID;
	private LinkedList entries = new LinkedList();

	/**
	 * The information of the calling thread.
	 */
	public static ThreadLogInfo getThreadLogInfo() {
		return (ThreadLogInfo)current.get();
	}

	public static void setBufferSize(int size) {
		bufferSize = size;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	String getSessionID() {
		return sessionID;
	}

	synchronized void add(LogEntry entry) {
		entries.add(entry);
		// A negative size counts as 0, and then no entry is kept. The oldest entries go first.
		while (entries.size() > Math.max(bufferSize, 0))
			entries.removeFirst();
	}

	/**
	 * Writes the kept entries to the destination, oldest first, and forgets those written.
	 * Returns false at the first entry that could not be written.
	 */
	public synchronized boolean dumpLogs(LogDestination dest) {
		for (Iterator it = entries.iterator(); it.hasNext(); ) {
			if (!dest.write((LogEntry)it.next()))
				return false;
			// Removed only after a successful write. The entry that failed stays for the next
			// dump, along with all entries after it.
			it.remove();
		}
		return true;
	}
}
