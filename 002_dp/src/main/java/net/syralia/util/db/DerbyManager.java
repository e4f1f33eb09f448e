package net.syralia.util.db;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

import org.apache.derby.tools.ij;

/**
 * The embedded Derby database this server serves: the database named by server.dbmgr.db in
 * the Derby system directory (derby.system.home), which it backs up into
 * server.embedded.db.backup.dir; and Derby's ij, which runs the console's query analyzer scripts
 * on the server's database.
 */
public class DerbyManager
{
	/**
	 * There is one per JVM, since the constructor sets a JVM-wide property.
	 */
	private static DerbyManager instance = null;

	private DerbyManager()
	{
		// ij lists the open connections first unless told not to
		System.setProperty("ij.showNoConnectionsAtStart", "true");
	}

	public static synchronized DerbyManager getInstance()
	{
		if (instance == null)
			instance = new DerbyManager();
		return instance;
	}

	private Connection connect() throws SQLException
	{
		try {
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
		}
		catch (ClassNotFoundException e) {
			// DriverManager may still find it
		}
		String name = PropertiesManager.getInstance().getProperty("server.dbmgr.db", "DeviceBrokerDB");
		// A relative name is resolved under derby.system.home.
		return DriverManager.getConnection("jdbc:derby:" + name);
	}

	/**
	 * Copies the database, online, into the backup directory.
	 * @return true if the backup was made
	 */
	public boolean backup()
	{
		String dir = PropertiesManager.getInstance().getProperty("server.embedded.db.backup.dir", "backup");
		Connection c = null;
		try {
			c = connect();
			CallableStatement cs = c.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
			// The path is made absolute so that it does not depend on the working directory. Derby
			// writes the copy into a subdirectory named after the database.
			cs.setString(1, new File(dir).getAbsolutePath());
			// If this throws, closing the connection in finally also releases the statement.
			cs.execute();
			cs.close();
			return true;
		}
		catch (SQLException e) {
			Log.log(this, "Backup of the embedded database failed: " + e.getMessage(), 4, 16);
			return false;
		}
		finally {
			close(c);
		}
	}

	/**
	 * Runs the ij script read from in on the server's database (util.db.DB, on a connection of
	 * its own, committed at the end) and writes ij's output to out.
	 */
	public void queryAnalyzer(InputStream in, OutputStream out) throws SQLException, IOException
	{
		DB db = new DB();
		// The transaction gives ij a connection of its own with auto-commit off, so the script's
		// changes are committed together.
		if (!db.startTransaction())
			throw new SQLException("No connection to the database");
		try {
			ij.runScript(db.getConnection(), in, "UTF-8", out, "UTF-8");
			// A failing script skips the commit.
			db.commitTransaction();
		}
		finally {
			// Rolls back an uncommitted script and returns the connection to the idle pool.
			db.close();
		}
	}

	private static void close(Connection c)
	{
		if (c == null)
			return;
		try {
			c.close();
		}
		catch (SQLException e) {
		}
	}
}
