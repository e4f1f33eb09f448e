package net.syralia.util.log.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;
import net.syralia.util.log.StatMessage;

/**
 * Maps StatMessage onto the StatMessage table. The ID comes from the sequence StatMessageSeq;
 * text longer than its column is cut.
 */
public class StatMessageDB extends ObjectDB
{
	public static final String[] DB_ELEMENTS = {
		"ID", "time", "evtId", "type", "subType",
		"valueStr", "valueStr2", "valueStr3", "valueStr4", "valueStr5", "valueStr6", "valueStr7", "valueStr8", "valueStr9",
		"valueInt", "valueInt2", "valueInt3", "valueInt4", "valueInt5", "valueInt6", "valueInt7", "valueInt8", "valueInt9",
		"valueFloat", "valueDate", "valueLong", "classFactory", "clusterId", "serverId"
	};

	public static final String[] DB_TYPES = {
		"int", "datetime", "varchar(100)", "int", "int",
		"varchar(255)", "varchar(255)", "varchar(255)", "varchar(255)", "varchar(255)", "varchar(255)", "varchar(255)",
		"varchar(255)", "varchar(255)",
		"int", "int", "int", "int", "int", "int", "int", "int", "int",
		"float", "datetime", "bigint", "varchar(255)", "varchar(50)", "varchar(50)"
	};

	public static final String DB_TABLE = "StatMessage";
	public static final String[] DB_KEYS = { "ID" };
	public static final String SEQ_STRING = "StatMessageSeq";

	public StatMessageDB()
	{
		super(SEQ_STRING, DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}

	public IdbObj buildObject(ResultSet rs) throws SQLException
	{
		int c = 1;
		// Java evaluates arguments left to right, so c reads columns 1 to 29 in the order of
		// DB_ELEMENTS.
		return new StatMessage(rs.getInt(c++), rs.getTimestamp(c++), DB.getString(rs, c++), rs.getInt(c++), rs.getInt(c++),
			DB.getString(rs, c++), DB.getString(rs, c++), DB.getString(rs, c++), DB.getString(rs, c++),
			DB.getString(rs, c++), DB.getString(rs, c++), DB.getString(rs, c++), DB.getString(rs, c++),
			DB.getString(rs, c++),
			rs.getInt(c++), rs.getInt(c++), rs.getInt(c++), rs.getInt(c++), rs.getInt(c++), rs.getInt(c++),
			rs.getInt(c++), rs.getInt(c++), rs.getInt(c++),
			rs.getFloat(c++), rs.getTimestamp(c++), rs.getLong(c++), DB.getString(rs, c++), DB.getString(rs, c++),
			DB.getString(rs, c++));
	}

	public Object[] getElementObjects(IdbObj o)
	{
		StatMessage m = (StatMessage)o;
		// The order must match DB_ELEMENTS. Each cut length equals the varchar size of its column.
		return new Object[] {
			new Integer(m.getId()), m.getTime(), LogEntryDB.cut(m.getEvtId(), 100), new Integer(m.getType()),
			new Integer(m.getSubType()),
			LogEntryDB.cut(m.getValueStr(), 255), LogEntryDB.cut(m.getValueStr2(), 255), LogEntryDB.cut(m.getValueStr3(), 255),
			LogEntryDB.cut(m.getValueStr4(), 255), LogEntryDB.cut(m.getValueStr5(), 255), LogEntryDB.cut(m.getValueStr6(), 255),
			LogEntryDB.cut(m.getValueStr7(), 255), LogEntryDB.cut(m.getValueStr8(), 255), LogEntryDB.cut(m.getValueStr9(), 255),
			new Integer(m.getValueInt()), new Integer(m.getValueInt2()), new Integer(m.getValueInt3()),
			new Integer(m.getValueInt4()), new Integer(m.getValueInt5()), new Integer(m.getValueInt6()),
			new Integer(m.getValueInt7()), new Integer(m.getValueInt8()), new Integer(m.getValueInt9()),
			new Double(m.getValueFloat()), m.getValueDate(), new Long(m.getValueLong()),
			LogEntryDB.cut(m.getClassFactory(), 255), LogEntryDB.cut(m.getClusterId(), 50), LogEntryDB.cut(m.getServerId(), 50)
		};
	}

	public Object[] getKeyObjects(IdbObj o)
	{
		return new Object[] { new Integer(((StatMessage)o).getId()) };
	}
}
