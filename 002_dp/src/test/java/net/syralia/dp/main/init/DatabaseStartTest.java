package net.syralia.dp.main.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Properties;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.persistent.PersistencyManager;
import net.syralia.util.db.DB;
import net.syralia.util.db.DbFixture;
import net.syralia.util.security.EncryptPasswd;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Start with a database, on a throwaway database made from the shipped schema: at v3.29 the start
 * is refused, without a version row ConfigDB cannot read one, at v3.30 the database initializers
 * define the ManagedDevice core class and create the admin user.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DatabaseStartTest {

	/**
	 * The schema is loaded into a separate database, so the configured one is left as it is.
	 */
	static final String NAME = "dbt_" + DbFixture.RUN;

	@BeforeClass
	public static void createDatabase() throws Exception {
		// Runs on the configured database because the new one does not exist yet.
		admin("CREATE DATABASE " + NAME);
		byte[] schema = read(new File("../db/schema-postgresql.sql"));
		Connection c = connect(NAME);
		try {
			// The whole schema and the UPDATE go as one batch; lowering minor to 29 makes a_ see a
			// refused version.
			c.createStatement().execute(new String(schema, "UTF-8") + ";UPDATE Version SET minor = 29");
		} finally {
			c.close();
		}
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		// WITH (FORCE) ends sessions still connected to it, which would otherwise block the drop.
		admin("DROP DATABASE IF EXISTS " + NAME + " WITH (FORCE)");
	}

	@Test
	public void a_wrongSchemaVersionRefused() throws Exception {
		try {
			// Points the host at the new database; the DbFixture calls below use it too.
			DbFixture.start(new String[] {"server.dbmgr.db=" + NAME});
			fail("started on schema v3.29");
		} catch (RuntimeException e) {
			assertEquals("Needs DB schema v3.30, but actual DB schema is v3.29", e.getMessage());
		}
		// the highest version row decides: same major, at least the minor asked for
		DbFixture.update("INSERT INTO Version (major, minor) VALUES (2, 40)", null);
		// With rows 3.29 and 2.40: 3.29 and 3.28 pass, while 3.30, 2.29 and 4.0 fail.
		DB db = new DB();
		assertTrue(db.checkDB(3, 29) && db.checkDB(3, 28));
		assertFalse(db.checkDB(3, 30) || db.checkDB(2, 29) || db.checkDB(4, 0));

		// An empty Version table makes ConfigDB's constructor fail.
		DbFixture.update("DELETE FROM Version", null);
		try {
			new ConfigDB();
			fail("no version row accepted");
		} catch (RuntimeException e) {
			assertEquals("Unable to access DB version information.", e.getMessage());
		}
	}

	@Test
	public void b_startDefinesCoreClassAndCreatesAdmin() throws Exception {
		// b_ relies on a_ having emptied Version and puts the row the start needs back.
		DbFixture.update("INSERT INTO Version (major, minor) VALUES (3, 30)", null);
		new DatabaseInitializer().initialize();
		new AdminInitializer().initialize();

		assertTrue(new PersistencyManager().isDefinedCore(PersistencyManager.MANAGEDDEVICE));
		// The rtype 1 row names the class and table; rtype 2 rows list its elements in elemOrd
		// order.
		assertEquals("net.syralia.dp.apisrvint.ManagedDevice ManagedDevice", DbFixture.value(
				"SELECT class || ' ' || tablename FROM PersistentClasses WHERE classid = 1 AND rtype = 1", null));
		assertEquals(Arrays.asList(new Object[] {"ID", "deviceTypeName", "application", "status", "lastUsed",
				"deviceArchitecture", "LKA", "aicErrors", "hostName"}),
				DbFixture.column("SELECT class FROM PersistentClasses WHERE classid = 1 AND rtype = 2 ORDER BY elemOrd", null));
		assertEquals(new Integer(1), DbFixture.value("SELECT admLevel FROM Administrator WHERE userid = 'admin'", null));
		// The admin user is created with the password changeme.
		assertTrue(AuthenticationManager.getInstance().authenticate(new AdminIdentity("admin", "changeme")));
	}

	/** Runs a statement on the configured database as its owner. */
	private static void admin(String sql) throws Exception {
		Connection c = connect(null);
		try {
			c.createStatement().execute(sql);
		} finally {
			c.close();
		}
	}

	/** Connects with the settings of server.properties, to the named database or the configured one. */
	private static Connection connect(String db) throws Exception {
		Properties p = new Properties();
		// server.properties is read relative to the working directory; each value is trimmed,
		// since a properties file keeps trailing blanks.
		p.load(new FileInputStream("server.properties"));
		String url = "jdbc:postgresql://" + p.getProperty("server.dbmgr.host").trim() + ":"
				+ p.getProperty("server.dbmgr.port").trim() + "/"
				+ (db != null ? db : p.getProperty("server.dbmgr.db").trim());
		return DriverManager.getConnection(url, p.getProperty("server.dbmgr.username").trim(),
				EncryptPasswd.decrypt(p.getProperty("server.dbmgr.password").trim()));
	}

	/**
	 * Reads the whole file, looping because read may return fewer bytes than asked.
	 */
	private static byte[] read(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		try {
			byte[] b = new byte[(int) f.length()];
			int n = 0;
			while (n < b.length)
				n += in.read(b, n, b.length - n);
			return b;
		} finally {
			in.close();
		}
	}
}
