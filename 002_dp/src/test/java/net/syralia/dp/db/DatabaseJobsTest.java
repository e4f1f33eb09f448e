package net.syralia.dp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.connection.ConnectionStatistics;
import net.syralia.dp.main.init.CMCInitializer;
import net.syralia.dp.main.init.LogInitializer;
import net.syralia.util.db.DbFixture;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogEntry;
import net.syralia.util.log.StatMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Logging and statistics to the database and the scheduled database jobs, each triggered once
 * through the scheduler as the server schedules it. The rows of this run carry serverId
 * DbFixture.SERVER; the remote-application port is out of range, so the self-checks reach no web
 * server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DatabaseJobsTest {

	static final String CLASS = "Dbt" + DbFixture.RUN;
	static final String DEVICE = "DBT-" + DbFixture.RUN;
	static final Object[] ME = {DbFixture.SERVER};
	static Scheduler scheduler;
	static String host;
	static final String SERVER_COLUMNS = "clusterId, serverId, type, status, version, lastUpdate, expiration, url, logType,"
			+ " needsRestart, ID";
	/** the Server row of this host before the heartbeat took it over, or null */
	static Object[] serverRow;

	@BeforeClass
	public static void start() throws Exception {
		DbFixture.start(new String[] {"server.cmc.heartbeat=600", "server.log.heartbeat=60", "server.report.devsumm=03:00",
				"server.report.servsumm=03:30", "server.report.conninterval=3600", "app.remote.port=71090"});
		scheduler = new StdSchedulerFactory().getScheduler();
		host = ClusterManager.getInstance().getHostName();
		ArrayList rows = DbFixture.rows("SELECT " + SERVER_COLUMNS + " FROM Server WHERE fullName = ?", new Object[] {host});
		serverRow = rows.isEmpty() ? null : (Object[]) rows.get(0);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		CMCInitializer.getInstance().stopHeartbeat();
		CMCInitializer.getInstance().stopLogHeartbeat();
		CMCInitializer.getInstance().stopStats();
		ConnectionStatistics.getInstance().stop();
		Thread.sleep(1500);
		DbFixture.update("DELETE FROM LogClass WHERE name LIKE ?", new Object[] {CLASS + "%"});
		DbFixture.update("DELETE FROM DeviceStats WHERE serverId = ?", ME);
		DbFixture.update("DELETE FROM ServerStats WHERE serverId = ?", ME);
		if (serverRow == null)
			DbFixture.update("DELETE FROM Server WHERE serverId = ?", ME);
		else {
			Object[] args = new Object[12];
			System.arraycopy(serverRow, 0, args, 0, 11);
			args[11] = serverRow[10];
			DbFixture.update("UPDATE Server SET (" + SERVER_COLUMNS + ") = (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) WHERE ID = ?", args);
		}
	}

	static String rows(String sql) throws Exception {
		return DbFixture.column(sql, ME).toString();
	}

	@Test
	public void a_logEntriesAndStatMessages() throws Exception {
		Log.log("net.syralia.test." + CLASS, "entry-" + DbFixture.RUN, 4, 16);
		StringBuffer big = new StringBuffer();
		for (int i = 0; i < 800; i++)
			big.append("0123456789");
		Log.log("net.syralia.test." + CLASS, big.toString(), 2, 16);
		ArrayList v = new ArrayList();
		v.add(new Integer(5));
		v.add(new Integer(1));
		v.add("");
		v.add(new Integer(7));
		v.add(DEVICE);
		v.add("10.0.0.1");
		v.add("5551234");
		v.add(new Integer(9600));
		v.add(new Integer(2000000));
		v.add(new Integer(500000));
		v.add(new Date(System.currentTimeMillis() - 60000));
		StatMessage m = new StatMessage("evt-" + DbFixture.RUN, v);
		m.setText("connection of " + DEVICE);
		Log.log(this, m, 2, 0);

		assertEquals("[entry-" + DbFixture.RUN + " 4, 6900 2, 1100 2]", DbFixture.await("SELECT (CASE WHEN length(msg) < 100"
				+ " THEN msg ELSE '' || length(msg) END) || ' ' || severity FROM LogEntry WHERE serverId = ? AND className = ?"
				+ " ORDER BY ID", new Object[] {DbFixture.SERVER, CLASS}, 3).toString());
		assertEquals(CLASS, DbFixture.value("SELECT name FROM LogClass WHERE name = ?", new Object[] {CLASS}));
		assertEquals("[5 1 7 " + DEVICE + " 10.0.0.1 9600 2000000 500000]", DbFixture.await("SELECT type || ' ' || subType"
				+ " || ' ' || valueInt || ' ' || valueStr || ' ' || valueStr2 || ' ' || valueInt2 || ' ' || valueInt3 || ' '"
				+ " || valueInt4 FROM StatMessage WHERE evtId = ?", new Object[] {"evt-" + DbFixture.RUN}, 1).toString());
	}

	@Test
	public void b_logTrimKeepsTheNewestEntries() throws Exception {
		// 30 old entries, then trimming to those from the third on (and all newer ones)
		long old = 1000000000000L;
		for (int i = 0; i < 30; i++)
			assertTrue(LogDestinationDB.writeToDb(new LogEntry(0, "t", CLASS + "Old", null, null, "old-" + i, 2, 0,
					new Date(old + i * 1000L), null, "", DbFixture.SERVER)));
		Object[] third = {new Timestamp(old + 2000)};
		Number keep = (Number) DbFixture.value("SELECT COUNT(*) FROM LogEntry WHERE time >= ?", third);
		System.setProperty("log.trim.number", "" + keep);
		LogInitializer.getInstance().initializeLogTrimming();
		ArrayList left = DbFixture.column("SELECT msg FROM LogEntry WHERE className = ? ORDER BY time", new Object[] {CLASS + "Old"});
		for (int i = 0; i < 100 && left.size() == 30; i++) {
			Thread.sleep(100);
			left = DbFixture.column("SELECT msg FROM LogEntry WHERE className = ? ORDER BY time", new Object[] {CLASS + "Old"});
		}
		System.setProperty("log.trim.number", "0");
		LogInitializer.getInstance().initializeLogTrimming();
		DbFixture.update("DELETE FROM LogEntry WHERE className = ?", new Object[] {CLASS + "Old"});
		assertEquals("old-2", left.get(0));
		assertEquals("old-29", left.get(left.size() - 1));
	}

	@Test
	public void c_heartbeatWritesAndRefreshesServerRow() throws Exception {
		CMCInitializer.getInstance().startHeartbeat();
		ArrayList row = DbFixture.await("SELECT ID || ' ' || type || ' ' || status || ' ' || url FROM Server"
				+ " WHERE serverId = ?", ME, 1);
		String id = row.get(0).toString();
		id = id.substring(0, id.indexOf(' '));
		// type 1 (server.type.name dms), status 2: the self-check reached no web server
		assertEquals("[" + id + " 1 2 http://127.0.0.1:71090/sda/servlet/ApiHandler]", row.toString());
		Timestamp first = (Timestamp) DbFixture.value("SELECT lastUpdate FROM Server WHERE serverId = ?", ME);
		scheduler.triggerJob("Heartbeat", "CMC");
		ArrayList later = DbFixture.await("SELECT ID FROM Server WHERE serverId = ? AND lastUpdate > ?",
				new Object[] {DbFixture.SERVER, first}, 1);
		assertEquals("[" + id + "]", later.toString());
		assertEquals(host, DbFixture.value("SELECT fullName FROM Server WHERE serverId = ?", ME));
	}

	@Test
	public void d_logHeartbeatWritesServerLog() throws Exception {
		File log = new File("../serverlog.txt");
		long size = log.length();
		CMCInitializer.getInstance().startLogHeartbeat();
		String added = "";
		for (int i = 0; i < 100 && added.indexOf("Server ") == -1; i++) {
			Thread.sleep(100);
			RandomAccessFile f = new RandomAccessFile(log, "r");
			byte[] b = new byte[(int) (f.length() - size)];
			f.seek(size);
			f.readFully(b);
			f.close();
			added = new String(b);
		}
		// the database check passed, the web server check failed
		assertTrue(added, added.indexOf("Server error (webserver)") != -1);
	}

	@Test
	public void e_connectionStatistics() throws Exception {
		ConnectionStatistics cs = ConnectionStatistics.getInstance();
		cs.newConnection(null);
		Thread.sleep(1100);
		scheduler.triggerJob("Statistics", "Statistics");
		// the open connection counts up to the report: 1 connection for at least 1 s
		ArrayList rows = DbFixture.await("SELECT valueInt || ':' || (valueInt2 > 0) FROM StatMessage WHERE serverId = ? AND type = 4", ME, 1);
		assertEquals("[1:true]", rows.toString());
	}

	@Test
	public void f_deviceSummaries() throws Exception {
		CMCInitializer.getInstance().startDeviceStats();
		scheduler.triggerJob("DeviceStats", "CMC");
		ArrayList rows = DbFixture.await("SELECT type || ':' || statvalue FROM DeviceStats WHERE ID = ? AND serverId = ?"
				+ " ORDER BY type", new Object[] {DEVICE, DbFixture.SERVER}, 1);
		assertTrue(rows.toString(), rows.contains("6:2000000") && rows.contains("5:500000"));
	}

	@Test
	public void g_serverSummaries() throws Exception {
		// a major error yesterday: the summaries cover the days up to yesterday
		long day = 24 * 3600 * 1000L;
		assertTrue(LogDestinationDB.writeToDb(new LogEntry(0, "t", CLASS + "Y", null, null, "yesterday", 8, 0,
				new Date(System.currentTimeMillis() - day), null, "", DbFixture.SERVER)));
		CMCInitializer.getInstance().startServerStats();
		scheduler.triggerJob("ServerStats", "CMC");
		ArrayList rows = DbFixture.await("SELECT type || ':' || statvalue FROM ServerStats WHERE serverId = ?"
				+ " AND completed = 1 ORDER BY type", ME, 10);
		assertEquals(10, rows.size());
		assertTrue(rows.toString(), rows.contains(ServerStats.MAJOR_ERRORS + ":1"));
	}
}
