package net.syralia.util.log.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;
import net.syralia.util.log.LogEntry;

/**
 * Maps LogEntry onto the LogEntry table. The ID comes from the sequence LogEntrySeq; text longer
 * than its column is cut.
 */
public class LogEntryDB extends ObjectDB
{
	/**
	 * DB_ELEMENTS, DB_TYPES, getElementObjects and the column indexes in buildObject must keep the
	 * same order.
	 */
	public static final String[] DB_ELEMENTS = {
		"ID", "thread", "className", "callerInstance", "callerString", "msg", "severity", "keywords",
		"time", "tag", "clusterId", "serverId"
	};

	public static final String[] DB_TYPES = {
		"int", "varchar(100)", "varchar(100)", "varchar(100)", "varchar(255)", "varchar(7000)", "int", "int",
		"datetime", "varchar(100)", "varchar(50)", "varchar(50)"
	};

	public static final String DB_TABLE = "LogEntry";
	public static final String[] DB_KEYS = { "ID" };
	public static final String SEQ_STRING = "LogEntrySeq";

	public LogEntryDB()
	{
		super(SEQ_STRING, DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}

	public IdbObj buildObject(ResultSet rs) throws SQLException
	{
		String msg = rs.getString(6);
		// A null msg column is read as "".
		return new LogEntry(rs.getInt(1), DB.getString(rs, 2), DB.getString(rs, 3), DB.getString(rs, 4),
			DB.getString(rs, 5), (msg == null) ? "" : msg, rs.getInt(7), rs.getInt(8), rs.getTimestamp(9),
			DB.getString(rs, 10), DB.getString(rs, 11), DB.getString(rs, 12));
	}

	public Object[] getElementObjects(IdbObj o)
	{
		LogEntry e = (LogEntry)o;
		// Each cut length equals the varchar size of its column in DB_TYPES.
		return new Object[] {
			new Integer(e.getId()), cut(e.getThread(), 100), cut(e.getCallerName(), 100),
			cut(e.getCallerInstance(), 100), cut(e.getCallerString(), 255),
			cut((e.getMsg() == null) ? null : e.getMsg().toString(), 7000), new Integer(e.getSeverity()),
			new Integer(e.getKeywords()), e.getTime(), cut(e.getTag(), 100), cut(e.getClusterId(), 50),
			cut(e.getServerId(), 50)
		};
	}

	public Object[] getKeyObjects(IdbObj o)
	{
		return new Object[] { new Integer(((LogEntry)o).getId()) };
	}

	/** s cut to at most n characters */
	static String cut(String s, int n)
	{
		// cut("abcdef", 4) gives "abcd". null and shorter strings are returned as they are.
		return (s == null || s.length() <= n) ? s : s.substring(0, n);
	}
}
