package net.syralia.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;
import net.syralia.util.security.EncryptPasswd;

/**
 * Connection to the configuration database and the SQL dialect of its engine.
 * <p>
 * The settings are server.dbmgr.type (1 MS SQL Server, 2 PostgreSQL, 3 Oracle), server.dbmgr.host,
 * .port, .db, .username, .password (as stored by the DB MBean, i.e. encrypted), .connections, and
 * server.jdbc.type (1 ODBC, 4 type-4 JDBC driver). A -D system property wins over the property
 * files. They are read once, when the database is first used.
 * <p>
 * Outside a transaction an instance works on one of server.dbmgr.connections shared auto-commit
 * connections, so an instance costs nothing to create and need not be closed. A transaction
 * takes a connection of its own until it is committed or rolled back.
 */
public class DB
{
	/** Engine: 1 MS SQL Server, 2 PostgreSQL, 3 Oracle. */
	public static int dbMgrType = 1;
	/** Driver kind: 1 ODBC, 4 type-4 JDBC driver. */
	protected static int jdbcType = 4;
	/** Names of the database for messages, for ODBC and for JDBC. */
	protected static String ODBC_NAME = "";
	protected static String DB_NAME = "";

	private static boolean loaded = false;
	private static String host;
	private static String port;
	private static String dbName;
	private static String userName;
	private static String password;
	private static int poolSize;

	private static Connection[] shared = null;
	private static int nextShared = 0;
	/** idle connections for transactions */
	private static ArrayList idle = new ArrayList();
	/**
	 * Volatile because state() runs without a lock. Only the changes between reachable and
	 * unreachable are logged, once each.
	 */
	private static volatile boolean failing = false;

	/** The connection this instance works on. */
	public Connection con = null;
	/** Schema version read by checkDB, -1 when it could not be read. */
	protected int schemaMajor = -1;
	protected int schemaMinor = -1;
	private boolean inTx = false;
	private int maxRows = 0;
	/** The statement of the last executeQuery, closed by the next one. */
	private Statement lastQuery = null;

	public DB()
	{
		try {
			getConnection();
		}
		catch (SQLException e) {
			// Construction never throws. With no connection, con stays null and getConnection
			// tries again later.
			con = null;
		}
	}

	/**
	 * A server has a database unless server.hasdatabase is false or no server.dbmgr settings
	 * exist.
	 */
	public static boolean hasDatabase()
	{
		String has = prop("server.hasdatabase");
		// Only an explicit "false" turns the database off. Otherwise at least one dbmgr setting
		// must exist.
		if (has != null && has.trim().equalsIgnoreCase("false"))
			return false;
		return prop("server.dbmgr.type") != null || prop("server.dbmgr.db") != null
			|| prop("server.dbmgr.host") != null;
	}

	private static String prop(String key)
	{
		String v = System.getProperty(key);
		if (v == null)
			v = PropertiesManager.getInstance().getProperty(key);
		return v;
	}

	private static String prop(String key, String def)
	{
		String v = prop(key);
		// A blank value counts as unset, and values are trimmed.
		return (v == null || v.trim().length() == 0) ? def : v.trim();
	}

	private static int prop(String key, int def)
	{
		try {
			return Integer.parseInt(prop(key, "" + def));
		}
		catch (NumberFormatException e) {
			// A non-numeric value falls back to the default.
			return def;
		}
	}

	private static synchronized void loadSettings()
	{
		if (loaded)
			return;
		dbMgrType = prop("server.dbmgr.type", 1);
		jdbcType = prop("server.jdbc.type", 4);
		host = prop("server.dbmgr.host", "localhost");
		// The type is read first because the default port depends on it: 2 gives 5432, 3 gives
		// 1521, anything else 1433.
		port = prop("server.dbmgr.port", dbMgrType == 2 ? "5432" : dbMgrType == 3 ? "1521" : "1433");
		dbName = prop("server.dbmgr.db", "DeviceBrokerDB");
		userName = prop("server.dbmgr.username", "sa");
		password = prop("server.dbmgr.password", "");
		if (password.length() > 0) {
			try {
				password = EncryptPasswd.decrypt(password);
			}
			catch (RuntimeException e) {
				// not in the encrypted form: use it as it is
			}
		}
		poolSize = prop("server.dbmgr.connections", 5);
		// At least one connection, so the modulo in sharedConnection never divides by zero.
		if (poolSize < 1)
			poolSize = 1;
		ODBC_NAME = " (ODBC data source " + dbName + ")";
		DB_NAME = " " + dbName + " on " + host + ":" + port;
		// Set last. The settings are read once per JVM, and later property changes are not seen.
		loaded = true;
	}

