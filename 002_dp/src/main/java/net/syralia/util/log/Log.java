package net.syralia.util.log;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The server log. Log.log builds a LogEntry and hands it to every registered destination whose
 * filter accepts it.
 * <p>
 * Entries are delivered at once in the logging thread until enqueueLogEntries() is called;
 * from then on they are queued and LogQueueJob delivers them. When no destination is registered,
 * and after stop(), entries are printed on the console as it was when logging started, so that
 * start-up and shutdown messages are not lost.
 * <p>
 * Severities are 1 (debug), 2 (info), 4 (minor) and 8 (major). Keywords are bit flags: bit i
 * stands for KEYWORDS[i].
 */
public class Log {

	/** Keyword names; keyword i has the value 1 << i. */
	public static final String[] KEYWORDS = {
		"Server", "Service", "Routing", "Device", "Database", "Security", "Configuration",
		"Administration", "Protocol", "Application", "Connection", "Management", "WebAdmin",
		"Encryption", "Alarm", "Statistics", "Email"
	};

	private static final int SEVERITY_DEFAULT = 2;

	private static final Log instance = new Log();

	/**
	 * Captured at class load, so console output still reaches the original stream after System.err
	 * is replaced, for instance by a LogPrintStream.
	 */
	private static final PrintStream err = System.err;
	private static final TextLogDestination console = new TextLogDestination(err);

	/**
	 * Volatile so isStopped reads the latest value without the lock. The queueing flag is only
	 * read and written under the instance lock.
	 */
	private static volatile boolean stopped = false;
	private static boolean queueing = false;

	private ArrayList targets = new ArrayList();
	private LinkedList queue = new LinkedList();
	private final Object flushLock = new Object();

	private Log() {
	}

	public static Log getInstance() {
		return instance;
	}

	/**
	 * Logs an info message with no keyword.
	 */
	public static void log(Object src, String msg) {
		log(src, msg, SEVERITY_DEFAULT, 0);
	}

	/**
	 * Logs a message for the caller src (an object, a Class, a name or null). The message is
	 * a String, a LogMessage or any object shown through toString().
	 */
	public static void log(Object src, Object msg, int severity, int keywords) {
		ThreadLogInfo ti = ThreadLogInfo.getThreadLogInfo();
		// A TaggedLogMessage supplies its own tag; otherwise the thread's session id is used.
		String tag = (msg instanceof TaggedLogMessage) ? ((TaggedLogMessage)msg).getTag()
				: ti.getSessionID();

		String name = "";
		String inst = "";
		String str = "";
		if (src instanceof Class)
			name = ((Class)src).getName();
		else if (src instanceof String)
			name = (String)src;
		else if (src != null) {
			name = src.getClass().getName();
			inst = Integer.toHexString(System.identityHashCode(src));
			// A failing toString of the caller must not prevent the entry from being logged.
			try {
				str = String.valueOf(src.toString());
			} catch (RuntimeException e) {
				str = "";
			}
		}

		LogEntry e = new LogEntry(Thread.currentThread().getName(), name, inst, str,
				(msg == null) ? "" : msg, severity, keywords, (tag == null) ? "" : tag,
				System.getProperty("server.cluster.id", ""), System.getProperty("server.name", ""));
		e.threadInfo = ti;

		Object[] ts;
		// Only the target list is copied under the lock. Delivery happens outside it, so a slow
		// destination does not block other logging threads.
		synchronized (instance) {
			if (queueing) {
				instance.queue.add(e);
				return;
			}
			// After stop() the empty array sends the entry to the console.
			ts = stopped ? new Object[0] : instance.targets.toArray();
		}
		deliver(e, ts);
	}

	public static boolean isStopped() {
		return stopped;
	}

	/**
	 * Starts the log afresh: every destination is removed and entries are delivered at once
	 * again.
	 */
	public static void restart() {
		synchronized (instance) {
			instance.targets.clear();
			stopped = false;
			queueing = false;
		}
	}

	/**
	 * From now on entries are queued; LogQueueJob delivers them.
	 */
	public static void enqueueLogEntries() {
		synchronized (instance) {
			queueing = true;
		}
	}

	/**
	 * Adds a destination that receives every entry.
	 */
	public void addLogDestination(LogDestination dest) {
		// The destination is unnamed, so removeLogDestination never removes it.
		addLogDestination(null, new AcceptAllLogFilter(), dest);
	}

	public synchronized void addLogDestination(String name, LogFilter filter, LogDestination dest) {
		targets.add(new Target(name, filter, dest));
	}

	/**
	 * Removes the destinations of that name; a name ending with '*' removes every destination
	 * whose name starts with the text before it.
	 */
	public synchronized void removeLogDestination(String name) {
		// "db*" removes "db" and "dbArchive", while "db" removes only "db". Unnamed destinations
		// never match.
		boolean prefix = name.endsWith("*");
		String key = prefix ? name.substring(0, name.length() - 1) : name;
		for (Iterator it = targets.iterator(); it.hasNext(); ) {
			Target t = (Target)it.next();
			if (t.name != null && (prefix ? t.name.startsWith(key) : t.name.equals(key)))
				it.remove();
		}
	}

	/**
	 * Returns an iterator over the registered LogDestination objects.
	 */
	public synchronized Iterator getLogDestinations() {
		ArrayList dests = new ArrayList();
		for (int i = 0; i < targets.size(); i++)
			dests.add(((Target)targets.get(i)).dest);
		return dests.iterator();
	}

	/**
	 * Delivers the queued entries and stops the log; later entries go to the console.
	 */
	public void stop() {
		LinkedList batch;
		Object[] ts;
		// Takes flushLock first and then the instance lock, the same order as flush(). This keeps
		// the two from deadlocking, and batches are delivered in order.
		synchronized (flushLock) {
			synchronized (this) {
				batch = queue;
				queue = new LinkedList();
				// Queued entries still go to the registered destinations rather than the console,
				// even though stopped is now set.
				ts = targets.toArray();
				stopped = true;
				queueing = false;
			}
			for (Iterator it = batch.iterator(); it.hasNext(); )
				deliver((LogEntry)it.next(), ts);
		}
	}

	/**
	 * Delivers the entries queued so far; entries logged meanwhile wait for the next call.
	 */
	void flush() {
		synchronized (flushLock) {
			LinkedList batch;
			Object[] ts;
			synchronized (this) {
				batch = queue;
				queue = new LinkedList();
				// If the log is stopped, this batch goes to the console.
				ts = stopped ? new Object[0] : targets.toArray();
			}
			for (Iterator it = batch.iterator(); it.hasNext(); )
				deliver((LogEntry)it.next(), ts);
		}
	}

	private static void deliver(LogEntry e, Object[] ts) {
		// With no targets (none registered, or the log stopped) the entry is printed on the
		// console.
		if (ts.length == 0) {
			console.write(e);
			return;
		}
		for (int i = 0; i < ts.length; i++) {
			Target t = (Target)ts[i];
			try {
				if (t.filter.accept(e))
					t.dest.write(e.copy());
			} catch (RuntimeException ex) {
				err.println("Log destination " + t.dest.getClass().getName()
						+ " failed: " + ex);
			}
		}
	}

	private static class Target {
		String name;
		LogFilter filter;
		LogDestination dest;

		Target(String name, LogFilter filter, LogDestination dest) {
			this.name = name;
			this.filter = filter;
			this.dest = dest;
		}
	}
}
