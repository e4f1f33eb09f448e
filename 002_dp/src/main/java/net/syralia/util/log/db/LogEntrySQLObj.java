package net.syralia.util.log.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ListSQLObj;
import net.syralia.util.db.SQLObjUtils;
import net.syralia.util.db.ServerIdentification;
import net.syralia.util.db.WhereSQLAbs;
import net.syralia.util.log.LogEntry;

/**
 * Selects log entries, ordered by time and ID, after the last one shown (by id and time).
 * Masks of 0, empty strings and null dates or lists select everything.
 */
public class LogEntrySQLObj extends WhereSQLAbs implements ListSQLObj
{
	protected ArrayList servers = null;
	protected String className = null;
	/** severities accepted (mask) */
	protected int sev = 0;
	/** at least one of these keywords */
	protected int anyKeyw = 0;
	/** all of these keywords */
	protected int allKeyw = 0;
	protected String thread = null;
	protected String msgSubstr = null;
	protected Date startInterval = null;
	protected Date endInterval = null;
	protected String tag = null;
	protected String recId = null;
	protected String lastId = null;
	protected Date lastTime = null;
	protected LogEntry lastItem = null;

	/** the values of the placeholders of the last toString() */
	private ArrayList values = new ArrayList();

	public LogEntrySQLObj()
	{
	}

	public LogEntrySQLObj(LogEntrySQLObj o)
	{
		order = o.order;
		noCase = o.noCase;
		servers = o.servers;
		className = o.className;
		sev = o.sev;
		anyKeyw = o.anyKeyw;
		allKeyw = o.allKeyw;
		thread = o.thread;
		msgSubstr = o.msgSubstr;
		startInterval = o.startInterval;
		endInterval = o.endInterval;
		tag = o.tag;
		recId = o.recId;
		lastId = o.lastId;
		lastTime = o.lastTime;
		lastItem = o.lastItem;
	}

	public void setLastId(String lastId)             { this.lastId = lastId; }
	public void setLastTime(Date lastTime)           { this.lastTime = lastTime; }
	public void setSeverity(int sev)                 { this.sev = sev; }
	public void setAnyKeyword(int keywords)          { anyKeyw = keywords; }
	public void setAllKeywords(int keywords)         { allKeyw = keywords; }
	public void setThread(String thread)             { this.thread = thread; }
	public void setClassName(String className)       { this.className = className; }
	public void setMsgSubstr(String msgSubstr)       { this.msgSubstr = msgSubstr; }
	public void setStartInterval(Date start)         { startInterval = start; }
	public void setEndInterval(Date end)             { endInterval = end; }
	public void setRecId(String recId)               { this.recId = recId; }
	public void setTag(String tag)                   { this.tag = tag; }
	public void setServers(ArrayList servers)        { this.servers = servers; }

	/**
	 * The entry to page from; its id and time become the last id and time (null clears them).
	 */
	public void setLastItem(IdbObj item)
	{
		lastItem = (LogEntry)item;
		lastId = (item == null) ? null : item.getName();
		lastTime = (item == null) ? null : lastItem.getTime();
	}

	public IdbObj getLastItem()
	{
		return lastItem;
	}

	/** Entries are sorted by time only. */
	public void setSortKey(int sortKey)
	{
	}

	public int getSortKey()
	{
		return 1;
	}

	public void setSortKeyDefault()
	{
	}

	public boolean isPreparedStatement()
	{
		return true;
	}

