package net.syralia.util.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.syralia.util.log.Log;

/**
 * Reads and writes the objects of one table. The SQL comes from the ObjectDB mapping (table,
 * elements, types, keys, sequence); the WHERE and ORDER BY of queries come from a SQLObj, whose
 * '?' placeholders it binds. Queries follow the row limit set on the DB (DB.setMaxRows) unless
 * a maximum is given. Errors are logged: reads then give null, an empty list or 0, writes false.
 */
public class Table2 implements DisplayListSource
{
	/** set while this thread logs an error, so that failures of the log tables do not loop */
	private static ThreadLocal logging = new ThreadLocal();

	protected DB db;
	protected ObjectDB odb;

	public Table2(DB db, ObjectDB odb)
	{
		this.db = db;
		this.odb = odb;
	}

	//--- reading ---------------------------------------------------------------

	/**
	 * @return the object whose (first) key is key, null if none
	 */
	public IdbObj get(String key)
	{
		if (key == null)
			return null;
		// Passes max 1 so that at most one row is fetched. The key is bound using the type of the
		// first key column.
		ArrayList l = select(" WHERE " + odb.keys[0] + " = ?", null, key, 1);
		return l.isEmpty() ? null : (IdbObj)l.get(0);
	}

	/**
	 * @return the object whose (first) key is key, compared without case, null if none
	 */
	public IdbObj getIgnoreCase(String key)
	{
		if (key == null)
			return null;
		// Both sides are upper-cased so the comparison ignores case. The key is upper-cased in
		// Java, the column in SQL.
		ArrayList l = select(" WHERE UPPER(" + odb.keys[0] + ") = ?", null, key.toUpperCase(), 1);
		return l.isEmpty() ? null : (IdbObj)l.get(0);
	}

	/**
	 * @return the first object selected by sql, null if none
	 */
	public IdbObj get(SQLObj sql)
	{
		ArrayList l = select(null, sql, null, 1);
		return l.isEmpty() ? null : (IdbObj)l.get(0);
	}

	public ArrayList getList()
	{
		// An empty where selects every row, up to the DB row limit.
		return select("", null, null, db.getMaxRows());
	}

	public ArrayList getList(SQLObj sql)
	{
		return select(null, sql, null, db.getMaxRows());
	}

	/**
	 * @param max the most objects to return, 0 or less for the DB's row limit
	 */
	public ArrayList getList(SQLObj sql, int max)
	{
		return select(null, sql, null, max > 0 ? max : db.getMaxRows());
	}

	public int getCount()
	{
		return count(null);
	}

	/**
	 * @return the number of rows sql selects (its ORDER BY is left out)
	 */
	public int getCount(SQLObj sql)
	{
		return count(sql);
	}

	/**
	 * Runs "SELECT elements FROM table" followed by where, or else by the text of sql, with the
	 * placeholder bound to key, or else to the values of sql.
	 */
	private ArrayList select(String where, SQLObj sql, String key, int max)
	{
		ArrayList list = new ArrayList();
		if (where == null)
			where = sql.toString();
		String text = "SELECT " + join(odb.elements) + " FROM " + odb.tableName + where;
		Statement st = null;
		try {
			Connection c = db.getConnection();
			ResultSet rs;
			// && binds before ||. A prepared statement is used for a bare key, or for a SQLObj
			// that has placeholders. Otherwise plain text is run.
			if (sql == null && key != null || sql != null && sql.isPreparedStatement()) {
				PreparedStatement ps = c.prepareStatement(text);
				st = ps;
				// A max of 0 or less sets no limit, so every row is returned.
				if (max > 0)
					ps.setMaxRows(max);
				if (sql == null)
					bind(ps, 1, key, odb.getDbType(odb.keys[0]));
				else
					sql.setPsValues(ps);
				rs = ps.executeQuery();
			}
			else {
				st = c.createStatement();
				if (max > 0)
					st.setMaxRows(max);
				rs = st.executeQuery(text);
			}
			while (rs.next())
				list.add(odb.buildObject(rs));
		}
		catch (SQLException e) {
			error("query", text, sql, e);
		}
		finally {
			// Closing the statement also closes its ResultSet.
			close(st);
		}
		return list;
	}

