package net.syralia.util.log;

import java.util.Date;

import net.syralia.util.db.IdbObj;

/**
 * One log record: who logged what, when, with which severity (1 debug, 2 info, 4 minor,
 * 8 major) and keywords (bit i stands for Log.KEYWORDS[i]).
 */
public class LogEntry implements IdbObj {

	private int id;
	private String thread;
	private String callerName;
	private String callerInstance;
	private String callerString;
	private Object msg;
	private int severity;
	private int keywords;
	private Date time;
	private String tag;
	private String clusterId;
	private String serverId;

	/** Log information of the thread that logged this entry; null for entries read back. */
	ThreadLogInfo threadInfo;

	/**
	 * Creates a new entry stamped with the current time.
	 */
	public LogEntry(String thread, String callerName, String callerInstance, String callerString,
			Object msg, int severity, int keywords, String tag, String clusterId, String serverId) {
		// The id is 0 until the entry is stored. The time is taken here, when Log.log runs, not
		// when a queued entry is delivered.
		this(0, thread, callerName, callerInstance, callerString, msg, severity, keywords,
				new Date(), tag, clusterId, serverId);
	}

	public LogEntry(int id, String thread, String callerName, String callerInstance,
			String callerString, Object msg, int severity, int keywords, Date time, String tag,
			String clusterId, String serverId) {
		this.id = id;
		this.thread = thread;
		this.callerName = callerName;
		this.callerInstance = callerInstance;
		this.callerString = callerString;
		this.msg = msg;
		this.severity = severity;
		this.keywords = keywords;
		this.time = time;
		this.tag = tag;
		this.clusterId = clusterId;
		this.serverId = serverId;
	}

	/**
	 * The record id as text.
	 */
	public String getName() {
		return String.valueOf(id);
	}

	/**
	 * Cuts the message after maxChars characters and returns a copy of this entry holding the
	 * rest, or null when the message fits (or maxChars is 0 or less).
	 */
	public LogEntry getOverflow(int maxChars) {
		// String.valueOf accepts any message object; a null message becomes "null".
		String text = String.valueOf(msg);
		if (maxChars <= 0 || text.length() <= maxChars)
			return null;
		// This entry keeps the first maxChars characters. A 250-character message cut at 100 keeps
		// 100 here and returns 150 in the overflow, which can be cut again.
		msg = text.substring(0, maxChars);
		// The overflow entry has no threadInfo.
		return new LogEntry(id, thread, callerName, callerInstance, callerString,
				text.substring(maxChars), severity, keywords, time, tag, clusterId, serverId);
	}

	LogEntry copy() {
		// The message object and the Date are shared with the original. The setters on the copy
		// replace them without touching the original.
		LogEntry e = new LogEntry(id, thread, callerName, callerInstance, callerString, msg,
				severity, keywords, time, tag, clusterId, serverId);
		// Unlike getOverflow, the copy keeps the thread information, which CoreLogDestination
		// needs for session entries.
		e.threadInfo = threadInfo;
		return e;
	}

	public int getId()                 { return id; }
	public String getThread()          { return thread; }
	public String getCallerName()      { return callerName; }
	public String getCallerInstance()  { return callerInstance; }
	public String getCallerString()    { return callerString; }
	public Object getMsg()             { return msg; }
	public int getSeverity()           { return severity; }
	public int getKeywords()           { return keywords; }
	public Date getTime()              { return time; }
	public String getTag()              { return tag; }
	public String getClusterId()       { return clusterId; }
	public String getServerId()        { return serverId; }

	public void setThread(String value)          { thread = value; }
	public void setCallerName(String value)      { callerName = value; }
	public void setCallerInstance(String value)  { callerInstance = value; }
	public void setCallerString(String value)    { callerString = value; }
	public void setMsg(Object value)             { msg = value; }
	public void setSeverity(int value)           { severity = value; }
	public void setKeywords(int value)           { keywords = value; }
	public void setTime(Date value)              { time = value; }
	public void setTag(String value)             { tag = value; }
	public void setClusterId(String value)       { clusterId = value; }
	public void setServerId(String value)        { serverId = value; }
}
