package net.syralia.dp.webadmin;

import static net.syralia.dp.webadmin.ConsoleTest.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.Server;
import net.syralia.dp.main.ServerStarter;
import net.syralia.edp.server.DeviceStandIn;
import net.syralia.util.db.DbFixture;
import net.syralia.util.db.ServerIdentificationImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The console's reports and log viewer over rows the servers wrote themselves. The host runs in
 * this JVM (a dms, with a server name of its own); the other server of its cluster runs in a JVM of
 * its own (ReportsPeer) on the same database. The device stand-in connects to both: the host reads
 * its own records from the database and the peer's through the peer's "stats" and "logs" remote
 * applications, merged by the mergers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReportsTest {

	static final int PORT = 63080;
	static final String MT = "127.0.0.1:63070";
	static final String PEER_MT = "127.0.0.1:63170";
	/**
	 * The base-36 time of the run keeps the server and cluster names apart from those of earlier
	 * runs. cleanUp deletes rows by these names.
	 */
	static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	static final String LOCAL = "rpt-" + RUN;
	static final String PEER = "rptp-" + RUN;
	static final String CLUSTER = "rptc-" + RUN;
	static final String D1 = "00000000-00000000-000000FF-FF000071";
	static final String D2 = "00000000-00000000-000000FF-FF000072";
	static final String D3 = "00000000-00000000-000000FF-FF000073";
	static final String[] DEVICES = {D1, D2, D3};

	static ConsoleClient admin = new ConsoleClient(PORT);
	static Process peer;
	/**
	 * Taken at class load, before any session, as the lower end of the device report's date range.
	 */
	static long started = System.currentTimeMillis();

	@BeforeClass
	public static void startServersAndConnectDevices() throws Exception {
		File home = new File("..").getCanonicalFile();
		// Each of the peer's ports is the host's plus 100, so both servers can listen on one
		// machine. Its device port 63170 is PEER_MT, and its remote application port 63190 is the
		// one in its server URL below.
		peer = ReportsPeer.start(home, PEER, CLUSTER, new String[] {"webserver.shutdown.port=63105",
				"webadmin.access.nonsecure.port=63180", "webadmin.access.secure.port=63543", "app.remote.port=63190",
				"devproto.mt.port=63170", "devproto.aic.port=63171", "httpd.port=63181", "server.cmc.heartbeat=0",
				"server.log.heartbeat=0"});
		System.setProperty("embrace.application.home", home.getPath());
		System.setProperty("server.tomcat.home", new File(home, "tomcat").getPath());
		System.setProperty("server.addShutdownHook", "false");
		System.setProperty("server.name", LOCAL);
		System.setProperty("server.cluster.id", CLUSTER);
		System.setProperty("webserver.shutdown.port", "63005");
		System.setProperty("webadmin.access.nonsecure.port", String.valueOf(PORT));
		System.setProperty("webadmin.access.secure.port", "63443");
		System.setProperty("app.remote.port", "63090");
		System.setProperty("devproto.mt.port", "63070");
		System.setProperty("devproto.aic.port", "63071");
		System.setProperty("httpd.port", "63081");
		// pages of two devices; the simultaneous connections are recorded every second
		System.setProperty("webadmin.all.list.pagesize", "2");
		System.setProperty("server.report.conninterval", "1");
		ServerStarter.getInstance().startup();
		ReportsPeer.registerApplication();

		// the two servers' records in the server list: the peer keeps its log in a database of its
		// own as far as this dms knows (log type 1), so it is asked through its URL. The peer's
		// record has the host's name, as its heartbeat would write it: a server notifies the other
		// members of its cluster (those with a URL) and knows itself by that name.
		ClusterManager cm = ClusterManager.getInstance();
		cm.addServer(new ServerIdentificationImpl(CLUSTER, LOCAL), LOCAL + ".local", "DMS");
		cm.addServer(new ServerIdentificationImpl(CLUSTER, PEER), cm.getHostName(), "DAS");
		// The peer's record is found under the host name it was added with.
		Server p = cm.getServer(cm.getHostName());
		p.setStatus(1);
		p.setLogType(1);
		// Port 63190 is the peer's app.remote.port.
		p.setURL("http://127.0.0.1:63190/sda/servlet/ApiHandler");
		new ConfigDB().server.update(p);

		// the devices (records with their test keys: the demo licence allows two devices), without
		// the session records and daily summaries of earlier runs
		ConfigDB db = new ConfigDB();
		for (int i = 0; i < DEVICES.length; i++) {
			ManagedDevice old = (ManagedDevice) db.managedDevice.get(DEVICES[i]);
			if (old != null)
				db.managedDevice.delete(old);
			// Deleting and adding the record again means each run starts with devices that never
			// connected, which makes them "New devices" today.
			assertTrue(db.managedDevice.add(new ManagedDevice(DEVICES[i], "unknown", "unknown", "unknown", 0), false));
		}
		// Three placeholders, one per device. Removing earlier sessions means the counts hold only
		// this run.
		DbFixture.update("DELETE FROM StatMessage WHERE valueStr IN (?, ?, ?)", DEVICES);
		DbFixture.update("DELETE FROM DeviceStats WHERE ID IN (?, ?, ?)", DEVICES);

		// D1 and D2 together for a while, then D1 and D3 here, D3 and D2 on the peer
		DeviceStandIn one = new DeviceStandIn(new String[] {D1, MT, "/rpt"});
		DeviceStandIn two = new DeviceStandIn(new String[] {D2, MT, "/rpt"});
		one.waitFor("connected");
		two.waitFor("connected");
		// Connections are sampled every second, so 2.5 s together records at least one sample of
		// two. That gives "Most simultaneous connections" 2 and a nonzero time on line.
		Thread.sleep(2500);
		one.command("disconnect");
		two.command("disconnect");
		one.waitForExit(0);
		two.waitForExit(0);
		// Tallies: here D1 twice, D2 and D3 once (4 connections, 3 devices). On the peer D3 and D2
		// (2 connections, 2 devices).
		session(D1, MT);
		session(D3, MT);
		session(D3, PEER_MT);
		session(D2, PEER_MT);
		// The reports run only once every session record is in the database.
		awaitSessions(LOCAL, 4);
		awaitSessions(PEER, 2);

		ConsoleTest.logOn(admin, "admin", "changeme");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		if (peer != null) {
			// The peer is stopped before the deletes, so it adds no rows after them.
			peer.destroy();
			peer.waitFor();
		}
		ClusterManager cm = ClusterManager.getInstance();
		// The host's record and the peer's, which was added under the host name.
		String[] names = {LOCAL + ".local", cm.getHostName()};
		for (int i = 0; i < names.length; i++) {
			Server s = cm.getServer(names[i]);
			if (s != null) {
				ArrayList ids = new ArrayList();
				ids.add(new Integer(s.getID()));
				cm.removeServers(ids);
			}
		}
		ConfigDB db = new ConfigDB();
		for (int i = 0; i < DEVICES.length; i++) {
			ManagedDevice device = (ManagedDevice) db.managedDevice.get(DEVICES[i]);
			if (device != null)
				db.managedDevice.delete(device);
		}
		// Deleting by server rather than device also removes the log entries both servers wrote in
		// the run.
		DbFixture.update("DELETE FROM StatMessage WHERE serverId IN (?, ?)", new Object[] {LOCAL, PEER});
		DbFixture.update("DELETE FROM LogEntry WHERE serverId IN (?, ?)", new Object[] {LOCAL, PEER});
		ServerStarter.getInstance().stop();
	}

	@Test
	public void a_activityReportOverItsIntervalsWithServerFilterAndClearFilter() throws Exception {
		// this server only, chosen in the server list
		String report = admin.post("editServer.do", "targetServer", LOCAL + ".local", "targetCluster", "", "action",
				"activityreport");
		assertContains(report, "Covers: Cluster " + CLUSTER + ": " + LOCAL + ";");
		// Every device has disconnected by now.
		assertContains(report, "Current connections: 0");
		// today, yesterday, last 7 days, last 30 days, all
		assertEquals("[3, 0, 0, 0, 3]", row(report, "New devices"));
		assertEquals("[3, 0, 0, 0, 3]", row(report, "Devices connected"));
		assertEquals("[4, 0, 0, 0, 4]", row(report, "Connections"));
		assertEquals("[2, 0, 0, 0, 2]", row(report, "Most simultaneous connections"));
		// The 2.5 s of D1 and D2 together leave some time on line.
		assertFalse(report, row(report, "Time on line (h:mm:ss)").startsWith("[0:00:00"));

		// the filter stays for the next reports until it is cleared
		report = admin.get("activityReport.do");
		assertEquals("[4, 0, 0, 0, 4]", row(report, "Connections"));

		// the peer, through its "stats" application
		report = admin.post("editServer.do", "targetServer", ClusterManager.getInstance().getHostName(), "targetCluster", "",
				"action", "activityreport");
		assertContains(report, "Covers: Cluster " + CLUSTER + ": " + PEER + ";");
		assertEquals("[2, 0, 0, 0, 2]", row(report, "Connections"));
		assertEquals("[2, 0, 0, 0, 2]", row(report, "Devices connected"));
		// the cluster: both (the whole system when there are no other servers)
		report = admin.post("editServer.do", "targetServer", "", "targetCluster", CLUSTER, "action", "activityreport");
		// Either wording is accepted, since the database may hold no other servers.
		assertTrue(report, report.contains("Covers: Cluster " + CLUSTER + ": All servers;")
				|| report.contains("Covers: All clusters and servers;"));
		// 4 here plus 2 on the peer.
		assertEquals("[6, 0, 0, 0, 6]", row(report, "Connections"));
		// devices are counted per server
		assertEquals("[5, 0, 0, 0, 5]", row(report, "Devices connected"));

		report = admin.get("activityReport.do?action=clear_filter");
		assertContains(report, "Covers: All clusters and servers;");
		// Other servers in the shared database can only add to the six.
		assertTrue(report, number(row(report, "Connections"), 0) >= 6);
	}

	@Test
	public void b_deviceActivityReportPagesAndDateRangeAndDeviceDetail() throws Exception {
		// From class load to now, in milliseconds.
		String range = "&From=" + started + "&To=" + System.currentTimeMillis();
		String page = admin.get("devActivityReport.do?req=Dev" + range);
		assertContains(page, "Devices with connections between");
		// pages of two devices, in the order of their IDs
		List pages = new ArrayList();
		pages.add(deviceIds(page));
		while (page.contains("req=Next\">Next")) {
			page = admin.get("devActivityReport.do?req=Next");
			pages.add(deviceIds(page));
		}
		List all = new ArrayList();
		for (int i = 0; i < pages.size(); i++) {
			// With a page size of 2, every page but the last holds exactly two devices.
			assertTrue(pages.toString(), ((List) pages.get(i)).size() == 2 || i == pages.size() - 1);
			all.addAll((List) pages.get(i));
		}
		assertTrue(all.toString(), all.containsAll(Arrays.asList(DEVICES)));
		// No device appears on two pages.
		assertEquals(all.toString(), all.size(), new HashSet(all).size());
		// Three devices at two a page give at least two pages, so Prev from the last page shows
		// the one before it.
		assertEquals(pages.get(pages.size() - 2), deviceIds(admin.get("devActivityReport.do?req=Prev")));

		assertTrue(deviceIdsOfAllPages("devActivityReport.do?req=New" + range).containsAll(Arrays.asList(DEVICES)));
		// D1's earlier rows were deleted in setup, so a range ending before the run holds no
		// connection of it.
		assertFalse(deviceIdsOfAllPages("devActivityReport.do?req=Dev&From=1000&To=" + (started - 1)).contains(D1));
		page = admin.get("devActivityReport.do?req=Reset");
		assertContains(page, "<h3></h3>");
		assertContains(page, "Devices 1-2 of ");

		// one device's connections: here and on the peer (its records through "stats")
		String detail = admin.get("devDetailReport.do?req=Dev&id=" + D3);
		assertContains(detail, "<h2>Device " + D3 + "</h2>");
		// One here and one on the peer.
		assertContains(detail, "<tr><td>Connections</td><td>2 (");
		assertContains(detail, "<td>" + CLUSTER + "/" + LOCAL + "</td>");
		assertContains(detail, "<td>" + CLUSTER + "/" + PEER + "</td>");
		detail = admin.get("devDetailReport.do?req=Dev&id=" + D1);
		// Both here, one of them during the 2.5 s together.
		assertContains(detail, "<tr><td>Connections</td><td>2 (");
		assertFalse(detail, detail.contains("<tr><td>Time on line</td><td>0:00:00</td>"));
	}

	@Test
	public void c_errorReportCountsMajorAndMinorErrors() throws Exception {
		// Counts are taken before and after the report, since the server may log while building
		// it. The report's today figures must lie between them.
		int[] before = errorCounts();
		String report = admin.post("editServer.do", "targetServer", LOCAL + ".local", "targetCluster", "", "action",
				"error_report");
		int[] after = errorCounts();
		assertContains(report, "Covers: Cluster " + CLUSTER + ": " + LOCAL + ";");
		String[] severities = {"Minor", "Major"};
		int[] today = new int[2];
		for (int i = 0; i < 2; i++) {
			// The order matches errorCounts(): Minor is severity 4, Major 8.
			String counts = row(report, severities[i]);
			today[i] = number(counts, 0);
			assertTrue(counts, before[i] <= today[i] && today[i] <= after[i]);
			// the server began today
			assertEquals(counts, today[i], number(counts, 4));
			// For the same reason nothing was logged yesterday.
			assertEquals(counts, 0, number(counts, 1));
		}
		assertTrue(today[0] > 0);
		// All is Minor plus Major.
		assertEquals(today[0] + today[1], number(row(report, "All"), 0));
		assertContains(admin.get("errorReport.do?action=clear_filter"), "Covers: All clusters and servers;");
	}

	@Test
	public void d_eventsOfOneSession() throws Exception {
		String detail = admin.get("devDetailReport.do?req=Dev&id=" + D2);
		Matcher events = Pattern.compile("href=\"(viewEvt\\.do\\?action=session_report[^\"]*)\"").matcher(detail);
		int sessions = 0;
		while (events.find()) {
			// a session here and one on the peer (its records through "stats")
			String page = admin.get(events.group(1).replace("&amp;", "&"));
			assertContains(page, "Events of a session of device " + D2);
			assertContains(page, "Connection completed successfully: device ID = " + D2);
			sessions++;
		}
		// D2 connected once here, together with D1, and once on the peer.
		assertEquals(detail, 2, sessions);
	}

	@Test
	public void e_logViewerFilterPagesEntryDownloadsAndClear() throws Exception {
		String page = admin.get("viewLog.do?action=view");
		assertContains(page, "<h2>Log</h2>");
		assertContains(admin.get("viewLog.do?action=refresh"), "<h2>Log</h2>");
		String filter = admin.get("viewLog.do?action=setup_filter");
		assertContains(filter, "<h2>Log filter</h2>");
		assertContains(filter, "<option value=\"ConnectionSession\">");

		// a time the filter's validation refuses
		filter = admin.post("setLogFilter.do", "action", "view", "timeStartHr", "x", "timeStartAm", "am");
		assertContains(filter, "Start Time: invalid date or time.");
		assertContains(filter, "<h2>Log filter</h2>");

		// the completed connections of both servers today, two a page: 12 am is midnight, a day
		// alone ends at its last millisecond
		String today = new SimpleDateFormat("M/d/yyyy").format(new Date());
		// Giving serverDisp twice selects both servers. The peer's record is the one under the
		// host name.
		String[] both = {"action", "view", "msg", "Connection completed successfully", "maxNb", "2", "clusterDisp", "-",
				"serverDisp", String.valueOf(ClusterManager.getInstance().getServer(LOCAL + ".local").getID()),
				"serverDisp", String.valueOf(ClusterManager.getInstance().getServer(ClusterManager.getInstance().getHostName()).getID()),
				"timeStartDate", today, "timeStartHr", "12", "timeStartMin", "0", "timeStartAm", "am", "timeEndDate", today};
		page = admin.post("setLogFilter.do", both);
		assertContains(page, "Message Includes: Connection completed successfully; Start Time: " + today
				+ " 12:00:00 AM; End Time: " + today + " 11:59:59 PM;");
		// 4 completed connections here and 2 on the peer, two a page.
		assertContains(page, "2 of 6 entries");
		List first = entries(page);
		List second = entries(admin.get("viewLog.do?action=next"));
		List third = entries(admin.get("viewLog.do?action=next"));
		// Previous from the third page returns the second.
		assertEquals(second, entries(admin.get("viewLog.do?action=previous")));
		List all = new ArrayList(first);
		all.addAll(second);
		all.addAll(third);
		// Six distinct entries: no entry repeats across pages.
		assertEquals(all.toString(), 6, new HashSet(all).size());
		assertEquals(all.toString(), 4, count(all, CLUSTER + "/" + LOCAL));
		assertEquals(all.toString(), 2, count(all, CLUSTER + "/" + PEER));

		// all pages as CSV: the entries of both servers merged, the newest first
		page = admin.post("setLogFilter.do", both);
		String csv = admin.get("viewLog.do?action=downloadFilter");
		String[] lines = csv.trim().split("\r?\n");
		// The header plus the six entries.
		assertEquals(csv, 7, lines.length);
		assertEquals("Severity,Message,Tag,Class,Thread,Keywords,Date - Time,Cluster,Server", lines[0]);
		// Starting at the maximum lets the first line pass. After that, no line may be newer than
		// the one before it.
		long previous = Long.MAX_VALUE;
		for (int i = 1; i < lines.length; i++) {
			assertTrue(lines[i], lines[i].contains("Connection completed successfully"));
			long time = csvTime(lines[i]);
			assertTrue(csv, time <= previous);
			previous = time;
		}
		assertContains(csv, "," + CLUSTER + "," + PEER);
		admin.get("viewLog.do?action=view");
		// download takes the current page only: the header plus two lines, the first being the
		// same newest entry.
		csv = admin.get("viewLog.do?action=download");
		assertEquals(csv, 3, csv.trim().split("\r?\n").length);
		assertEquals(lines[1], csv.trim().split("\r?\n")[1]);

		// one entry of each server in full
		String entry = (String) first.get(0);
		String detail = admin.get("viewLogEntry.do?" + entry);
		assertContains(detail, "<tr><td>Message</td><td>Connection completed successfully: device ID = ");
		String peerEntry = null;
		// Detail queries end with serverId, as count() relies on. If none matched, the query is
		// "null" and the assertion fails.
		for (int i = 0; i < all.size(); i++)
			if (((String) all.get(i)).endsWith("serverId=" + PEER))
				peerEntry = (String) all.get(i);
		assertContains(admin.get("viewLogEntry.do?" + peerEntry), "<tr><td>Server</td><td>" + CLUSTER + "/" + PEER + "</td></tr>");

		page = admin.get("viewLog.do?action=clear_filter");
		assertContains(page, "Filter: </p>");

		page = admin.get("viewLog.do?action=clear_log");
		assertContains(page, "Log cleared");
		// After clear_log, the entry shown above is gone.
		assertContains(admin.get("viewLogEntry.do?" + entry), "The log entry was not found.");
	}

	/** Connects the device to the MT address and disconnects it. */
	static void session(String id, String mt) throws Exception {
		DeviceStandIn device = new DeviceStandIn(new String[] {id, mt, "/rpt"});
		device.waitFor("connected");
		device.command("disconnect");
		device.waitForExit(0);
	}

	/** Waits for the server's session records of the devices. */
	static void awaitSessions(String server, int n) throws Exception {
		DbFixture.await("SELECT ID FROM StatMessage WHERE type = 5 AND serverId = ? AND valueStr IN (?, ?, ?)",
				new Object[] {server, D1, D2, D3}, n);
	}

	/** The minor and major errors the server logged. */
	static int[] errorCounts() throws Exception {
		int[] counts = new int[2];
		for (int i = 0; i < 2; i++)
			counts[i] = ((Number) DbFixture.value("SELECT COUNT(*) FROM LogEntry WHERE serverId = ? AND severity = ?",
					new Object[] {LOCAL, new Integer(i == 0 ? 4 : 8)})).intValue();
		return counts;
	}

	/** The five figures of a report's row, as "[a, b, c, d, e]". */
	static String row(String page, String label) {
		// Only the first row with the label counts, and the page is shown if there is none.
		Matcher m = Pattern.compile("<tr><td>" + Pattern.quote(label)
				+ "</td><td>([^<]*)</td><td>([^<]*)</td><td>([^<]*)</td><td>([^<]*)</td><td>([^<]*)</td>").matcher(page);
		assertTrue(page, m.find());
		return "[" + m.group(1) + ", " + m.group(2) + ", " + m.group(3) + ", " + m.group(4) + ", " + m.group(5) + "]";
	}

	static int number(String row, int column) {
		// Strips the brackets and the thousands separators. Column 0 of "[1,234, 0, 0, 0, 1,234]"
		// is 1234, since splitting on ", " keeps "1,234" whole.
		return Integer.parseInt(row.substring(1, row.length() - 1).split(", ")[column].replace(",", ""));
	}

	static List deviceIds(String page) {
		List ids = new ArrayList();
		// Matches the link as it is escaped in the HTML, with "&amp;".
		Matcher m = Pattern.compile("devDetailReport\\.do\\?req=Dev&amp;id=([0-9A-F-]+)").matcher(page);
		while (m.find())
			ids.add(m.group(1));
		return ids;
	}

	static Set deviceIdsOfAllPages(String first) throws Exception {
		String page = admin.get(first);
		Set ids = new HashSet(deviceIds(page));
		// Follows Next until the last page, which has no Next link.
		while (page.contains("req=Next\">Next")) {
			page = admin.get("devActivityReport.do?req=Next");
			ids.addAll(deviceIds(page));
		}
		return ids;
	}

	/** The entries of a log page, as the query of their detail link. */
	static List entries(String page) {
		List entries = new ArrayList();
		Matcher m = Pattern.compile("viewLogEntry\\.do\\?([^\"]*)\"").matcher(page);
		while (m.find())
			entries.add(m.group(1).replace("&amp;", "&"));
		return entries;
	}

	/** How many entries (detail link queries) end with "clusterId=C&serverId=S" for "C/S". */
	static int count(List entries, String server) {
		String end = "clusterId=" + server.replace("/", "&serverId=");
		int n = 0;
		for (int i = 0; i < entries.size(); i++)
			if (((String) entries.get(i)).endsWith(end))
				n++;
		return n;
	}

	/** The time of a CSV line: "yyyy-MM-dd HH:mm:ss.m" with the milliseconds not padded. */
	static long csvTime(String line) throws Exception {
		Matcher m = Pattern.compile("(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d)\\.(\\d+)").matcher(line);
		assertTrue(line, m.find());
		// The milliseconds are added as a number, not as a fraction: ".5" is 5 ms, ".50" is 50 ms.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.group(1)).getTime() + Integer.parseInt(m.group(2));
	}
}