	public String toString()
	{
		// Rebuilt on each call. values must be appended in the same order as the "?" in the text,
		// and setPsValues is only valid after toString.
		values = new ArrayList();
		String w = "";
		int id = toInt(lastId);
		if (id != Integer.MIN_VALUE) {
			String op = order ? " > ?" : " < ?";
			// Pages by time, with ID breaking ties between equal times. The two time placeholders
			// get the same timestamp, then the ID follows.
			if (lastTime != null) {
				w = add(w, "(time" + op + " OR (time = ? AND ID" + op + "))", ts(lastTime));
				values.add(ts(lastTime));
			}
			else
				w = add(w, "ID" + op, null);
			values.add(new Integer(id));
		}
		if (sev != 0) {
			// Keeps rows sharing at least one bit with the mask.
			w = add(w, bitAnd("severity") + " <> 0", new Integer(sev));
		}
		if (anyKeyw != 0) {
			w = add(w, bitAnd("keywords") + " <> 0", new Integer(anyKeyw));
		}
		if (allKeyw != 0) {
			// Two placeholders here, the mask and then the same mask again: all bits must be set.
			w = add(w, bitAnd("keywords") + " = ?", new Integer(allKeyw));
			values.add(new Integer(allKeyw));
		}
		if (!empty(thread))
			w = add(w, "thread = ?", thread);
		if (!empty(className))
			w = add(w, "className = ?", className);
		if (!empty(msgSubstr)) {
			// '!' is escaped first, so the escapes added afterwards are not doubled. "50%_x" gives
			// the pattern "%50!%!_x%".
			String s = msgSubstr.replace("!", "!!").replace("%", "!%").replace("_", "!_");
			w = add(w, "msg LIKE ? ESCAPE '!'", "%" + s + "%");
		}
		if (startInterval != null)
			w = add(w, "time >= ?", ts(startInterval));
		if (endInterval != null)
			w = add(w, "time <= ?", ts(endInterval));
		if (!empty(recId)) {
			int rec = toInt(recId);
			// A non-numeric record id becomes -1 rather than dropping the predicate.
			w = add(w, "ID = ?", new Integer(rec == Integer.MIN_VALUE ? -1 : rec));
		}
		if (!empty(tag))
			w = add(w, "tag = ?", tag);
		w = addServers(w, servers, values);
		if (!skipOrder)
			w += order ? " ORDER BY time ASC, ID ASC" : " ORDER BY time DESC, ID DESC";
		return w;
	}

	public void setPsValues(PreparedStatement ps) throws SQLException
	{
		for (int i = 0; i < values.size(); i++)
			ps.setObject(i + 1, values.get(i));
	}

	public String showValues()
	{
		return values.toString();
	}

	private String add(String where, String pred, Object value)
	{
		if (value != null)
			values.add(value);
		return SQLObjUtils.addPredicate(where, pred);
	}

	/** "(col & ?)", BITAND for Oracle */
	static String bitAnd(String col)
	{
		if (DB.getDbMgrType() == 3)
			return "BITAND(" + col + ", ?)";
		return "(" + col + " & ?)";
	}

	/**
	 * Adds "((clusterId = ? AND serverId = ?) OR ...)" for the servers (ServerIdentification) of a
	 * non-empty list, with their ids appended to values.
	 */
	static String addServers(String where, ArrayList servers, ArrayList values)
	{
		if (servers == null || servers.isEmpty())
			return where;
		String pred = "";
		for (int i = 0; i < servers.size(); i++) {
			ServerIdentification sid = (ServerIdentification)servers.get(i);
			if (i > 0)
				pred += " OR ";
			// clusterPred may append the cluster id to values, so the cluster value comes before
			// the server id, as the placeholders do.
			pred += "(" + clusterPred(sid.getClusterId(), values) + " AND serverId = ?)";
			values.add(sid.getServerId());
		}
		return SQLObjUtils.addPredicate(where, "(" + pred + ")");
	}

	/** "clusterId = ?", or "clusterId IS NULL" for an empty id on Oracle, which stores '' as NULL */
	static String clusterPred(String clusterId, ArrayList values)
	{
		if ((clusterId == null || clusterId.length() == 0) && DB.getDbMgrType() == 3)
			return "clusterId IS NULL";
		values.add(clusterId == null ? "" : clusterId);
		return "clusterId = ?";
	}

	static Timestamp ts(Date d)
	{
		// A Timestamp is passed as it is. Any other Date is converted keeping its milliseconds.
		return (d instanceof Timestamp) ? (Timestamp)d : new Timestamp(d.getTime());
	}

	static boolean empty(String s)
	{
		return s == null || s.length() == 0;
	}

	static int toInt(String s)
	{
		// Integer.MIN_VALUE stands for "no number", for empty or non-numeric text alike.
		if (empty(s))
			return Integer.MIN_VALUE;
		try {
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}
}
