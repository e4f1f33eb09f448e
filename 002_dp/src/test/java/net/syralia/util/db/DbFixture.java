package net.syralia.util.db;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import net.syralia.dp.main.init.StandardInitializer;

/**
 * Set-up shared by the database tests: runs the host's start chain (StandardInitializer, as
 * Server.setup does, without Tomcat and plug-ins, so nothing listens) in this JVM from the settings
 * in 002_dp/home (working directory home/prop) against the configured PostgreSQL database, under a
 * server name of its own, and reads the rows back with the program's DB. Other tests and servers
 * share the database: names and ids are made unique with RUN.
 */
public class DbFixture {

	/** Unique for this test run. */
	public static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	/** server.name of this run: the serverId of its log, statistics and Server rows */
	public static final String SERVER = "dbt-" + RUN;

	/**
	 * Sets the settings ("key=value") as system properties, then starts.
	 */
	public static void start(String[] settings) throws Exception {
		// Applied first, because set() below only fills keys that are still unset. The caller's
		// settings and -D values therefore win over these defaults.
		for (int i = 0; i < settings.length; i++) {
			int eq = settings[i].indexOf('=');
			System.setProperty(settings[i].substring(0, eq), settings[i].substring(eq + 1));
		}
		// The working directory is home/prop, so ".." is home.
		File home = new File("..").getCanonicalFile();
		set("embrace.application.home", home.getPath());
		set("server.tomcat.home", new File(home, "tomcat").getPath());
		set("server.addShutdownHook", "false");
		set("server.name", SERVER);
		// the log and statistics rows of this run go when the JVM ends
		Runtime.getRuntime().addShutdownHook(new Thread() {
			// Runs when the JVM exits, after all tests. The database may be unreachable by then,
			// so an SQLException is ignored.
			public void run() {
				try {
					update("DELETE FROM LogEntry WHERE serverId = ?", new Object[] {SERVER});
					update("DELETE FROM StatMessage WHERE serverId = ?", new Object[] {SERVER});
				} catch (SQLException e) {
					// the database of the test is gone
				}
			}
		});
		// Reads the properties set above, so it must come last.
		StandardInitializer.initialize();
	}

	private static void set(String key, String value) {
		if (System.getProperty(key) == null)
			System.setProperty(key, value);
	}

	/**
	 * @return the first column of each row the query selects
	 */
	public static ArrayList column(String sql, Object[] args) throws SQLException {
		ArrayList l = rows(sql, args);
		for (int i = 0; i < l.size(); i++)
			l.set(i, ((Object[]) l.get(i))[0]);
		return l;
	}

	/**
	 * @return the rows the query selects, each as an array of its columns
	 */
	public static ArrayList rows(String sql, Object[] args) throws SQLException {
		PreparedStatement ps = prepare(sql, args);
		try {
			ArrayList l = new ArrayList();
			ResultSet rs = ps.executeQuery();
			// JDBC columns are numbered from 1.
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++)
					row[i] = rs.getObject(i + 1);
				l.add(row);
			}
			return l;
		} finally {
			// Closing the statement also closes its result set.
			ps.close();
		}
	}

	/**
	 * @return the first column of the first row, null if none
	 */
	public static Object value(String sql, Object[] args) throws SQLException {
		ArrayList l = column(sql, args);
		// Also null when the first row's first column is SQL NULL; the two cases cannot be told
		// apart.
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Waits up to 10 s for the query to select at least min rows.
	 * @return the first column of each row
	 */
	public static ArrayList await(String sql, Object[] args, int min) throws Exception {
		ArrayList l = column(sql, args);
		// 100 tries of 100 ms gives about 10 s. The last read is returned even when it has fewer
		// than min rows, so callers check the size.
		for (int i = 0; i < 100 && l.size() < min; i++) {
			Thread.sleep(100);
			l = column(sql, args);
		}
		return l;
	}

	public static int update(String sql, Object[] args) throws SQLException {
		PreparedStatement ps = prepare(sql, args);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static PreparedStatement prepare(String sql, Object[] args) throws SQLException {
		PreparedStatement ps = new DB().getConnection().prepareStatement(sql);
		// Null args means no parameters. Placeholders are numbered from 1.
		for (int i = 0; args != null && i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}
}
