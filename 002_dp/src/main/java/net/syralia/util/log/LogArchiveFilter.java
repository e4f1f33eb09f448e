package net.syralia.util.log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Search criteria for a LogArchive. Severity and keyword masks of 0 mean "any"; empty strings
 * and null dates mean no restriction. Paging goes on from the last shown entry (id and time).
 */
public class LogArchiveFilter {

	private static final int DEFAULT_MAX_NB = 20;

	/** true = newest first */
	protected boolean order;
	/**
	 * Paging position. lastTime is null when only an id is known.
	 */
	protected String lastId;
	protected Date lastTime;
	protected int severity;
	protected int keywords;
	protected int mustKeywords;
	protected String thread;
	protected String className;
	protected String msg;
	protected Date timeStart;
	protected Date timeEnd;
	protected String id;
	protected String tag;
	protected ArrayList servers;
	protected int maxNb;

	public LogArchiveFilter() {
		reset();
	}

	/**
	 * Clears every criterion: newest first, no last shown entry, default page size.
	 */
	public void reset() {
		// Newest first by default.
		order = true;
		lastId = "";
		lastTime = null;
		severity = 0;
		keywords = 0;
		mustKeywords = 0;
		thread = "";
		className = "";
		msg = "";
		timeStart = null;
		timeEnd = null;
		id = "";
		tag = "";
		// A new list each time, so a list obtained from getServers before the reset keeps its
		// contents.
		servers = new ArrayList();
		maxNb = DEFAULT_MAX_NB;
	}

	public void setLastShown(String lastId) {
		this.lastId = lastId;
		// Clears the time so that a time from an earlier page is not paired with the new id.
		this.lastTime = null;
	}

	public void setLastShown(String lastId, Date lastTime) {
		this.lastId = lastId;
		this.lastTime = lastTime;
	}

	public String getLastShown()           { return lastId; }
	public Date getLastShownTime()         { return lastTime; }

	public boolean getDescending()         { return order; }
	public void setDescending(boolean v)   { order = v; }

	public int getMaxNb()                  { return maxNb; }
	/**
	 * The value is not checked; it goes to the archive as given.
	 */
	public void setMaxNb(int v)            { maxNb = v; }

	public int getSeverity()               { return severity; }
	public void setSeverity(int v)         { severity = v; }

	public int getKeywords()               { return keywords; }
	public void setKeywords(int v)         { keywords = v; }

	public int getMustKeywords()           { return mustKeywords; }
	public void setMustKeywords(int v)     { mustKeywords = v; }

	public String getThread()              { return thread; }
	public void setThread(String v)        { thread = v; }

	public String getClassName()           { return className; }
	public void setClassName(String v)     { className = v; }

	public String getMsg()                 { return msg; }
	public void setMsg(String v)           { msg = v; }

	public Date getTimeStart()             { return timeStart; }
	public void setTimeStart(Date v)       { timeStart = v; }

	public Date getTimeEnd()               { return timeEnd; }
	public void setTimeEnd(Date v)         { timeEnd = v; }

	public String getId()                  { return id; }
	public void setId(String v)            { id = v; }

	public String getTag()                 { return tag; }
	public void setTag(String v)           { tag = v; }

	public ArrayList getServers()          { return servers; }
	public void setServers(ArrayList v)    { servers = v; }
}