	private static String getURL()
	{
		// ODBC ignores host and port and uses dbName as the data source name.
		if (jdbcType == 1)
			return "jdbc:odbc:" + dbName;
		if (dbMgrType == 2)
			return "jdbc:postgresql://" + host + ":" + port + "/" + dbName;
		if (dbMgrType == 3)
			return "jdbc:oracle:thin:@" + host + ":" + port + ":" + dbName;
		return "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + dbName;
	}

	private static String getDriver()
	{
		if (jdbcType == 1)
			return "sun.jdbc.odbc.JdbcOdbcDriver";
		if (dbMgrType == 2)
			return "org.postgresql.Driver";
		if (dbMgrType == 3)
			return "oracle.jdbc.OracleDriver";
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	}

	private static Connection open() throws SQLException
	{
		try {
			Class.forName(getDriver());
		}
		catch (ClassNotFoundException e) {
			// DriverManager may still find a registered driver for the URL
		}
		return DriverManager.getConnection(getURL(), userName, password);
	}

	private static synchronized Connection sharedConnection() throws SQLException
	{
		// The pool size is fixed at first use.
		if (shared == null)
			shared = new Connection[poolSize];
		int i = nextShared;
		// Round robin: with poolSize 3, successive calls get slots 0, 1, 2, 0 and so on, so
		// several instances share a connection.
		nextShared = (nextShared + 1) % shared.length;
		// A slot is reopened only once its connection is closed. isClosed does not test whether
		// the link still works.
		if (shared[i] == null || shared[i].isClosed())
			shared[i] = open();
		return shared[i];
	}

	private static Connection txConnection() throws SQLException
	{
		// The lock is held only while taking from idle, so a slow open does not block other
		// threads.
		synchronized (DB.class) {
			while (idle.size() > 0) {
				// The most recently released connection is reused first. Closed ones are dropped.
				Connection c = (Connection)idle.remove(idle.size() - 1);
				if (!c.isClosed())
					return c;
			}
		}
		return open();
	}

	private static void releaseTx(Connection c)
	{
		try {
			// Auto-commit is restored before pooling. If that fails, the connection is closed
			// instead of being kept.
			c.setAutoCommit(true);
			synchronized (DB.class) {
				// At most poolSize idle connections are kept, and the rest are closed.
				if (idle.size() < poolSize) {
					idle.add(c);
					return;
				}
			}
			c.close();
		}
		catch (SQLException e) {
			try {
				c.close();
			}
			catch (SQLException e2) {
			}
		}
	}

	/** Logs when the database becomes unreachable (once) and when it is back. */
	private static void state(SQLException e)
	{
		if (e != null && !failing) {
			failing = true;
			Log.log(DB.class, "Unable to connect to the database" + DB_NAME + ": " + e.getMessage(), 8, 16);
		}
		else if (e == null && failing) {
			failing = false;
			Log.log(DB.class, "Connected to the database" + DB_NAME, 2, 16);
		}
	}

	/**
	 * The connection of this instance: its transaction's, else a shared auto-commit one.
	 */
	public Connection getConnection() throws SQLException
	{
		// During a transaction its own connection is returned, even if it is closed.
		if (inTx)
			return con;
		// An instance keeps the shared connection it got until that connection is closed.
		if (con != null && !con.isClosed())
			return con;
		loadSettings();
		try {
			con = sharedConnection();
		}
		catch (SQLException e) {
			state(e);
			throw e;
		}
		state(null);
		return con;
	}