	private int count(SQLObj sql)
	{
		String where = "";
		if (sql != null) {
			// Only a WhereSQLAbs can drop its ORDER BY. Other SQLObj text is used as it is.
			WhereSQLAbs w = (sql instanceof WhereSQLAbs) ? (WhereSQLAbs)sql : null;
			boolean skip = false;
			if (w != null) {
				skip = w.skipOrder;
				// ORDER BY is suppressed while the text is built, then the caller's setting is
				// restored.
				w.skipOrder = true;
			}
			where = sql.toString();
			if (w != null)
				w.skipOrder = skip;
		}
		// With no sql, where stays "" and every row is counted.
		String text = "SELECT COUNT(*) FROM " + odb.tableName + where;
		Statement st = null;
		try {
			Connection c = db.getConnection();
			ResultSet rs;
			if (sql != null && sql.isPreparedStatement()) {
				PreparedStatement ps = c.prepareStatement(text);
				st = ps;
				sql.setPsValues(ps);
				rs = ps.executeQuery();
			}
			else {
				st = c.createStatement();
				rs = st.executeQuery(text);
			}
			if (rs.next())
				return rs.getInt(1);
		}
		catch (SQLException e) {
			error("count", text, sql, e);
		}
		finally {
			close(st);
		}
		return 0;
	}

	//--- writing ---------------------------------------------------------------

	/**
	 * Inserts o. With replace, an existing row with the same key is updated instead.
	 */
	public boolean add(IdbObj o, boolean replace)
	{
		// Update first. When it changes no row (0) or fails (-1), an insert is tried.
		if (replace && write(updateSQL(), o, true, true) > 0)
			return true;
		return write(insertSQL(), o, true, false) > 0;
	}

	/**
	 * Updates the row with the key of o.
	 * @return false if there is no such row
	 */
	public boolean update(IdbObj o)
	{
		return write(updateSQL(), o, true, true) > 0;
	}

	/**
	 * Deletes the row with the key of o.
	 * @return false if there is no such row
	 */
	public boolean delete(IdbObj o)
	{
		return write(deleteSQL(), o, false, true) > 0;
	}

	/**
	 * Deletes the rows with the keys of the objects.
	 * @return the number of rows deleted
	 */
	public int delete(Iterator objs)
	{
		int n = 0;
		String text = deleteSQL();
		while (objs.hasNext()) {
			// Failed (-1) and missing (0) rows add nothing. Each object gets its own statement.
			int r = write(text, (IdbObj)objs.next(), false, true);
			if (r > 0)
				n += r;
		}
		return n;
	}

	/**
	 * Deletes all rows.
	 */
	public boolean delete()
	{
		String text = "DELETE FROM " + odb.tableName;
		try {
			db.executeUpdate(text);
			return true;
		}
		catch (SQLException e) {
			error("delete", text, null, e);
			return false;
		}
	}

	private boolean sequenced()
	{
		return odb.seqName != null;
	}

	private String insertSQL()
	{
		StringBuffer cols = new StringBuffer();
		StringBuffer vals = new StringBuffer();
		for (int i = 0; i < odb.elements.length; i++) {
			String v = "?";
			// A sequenced table keeps its generated id in element 0. DB manager type 1 fills it
			// through an IDENTITY column, so the column is left out. Example with sequence s: type
			// 3 gives "s.NEXTVAL", any other type "nextval('s')".
			if (i == 0 && sequenced()) {
				int t = DB.getDbMgrType();
				if (t == 1)
					continue;	// IDENTITY column
				v = (t == 3) ? odb.seqName + ".NEXTVAL" : "nextval('" + odb.seqName + "')";
			}
			if (cols.length() > 0) {
				cols.append(", ");
				vals.append(", ");
			}
			cols.append(ObjectDB.column(odb.elements[i]));
			vals.append(v);
		}
		return "INSERT INTO " + odb.tableName + " (" + cols + ") VALUES (" + vals + ")";
	}

	private String updateSQL()
	{
		StringBuffer set = new StringBuffer();
		// The generated id in element 0 is never updated.
		for (int i = sequenced() ? 1 : 0; i < odb.elements.length; i++) {
			if (set.length() > 0)
				set.append(", ");
			set.append(ObjectDB.column(odb.elements[i])).append(" = ?");
		}
		return "UPDATE " + odb.tableName + " SET " + set + keyWhere();
	}

	private String deleteSQL()
	{
		return "DELETE FROM " + odb.tableName + keyWhere();
	}

