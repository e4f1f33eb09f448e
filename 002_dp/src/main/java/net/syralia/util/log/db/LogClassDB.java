package net.syralia.util.log.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;
import net.syralia.util.log.LogClass;

/**
 * Maps LogClass onto the LogClass table: the simple names of the classes that wrote log entries.
 */
public class LogClassDB extends ObjectDB
{
	public static final String[] DB_ELEMENTS = { "name" };
	public static final String[] DB_TYPES = { "varchar(100)" };
	public static final String DB_TABLE = "LogClass";
	public static final String[] DB_KEYS = { "name" };

	public LogClassDB()
	{
		super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}

	public IdbObj buildObject(ResultSet rs) throws SQLException
	{
		// Column 1 is the name, the only column.
		return new LogClass(DB.getString(rs, 1));
	}

	public Object[] getElementObjects(IdbObj o)
	{
		// Cut to the 100 characters of the name column.
		return new Object[] { LogEntryDB.cut(o.getName(), 100) };
	}

	public Object[] getKeyObjects(IdbObj o)
	{
		return new Object[] { o.getName() };
	}
}