	/**
	 * @return true if the database can be reached
	 */
	public boolean ok()
	{
		try {
			return getConnection() != null;
		}
		catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Reads the schema version (the highest row of table Version) into schemaMajor/schemaMinor.
	 * @return true if it has the given major version and at least the given minor version
	 */
	public boolean checkDB(int major, int minor)
	{
		schemaMajor = -1;
		schemaMinor = -1;
		try {
			Statement st = getConnection().createStatement();
			try {
				// Only the first, highest row is read. An empty table leaves both values at -1, so
				// the check fails.
				ResultSet rs = st.executeQuery("SELECT major, minor FROM Version ORDER BY major DESC, minor DESC");
				if (rs.next()) {
					schemaMajor = rs.getInt(1);
					schemaMinor = rs.getInt(2);
				}
			}
			finally {
				st.close();
			}
		}
		catch (SQLException e) {
			Log.log(this, "Unable to read the database schema version: " + e.getMessage(), 4, 16);
		}
		// For example, checkDB(3, 2) is true for 3.2 and 3.5 and false for 4.0 or 2.9.
		return schemaMajor == major && schemaMinor >= minor;
	}

	/**
	 * @return the current time of the database server, null if it cannot be read
	 */
	public Date getDbDate()
	{
		String sql = "SELECT CURRENT_TIMESTAMP";
		// getDbMgrType loads the settings before dbMgrType is read directly in the next branch.
		if (getDbMgrType() == 1)
			sql = "SELECT GETDATE()";
		else if (dbMgrType == 3)
			sql = "SELECT SYSDATE FROM DUAL";
		try {
			Statement st = getConnection().createStatement();
			try {
				ResultSet rs = st.executeQuery(sql);
				if (rs.next())
					return rs.getTimestamp(1);
			}
			finally {
				st.close();
			}
		}
		catch (SQLException e) {
			Log.log(this, "Unable to read the database time: " + e.getMessage(), 4, 16);
		}
		return null;
	}

	/**
	 * A new statement on this instance's connection, limited to the rows set by setMaxRows.
	 */
	public Statement getStatement() throws SQLException
	{
		Statement st = getConnection().createStatement();
		// A value of 0 or less means no limit.
		if (maxRows > 0)
			st.setMaxRows(maxRows);
		return st;
	}

	/**
	 * Limits the rows of the queries made afterwards (0 = no limit).
	 */
	public void setMaxRows(int max)
	{
		maxRows = max;
	}

	int getMaxRows()
	{
		return maxRows;
	}

	/**
	 * Runs a query. The result stays readable after close(); the next query closes it.
	 */
	public ResultSet executeQuery(String sql) throws SQLException
	{
		// Closing the previous statement also closes its result set, so a result must be read
		// fully before the next query on this instance.
		if (lastQuery != null)
			lastQuery.close();
		lastQuery = getStatement();
		return lastQuery.executeQuery(sql);
	}

	public int executeUpdate(String sql) throws SQLException
	{
		Statement st = getConnection().createStatement();
		try {
			return st.executeUpdate(sql);
		}
		finally {
			st.close();
		}
	}

	/**
	 * Runs a statement with one '?' placeholder, bound to time.
	 */
	public int executeUpdate(String sql, Timestamp time) throws SQLException
	{
		PreparedStatement ps = getConnection().prepareStatement(sql);
		try {
			// The SQL must have exactly one placeholder, at index 1.
			ps.setTimestamp(1, time);
			return ps.executeUpdate();
		}
		finally {
			ps.close();
		}
	}

	/**
	 * Starts a transaction on a connection of this instance's own.
	 * @return false if one is already open or no connection can be had
	 */
	public boolean startTransaction()
	{
		if (inTx)
			return false;
		loadSettings();
		Connection c;
		try {
			c = txConnection();
		}
		catch (SQLException e) {
			state(e);
			return false;
		}
		try {
			// If auto-commit cannot be turned off, the connection goes back to the pool and is not
			// used.
			c.setAutoCommit(false);
		}
		catch (SQLException e) {
			releaseTx(c);
			return false;
		}
		// These are set only after every step succeeded, so a failed start leaves the instance as
		// it was.
		con = c;
		inTx = true;
		return true;
	}

	/**
	 * Commits the transaction. A failed commit rolls it back; either way it is over.
	 */
	public boolean commitTransaction()
	{
		if (!inTx)
			return false;
		boolean ok = true;
		try {
			con.commit();
		}
		catch (SQLException e) {
			Log.log(this, "Unable to commit the transaction: " + e.getMessage(), 4, 16);
			ok = false;
			try {
				// A failed rollback is ignored. The connection is released either way.
				con.rollback();
			}
			catch (SQLException e2) {
			}
		}
		endTransaction();
		return ok;
	}

	public boolean rollbackTransaction()
	{
		if (!inTx)
			return false;
		boolean ok = true;
		try {
			con.rollback();
		}
		catch (SQLException e) {
			Log.log(this, "Unable to roll back the transaction: " + e.getMessage(), 4, 16);
			ok = false;
		}
		endTransaction();
		return ok;
	}

	private void endTransaction()
	{
		Connection c = con;
		inTx = false;
		// Cleared before release so that later calls take a shared connection rather than the
		// pooled one.
		con = null;
		releaseTx(c);
	}

	/**
	 * Releases the connection. Within a transaction the connection is kept until it ends.
	 */
	public void relConnection()
	{
	}

	/**
	 * Done with this instance for now: an open transaction is rolled back. The instance can be
	 * used again afterwards.
	 */
	public void close()
	{
		// Shared connections are never closed here. Only an open transaction is ended.
		if (inTx)
			rollbackTransaction();
	}

	//--- settings --------------------------------------------------------------

	public static int getDbMgrType()
	{
		loadSettings();
		return dbMgrType;
	}

	public static int getDBMSType()
	{
		return getDbMgrType();
	}

	public static int getJDBCType()
	{
		loadSettings();
		return jdbcType;
	}

	public static String getDatabaseName()
	{
		loadSettings();
		return dbName;
	}

	public static String getDBHostName()
	{
		loadSettings();
		return host;
	}

	public static String getDBPort()
	{
		loadSettings();
		return port;
	}

	public static String getUserName()
	{
		loadSettings();
		return userName;
	}

	public static int getPoolSize()
	{
		loadSettings();
		return poolSize;
	}

	//--- dialect ---------------------------------------------------------------

	/**
	 * A string column: NULL gives "", trailing blanks are removed.
	 */
	public static String getString(ResultSet rs, int col) throws SQLException
	{
		String s = rs.getString(col);
		if (s == null)
			return "";
		int end = s.length();
		// Only trailing spaces are removed; tabs and leading blanks stay. For example, "ab  "
		// gives "ab".
		while (end > 0 && s.charAt(end - 1) == ' ')
			end--;
		return s.substring(0, end);
	}

	/**
	 * SQL giving the whole seconds from the time in column a to the time in column b.
	 */
	public static String dateDiff(String a, String b)
	{
		int t = getDbMgrType();
		if (t == 2)
			return "CAST(EXTRACT(EPOCH FROM (" + b + " - " + a + ")) AS INTEGER)";
		if (t == 3)
			return "ROUND((CAST(" + b + " AS DATE) - CAST(" + a + " AS DATE)) * 86400)";
		return "DATEDIFF(second, " + a + ", " + b + ")";
	}

	/**
	 * A string literal; null gives NULL.
	 */
	public static String quotes(String s)
	{
		if (s == null)
			return "NULL";
		// Single quotes are doubled: "it's" gives 'it''s'.
		return "'" + s.replace("'", "''") + "'";
	}

	/**
	 * A quoted identifier.
	 */
	public static String elemQuote(String name)
	{
		// Double-quoted names are case-sensitive on PostgreSQL and Oracle.
		if (getDbMgrType() == 1)
			return "[" + name + "]";
		return "\"" + name + "\"";
	}

	/**
	 * The type of unicode string columns, to be followed by "(size)".
	 */
	public static String getUnicodeType()
	{
		int t = getDbMgrType();
		if (t == 2)
			return "varchar";
		if (t == 3)
			return "nvarchar2";
		return "nvarchar";
	}

	/**
	 * The collation clause of string columns, so that they compare with case.
	 */
	public static String getCollating()
	{
		// Case-sensitive only on SQL Server. Elsewhere the empty clause leaves the engine's own
		// comparison.
		if (getDbMgrType() == 1)
			return "COLLATE SQL_Latin1_General_CP1_CS_AS";
		return "";
	}
}