	private String keyWhere()
	{
		String w = "";
		// Example: keys {a, b} give " WHERE a = ? AND b = ?".
		for (int i = 0; i < odb.keys.length; i++)
			w = SQLObjUtils.addPredicate(w, odb.keys[i] + " = ?");
		return w;
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE binding the values of the elements of o, then of its keys.
	 * @return the number of rows changed, -1 on error
	 */
	private int write(String text, IdbObj o, boolean elems, boolean keys)
	{
		PreparedStatement ps = null;
		try {
			ps = db.getConnection().prepareStatement(text);
			// Placeholders are numbered element values first, then key values. This matches SET
			// ... WHERE in updateSQL.
			int p = 1;
			if (elems) {
				Object[] vals = odb.getElementObjects(o);
				// Skips element 0 when sequenced, matching insertSQL and updateSQL, which take no
				// placeholder for it. vals must line up with odb.elements and odb.types by index.
				for (int i = sequenced() ? 1 : 0; i < odb.elements.length; i++)
					bind(ps, p++, vals[i], odb.types[i]);
			}
			if (keys) {
				Object[] vals = odb.getKeyObjects(o);
				for (int i = 0; i < odb.keys.length; i++)
					bind(ps, p++, vals[i], odb.getDbType(odb.keys[i]));
			}
			return ps.executeUpdate();
		}
		catch (SQLException e) {
			error("write", text, null, e);
			return -1;
		}
		finally {
			close(ps);
		}
	}

	//--- helpers ---------------------------------------------------------------

	private static String join(String[] names)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(names[i]);
		}
		return sb.toString();
	}

	/**
	 * Binds a value to a placeholder as the column type needs: text for an integer column is
	 * converted, dates become timestamps, null is typed.
	 */
	static void bind(PreparedStatement ps, int i, Object v, String type) throws SQLException
	{
		// A null type is treated as "", so values bind by their Java type and null binds as
		// VARCHAR.
		String t = (type == null) ? "" : type.toLowerCase();
		if (v == null)
			ps.setNull(i, sqlType(t));
		else if (v instanceof String && t.startsWith("bigint"))
			ps.setLong(i, Long.parseLong(((String)v).trim()));
		else if (v instanceof String && t.indexOf("int") >= 0)
			ps.setInt(i, Integer.parseInt(((String)v).trim()));
		else if (v instanceof Timestamp)
			ps.setTimestamp(i, (Timestamp)v);
		else if (v instanceof Date)
			ps.setTimestamp(i, new Timestamp(((Date)v).getTime()));
		else if (v instanceof byte[])
			ps.setBytes(i, (byte[])v);
		else if (v instanceof InputStream)
			ps.setBinaryStream(i, (InputStream)v);
		else if (v instanceof Boolean)
			ps.setInt(i, ((Boolean)v).booleanValue() ? 1 : 0);
		else
			ps.setObject(i, v);
	}

	private static int sqlType(String t)
	{
		// smallint and bigint are tested before the general "int" match, which would also catch
		// them.
		if (t.startsWith("smallint"))
			return Types.SMALLINT;
		if (t.startsWith("bigint"))
			return Types.BIGINT;
		if (t.indexOf("int") >= 0)
			return Types.INTEGER;
		if (t.indexOf("date") >= 0 || t.indexOf("time") >= 0)
			return Types.TIMESTAMP;
		if (t.indexOf("binary") >= 0 || t.startsWith("image") || t.startsWith("blob") || t.startsWith("bytea"))
			return Types.VARBINARY;
		if (t.startsWith("float") || t.startsWith("real") || t.startsWith("double"))
			return Types.DOUBLE;
		return Types.VARCHAR;
	}

	private static void close(Statement st)
	{
		if (st == null)
			return;
		try {
			st.close();
		}
		catch (SQLException e) {
		}
	}

	private void error(String what, String text, SQLObj sql, SQLException e)
	{
		// Recursion guard. An error raised while logging is dropped.
		if (logging.get() != null)
			return;
		logging.set(Boolean.TRUE);
		try {
			String values = (sql == null) ? "" : sql.showValues();
			Log.log(this, "Table " + odb.tableName + ": " + what + " failed: " + e.getMessage() + " SQL: " + text
				+ (values.length() > 0 ? " [" + values + "]" : ""), 4, 16);
		}
		finally {
			// Cleared in finally so that later errors on this thread are still logged.
			logging.set(null);
		}
	}
}
