package net.syralia.dp.webadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.dp.api.Application;
import net.syralia.dp.apicomp.DeviceInfo;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.AdminAccessLevel;
import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.Server;
import net.syralia.dp.main.ServerStarter;
import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.dp.mgmnt.MiniWebServer;
import net.syralia.edp.server.DeviceStandIn;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.db.Property;
import net.syralia.util.db.PropertyDB;
import net.syralia.util.db.ServerIdentificationImpl;
import net.syralia.util.db.Table2;
import net.syralia.util.log.Log;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The settings pages over JMX on a cluster of two servers sharing the database: server A runs in
 * this JVM (its record is this host's, so A reaches its MBeans locally), server B in a JVM of its
 * own, reached through the "RM" remote JMX of its remote-application endpoint. Every setting the
 * tests store is put back at the end (the Property table, server.xml, the server records).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsPagesTest {

	/**
	 * Base-36 milliseconds give a short token unique to each run, so cluster, server names and the
	 * admin password never meet rows left by an earlier run.
	 */
	static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	static final String CLUSTER = "st" + RUN;
	static final String B_NAME = "settingstest-b-" + RUN;
	static final String URL_A = "http://127.0.0.1:65090/sda/servlet/ApiHandler";
	static final String URL_B = "http://127.0.0.1:65190/sda/servlet/ApiHandler";
	static final String ADMIN = "settingstest";
	static final String DEVICE = "00000000-00000000-000000FF-FF0000B8";

	static File home;
	static String host;
	static Server oldLocalRecord;
	static List properties;
	static byte[] serverXml;
	static Process b;
	static final List bOutput = new ArrayList();
	static MBeanServer mbsA;
	static MBeanServer mbsB;
	static ConsoleClient console = new ConsoleClient(65080);

	@BeforeClass
	public static void startCluster() throws Exception {
		home = new File("..").getCanonicalFile();
		// server.xml is read before either server can rewrite it, so the clean-up restores the
		// untouched bytes.
		serverXml = read(new File(home, "tomcat/conf/server.xml"));
		// B is started first so that it boots while A does; its settings travel as -D options, not
		// through this JVM's properties. home must already be set, since startB reads it.
		b = startB();
		System.setProperty("embrace.application.home", home.getPath());
		System.setProperty("server.tomcat.home", new File(home, "tomcat").getPath());
		String[] settings = {"server.name=settingstest-a-" + RUN, "webserver.shutdown.port=65005",
				"webadmin.access.nonsecure.port=65080", "webadmin.access.secure.port=65443", "app.remote.port=65090",
				"devproto.mt.port=65070", "httpd.port=65081", "devproto.aic.port=65072", "server.addShutdownHook=false",
				"server.dbmgr.debug=trace"};
		// The split is at the first '=', so a value may itself hold '='.
		for (int i = 0; i < settings.length; i++)
			System.setProperty(settings[i].substring(0, settings[i].indexOf('=')), settings[i].substring(settings[i].indexOf('=') + 1));
		ServerStarter.getInstance().startup();
		// This is the Property table after A's own startup; the clean-up brings the table back to
		// exactly these rows and values.
		properties = new Table2(new DB(), new PropertyDB()).getList();

		// the cluster: this host's record (A) and B's
		ClusterManager cm = ClusterManager.getInstance();
		host = cm.getHostName();
		oldLocalRecord = cm.getServer(host);
		// setRecord needs an existing record, so a missing local record is created first. The
		// clean-up deletes it again only in this case.
		if (oldLocalRecord == null)
			cm.addServer(new ServerIdentificationImpl(CLUSTER, "a" + RUN), host, "DMS");
		// A's record goes into the run's cluster with URL_A. The settings pages list the cluster's
		// members from these records.
		setRecord(host, CLUSTER, URL_A);
		// B's record is always new, because B_NAME carries RUN; the clean-up always deletes it.
		cm.addServer(new ServerIdentificationImpl(CLUSTER, "b" + RUN), B_NAME, "DMS");
		setRecord(B_NAME, CLUSTER, URL_B);
		mbsA = JmxAgent.getInstance().getServer();
		// B's MBeans are reached through its remote-application endpoint, port 65190, the
		// app.remote.port given to B in startB.
		mbsB = JmxAgent.getInstance().getRemoteServer(new URL(URL_B));

		AuthenticationManager.getInstance().addId(new AdminIdentity(ADMIN, "st-" + RUN), new AdminAccessLevel(1));
		// B must be up before the first page lists the cluster members or reads B's MBeans.
		waitForB("Server started");
		logOn();
	}

	@AfterClass
	public static void putEverythingBack() throws Exception {
		// B is stopped before the restore so that it cannot store settings behind it.
		if (b != null)
			b.destroy();
		Table2 table = new Table2(new DB(), new PropertyDB());
		List now = table.getList();
		// Rows the tests added are deleted first; rows changed or removed are added back below.
		for (int i = 0; i < now.size(); i++) {
			if (find(properties, ((Property)now.get(i)).getName()) == null)
				table.delete((Property)now.get(i));
		}
		for (int i = 0; i < properties.size(); i++) {
			Property before = (Property)properties.get(i);
			Property after = find(now, before.getName());
			// String.valueOf lets a null value of before compare as "null" instead of throwing.
			if (after == null || !String.valueOf(before.getPropValue()).equals(after.getPropValue()))
				table.add(before, true);
		}
		File conf = new File(home, "tomcat/conf");
		FileOutputStream out = new FileOutputStream(new File(conf, "server.xml"));
		out.write(serverXml);
		out.close();
		File[] backups = conf.listFiles();
		for (int i = 0; i < backups.length; i++) {
			// Only files whose names start with server.xml.20 are removed; server.xml itself, just
			// rewritten, does not match.
			if (backups[i].getName().startsWith("server.xml.20"))
				backups[i].delete();
		}
		ConfigDB db = new ConfigDB();
		db.server.delete(ClusterManager.getInstance().getServer(B_NAME));
		if (oldLocalRecord == null)
			db.server.delete(ClusterManager.getInstance().getServer(host));
		else
			db.server.add(oldLocalRecord, true);
		if (AuthenticationManager.getInstance().getIdentity(ADMIN) != null)
			AuthenticationManager.getInstance().removeId(ADMIN);
	}

	/**
	 * Each page: open it and save a new value (the MBean of both servers and the stored property show
	 * it).
	 */
	@Test
	public void a_eachPageSavesOnEveryClusterMember() throws Exception {
		Object[][] pages = {
			// page, heading, save, good values, MBean, attribute, value, property, stored
			{"aic", "Application-initiated connections", "saveAic", "enabled=on", "Server",
				"ApplicationInitiatedConnectionsEnabled", Boolean.TRUE, "server.aic.enable", "true"},
			{"clusterinfo", "Cluster", "saveClusterInfo", "clusterId=" + CLUSTER + "&clusterHostname=a.settings.example", "Server",
				"ClusterHostname", "a.settings.example", "server.cluster.id", CLUSTER},
			{"database", "Database", "saveDatabase", "dbmsType=2&jdbcDriverType=4&dbServerHostname=" + DB.getDBHostName()
				+ "&port=" + DB.getDBPort()
				+ "&dbName=" + DB.getDatabaseName() + "&userName=" + DB.getUserName() + "&newPassword=     &confirmPassword=     "
				+ "&connectionPoolSize=7&maxConnections=20", "DB", "PoolSize", new Integer(7), "server.dbmgr.connections", "7"},
			{"devprotosec", "Device protocol security", "saveDeviceProtocolSecurity",
				"idVerificationType=1&discoveryAndFacilityCodingScheme=1&messagePassingCodingScheme=2", "DeviceProtocol",
				"MPSecurity", new Byte((byte)2), "devproto.security.messagepassing", "2"},
			{"ddns", "Dynamic DNS", "saveDynamicDns", "hostIpAddr=192.0.2.53&hostPort=5353&protocol=0&transport=0&suffix="
				+ "&removeOnDisconnect=on&timeToLive=600&operationTimeout=5", "Server", "DdnsHostPort", new Integer(5353),
				"ddns.host.port", "5353"},
			{"radius", "RADIUS client", "saveRadius", "hostName=radius.example&authPort=1645&acctPort=1646&authProtocol=CHAP"
				+ "&globalSharedSecret=&authTimeout=10&authRetries=1&authStrategy=Local Only&authAutoUserSpace=", "Server",
				"RadiusAuthPort", new Integer(1645), "radius.auth.port", "1645"},
			{"remoteapp", "Remote applications", "saveRemoteApplication", "portNumber=65095", "RemoteApp", "PortNumber",
				new Integer(65095), "app.remote.port", "65095"},
			{"remotemgmt", "Remote management", "saveRemoteManagement",
				"managementConsoleHostname=cmc.settings.example&managementConsoleHeartbeatInterval=0", "Server",
				"ManagementConsoleHostname", "cmc.settings.example", "server.cmc.url",
				"http://cmc.settings.example:65095/sda/servlet/ApiHandler"},
			{"serverstat", "Server statistics", "saveServerStatistics", "connectionStatisticsEnabled=on"
				+ "&connectionStatisticsInterval=3600&deviceStatisticsReportingTime=&serverStatisticsReportingTime="
				+ "&connectionRecordsDeletionEnabled=on&connectionRecordsRetentionDays=14", "Server",
				"ConnectionRecordsRetentionDays", new Integer(14), "server.report.connretention", "14"},
			{"smtpserver", "SMTP server", "saveSmtpServer", "smtpServerName=mail.settings.example", "Server", "SmtpHostname",
				"mail.settings.example", "log.email.smtphost", "mail.settings.example"},
			{"snmptarget", "SNMP target", "saveSnmpTarget", "hostIpAddr=192.0.2.162&hostPort=162&protocol=1&transport=udp"
				+ "&community=public", "Server", "SnmpTargetHostPort", new Integer(162), "snmp.target.host.port", "162"},
			{"sysperf", "System performance", "saveSystemPerformance", "overloadThreshold=500&maximumDevices=0&dbReportType=on"
				+ "&devicesReportType=on&reportFrequency=0&reportDestinationType=log", "Server", "OverloadThreshold",
				new Integer(500), "server.perf.threshold", "500"},
		};
		for (int i = 0; i < pages.length; i++) {
			String[] p = {(String)pages[i][0], (String)pages[i][1], (String)pages[i][2], (String)pages[i][3]};
			ObjectName mbean = new ObjectName("Configuration:name=" + pages[i][4]);
			String attribute = (String)pages[i][5];
			// The RADIUS and SNMP target pages open through their own edit actions, not through
			// the server menu.
			String page = p[0].equals("radius") || p[0].equals("snmptarget")
					? console.get(p[0].equals("radius") ? "editRadius.do" : "editSnmpTarget.do") : open(p[0]);
			assertContains(page, "<h2>" + p[1] + "</h2>");
			assertContains(page, "(cluster members: ");
			// The spaces keep B_NAME from matching inside a longer server name.
			assertContains(page, " " + B_NAME + " ");
			// The save targets A only, yet the checks below expect the value on B as well.
			assertContains(post(p[2] + ".do", "targetServer=" + host + "&" + p[3]), "update successful");
			assertEquals(p[0], pages[i][6], mbsA.getAttribute(mbean, attribute));
			assertEquals(p[0], pages[i][6], mbsB.getAttribute(mbean, attribute));
			// The remotemgmt row expects port 65095 in the stored URL, the port the earlier
			// remoteapp row saves.
			assertEquals(p[0], pages[i][8], PropertiesManager.getInstance().getPropertyObjectFromDB((String)pages[i][7]).getPropValue());
		}
		// the device protocol stays as the devices of the other tests expect it
		mbsA.setAttribute(new ObjectName("Configuration:name=DeviceProtocol"), new Attribute("MPSecurity", new Byte((byte)0)));

		// the RADIUS page does not show the shared secret, and saving it unchanged keeps the secret
		ObjectName server = new ObjectName("Configuration:name=Server");
		mbsA.setAttribute(server, new Attribute("RadiusGlobalSharedSecret", "secret-" + RUN));
		assertEquals(-1, console.get("editRadius.do").indexOf("secret-" + RUN));
		// pages[5] must stay the RADIUS row. Five spaces in the secret field are what the form
		// sends for an unchanged secret, and the database row uses the same for its password.
		assertContains(post("saveRadius.do", "targetServer=" + host + "&" + ((String)pages[5][3]).replaceFirst("globalSharedSecret=",
				"globalSharedSecret=     ")), "update successful");
		assertEquals("secret-" + RUN, mbsA.getAttribute(server, "RadiusGlobalSharedSecret"));

		// no part of this program registers the replicator, nor a DDNS manager
		assertContains(open("replication"),
				"Replication property access failed. MBean &quot;Plugin:type=extension,name=Replicator&quot; is not registered!");
		assertContains(console.get("refreshDns.do"), "DNS refresh completed. 0 updates sent");
	}

	/**
	 * Console (B), database and in-core (A) destinations re-read their filters after a save; the
	 * e-mail destination sends an entry that passes its filter to the SMTP receiver stand-in.
	 */
	@Test
	public void b_logDestinationsReReadTheirFiltersAndEmailReachesTheReceiver() throws Exception {
		ObjectName server = new ObjectName("Configuration:name=Server");
		// console of B: debug entries of the keyword Administration only after the save
		mbsB.setAttribute(server, new Attribute("OverloadThreshold", new Integer(11)));
		// entries wait in the log's queue (LogQueueJob, every second) and meet the filter there
		Thread.sleep(2500);
		// This makes B the target of the log page that follows.
		assertContains(console.post("editServer.do", "targetServer", B_NAME, "targetCluster", "", "action", "console"),
				"Log destination console");
		assertContains(console.post("saveLog.do", "targetServer", B_NAME, "action", "console", "enabled", "on",
				"severityMajor", "on", "severityDebug", "on", "selectedKeywords", "Administration"), "Log properties update successful.");
		mbsB.setAttribute(server, new Attribute("OverloadThreshold", new Integer(12)));
		waitForB("Server property \"OverloadThreshold\" is now set to \"12\"");
		assertEquals(-1, indexOfB("Server property \"OverloadThreshold\" is now set to \"11\""));

		// database of A: minor and major entries of the keyword Security only
		String mark = "settingstest " + RUN;
		saveLog("db", new String[] {"severityMajor", "on", "severityMinor", "on", "selectedKeywords", "Security",
				"trimRecordNumber", "0", "selectTrimInterval", "0"});
		Log.log(this, mark + " db-minor", 4, 32);
		Log.log(this, mark + " db-info", 2, 32);
		Log.log(this, mark + " db-other", 4, 64);
		assertTrue(awaitLogEntry(mark + " db-minor"));
		// in-core of A: a minor entry now writes out the kept entries the database did not take
		saveLog("core", new String[] {"severityMinor", "on", "logCoreSize", "20"});
		Log.log(this, mark + " core-kept", 2, 0);
		Log.log(this, mark + " core-trigger", 4, 0);
		assertTrue(awaitLogEntry(mark + " core-kept"));
		// Of the three db- entries only db-minor is meant to pass both the severity and the
		// Security keyword filter. The in-core dump must not bring the other two in, so exactly
		// one row is counted.
		assertEquals(1, logEntries(mark + " db-"));
		assertEquals(new ArrayList(java.util.Arrays.asList(new String[] {"major", "minor"})), mbsA.invoke(
				new ObjectName("Configuration:name=Logger"), "getSeverities", new Object[] {"db"}, new String[] {"java.lang.String"}));

		// e-mail of A, through the SMTP receiver stand-in
		StandIn smtp = new StandIn("stubs/smtp/SmtpReceiver.java", new String[] {"65025"});
		try {
			smtp.waitFor("listening");
			saveLog("email", new String[] {"severityMinor", "on", "selectedKeywords", "Any Keyword", "emailSmtpHost",
					"127.0.0.1:65025", "emailSenderAddr", "dp@settings.example", "emailSenderName", "Settings test",
					"emailSubjectLine", "log " + RUN, "emailAddresses", "ops@settings.example"});
			Log.log(this, mark + " email-info", 2, 0);
			Log.log(this, mark + " email-minor", 4, 0);
			smtp.waitFor("| ", mark + " email-minor");
			assertTrue(smtp.lines.contains("mail from dp@settings.example to ops@settings.example"));
			assertTrue(smtp.lines.contains("header Subject: log " + RUN));
			assertFalse(smtp.lines.toString().contains(mark + " email-info"));
		} finally {
			// Stopping the receiver frees port 65025 even when an assertion fails.
			smtp.stop();
		}
	}

	/**
	 * Server ports and web server (the target server only) mark it for a restart; the mini web
	 * server starts and stops on both; a new remote-application port rewrites the cluster URL; the
	 * device-protocol security is refused while a device is connected.
	 */
	@Test
	public void c_portsWebServerMiniServerRemoteAppAndDeviceSecurityTakeEffect() throws Exception {
		ClusterManager cm = ClusterManager.getInstance();
		// The restart flags are cleared so that the checks below see only this save's effect.
		cm.setNeedsRestart(cm.getServer(host), false);
		cm.setNeedsRestart(cm.getServer(B_NAME), false);
		assertContains(open("serverport"), "Device protocol: port 65070");
		assertContains(console.post("saveServerPorts.do", "targetServer", host, "managementConsolePort", "65443",
				"managementConsoleUseSsl", "on", "managementConsoleBindIPAddress", "127.0.0.1", "mdhPort", "65081",
				"mdhBindIPAddress", "", "mtBindIPAddress", "127.0.0.1", "remoteAppPort", "65090", "remoteAppBindIPAddress",
				"127.0.0.1"), "Shutdown then startup the server for the update to take effect.");
		assertEquals("127.0.0.1", mbsA.getAttribute(new ObjectName("Configuration:name=DeviceProtocol"), "MtBindIPAddress"));
		// Server ports apply to the target server only, so B's bind address stays unset.
		assertEquals(null, mbsB.getAttribute(new ObjectName("Configuration:name=DeviceProtocol"), "MtBindIPAddress"));
		assertTrue(cm.getServer(host).getNeedsRestart());
		assertFalse(cm.getServer(B_NAME).getNeedsRestart());

		// a new shutdown port is written to Tomcat's server.xml
		cm.setNeedsRestart(cm.getServer(host), false);
		// Opening the page through the server menu makes this host the target of the save.
		open("webserver");
		assertContains(console.post("saveWebServer.do", "targetServer", host, "shutdownPort", "65006", "shutdownCommand",
				"SHUTDOWN", "minimumRequestProcessors", "5", "maximumRequestProcessors", "100", "requestAcceptCount", "100",
				"connectionTimeout", "120000", "bufferSize", "2048", "redirectPort", "0", "debugDetailLevel", "0"),
				"Shutdown then startup the server for the update to take effect.");
		assertTrue(cm.getServer(host).getNeedsRestart());
		assertContains(new String(read(new File(home, "tomcat/conf/server.xml"))), "<Server port=\"65006\" shutdown=\"SHUTDOWN\">");
		assertEquals(new Integer(100), mbsA.getAttribute(new ObjectName("Configuration:name=WebServer"), "RequestAcceptCount"));

		// the mini web server serves device HTTP on httpd.port while it is enabled
		open("mdhserver");
		String[] mdh = {"targetServer", host, "bindIpAddress", "127.0.0.1", "connectionPoolSize", "10", "redirectionPort",
				"8080", "readTimeout", "60", "enabled", "on"};
		assertContains(console.post("saveMdhServer.do", mdh), "MDH Server properties update successful.");
		assertTrue(listening(65081, true) && listening(65181, true));
		// off is mdh without the last pair, enabled=on, just as an unchecked box sends nothing.
		String[] off = new String[mdh.length - 2];
		System.arraycopy(mdh, 0, off, 0, off.length);
		assertContains(console.post("saveMdhServer.do", off), "MDH Server properties update successful.");
		assertFalse(listening(65081, false) || listening(65181, false));
		// Disabling the mini web server leaves B's MBean registered.
		assertTrue(mbsB.isRegistered(new ObjectName("Configuration:name=MiniWebserver")));

		// a remote-application port rewrites the cluster URL this server announces
		open("remoteapp");
		assertContains(console.post("saveRemoteApplication.do", "targetServer", host, "portNumber", "65096"),
				"Remote Application properties update successful.");
		assertEquals("http://a.settings.example:65096/sda/servlet/ApiHandler",
				PropertiesManager.getInstance().getProperty("server.cluster.url"));

		// device protocol security: refused while a device is connected
		DeviceManagerImpl dm = DeviceManagerImpl.getInstance();
		if (!dm.isDefined(new DeviceID(DEVICE)))
			dm.provision(new DeviceInfo(new DeviceID(DEVICE), "unknown", "unknown"), true);
		ObjectName dp = new ObjectName("Configuration:name=DeviceProtocol");
		String[] save = {"targetServer", host, "idVerificationType", "1", "discoveryAndFacilityCodingScheme", "1",
				"messagePassingCodingScheme", "2"};
		// The empty application mapped to "settings" gives the device's "/settings" connection an
		// application to reach.
		ServerInfo.getInstance().registerExtension("settings", new Application() {
		});
		ServerInfo.getInstance().addMappedApplication("settings", "settings");
		DeviceStandIn device = DeviceStandIn.connect(DEVICE, "/settings");
		try {
			device.waitFor("connected");
			open("devprotosec");
			console.post("saveDeviceProtocolSecurity.do", save);
			// The save was refused while the device was connected, so MPSecurity keeps 0.
			assertEquals(new Byte((byte)0), mbsA.getAttribute(dp, "MPSecurity"));
		} finally {
			device.stop();
			dm.delete(new DeviceID(DEVICE));
			ServerInfo.getInstance().removeMappedApplication("settings");
			ServerInfo.getInstance().unRegisterApplication("settings");
		}
		// This waits up to 10 s (100 × 100 ms) for the connection to close. It does not fail here;
		// a connection still open shows up at the next check.
		for (int i = 0; i < 100 && DeviceConnectionManager.getInstance().hasConnections(); i++)
			Thread.sleep(100);
		console.post("saveDeviceProtocolSecurity.do", save);
		assertEquals(new Byte((byte)2), mbsA.getAttribute(dp, "MPSecurity"));
		mbsA.setAttribute(dp, new Attribute("MPSecurity", new Byte((byte)0)));
	}

	/**
	 * The WebServer MBean's connector operations on Tomcat: create, query, remove.
	 */
	@Test
	public void d_webServerCreatesQueriesAndRemovesAConnector() throws Exception {
		ObjectName ws = new ObjectName("Configuration:name=WebServer");
		String[] query = {"java.lang.String", "int", "java.lang.String", "boolean"};
		Object[] args = {"127.0.0.1", new Integer(65082), "http", Boolean.FALSE};
		assertEquals(Boolean.TRUE, mbsA.invoke(ws, "queryConnector", new Object[] {"127.0.0.1", new Integer(65080), "http",
				Boolean.FALSE}, query));
		assertEquals(Boolean.TRUE, mbsA.invoke(ws, "queryConnector", new Object[] {"127.0.0.1", new Integer(65443), "https",
				Boolean.FALSE}, query));
		assertEquals(Boolean.FALSE, mbsA.invoke(ws, "queryConnector", new Object[] {"127.0.0.1", new Integer(65443), "https",
				Boolean.TRUE}, query));
		// Port 65082 must be free before createConnector.
		assertEquals(Boolean.FALSE, mbsA.invoke(ws, "queryConnector", args, query));
		mbsA.invoke(ws, "createConnector", new Object[] {"127.0.0.1", new Integer(65082), "http"},
				new String[] {"java.lang.String", "int", "java.lang.String"});
		assertEquals(Boolean.TRUE, mbsA.invoke(ws, "queryConnector", args, query));
		ConsoleClient other = new ConsoleClient(65082);
		// The new connector serves the console, so an unauthenticated request gets the log-on
		// page.
		assertContains(other.get("home.do"), "<h2>Log on</h2>");
		mbsA.invoke(ws, "removeConnector", new Object[] {new Integer(65082), "http"}, new String[] {"int", "java.lang.String"});
		assertEquals(Boolean.FALSE, mbsA.invoke(ws, "queryConnector", args, query));
		assertFalse(listening(65082, false));
	}

	/**
	 * What the MBeans do on their own: the DB MBean refuses bad values and reads its debug level
	 * from server.dbmgr.debug; a ClusterId change moves this server's record; LogFilterChanged makes
	 * the destination re-read; the mini web server's MBean outlives a disable and is registered
	 * again after a server stop released it.
	 */
	@Test
	public void e_attributeValidationAndNotificationSideEffects() throws Exception {
		ObjectName db = new ObjectName("Configuration:name=DB");
		// "trace" is the server.dbmgr.debug value set in startCluster.
		assertEquals("trace", mbsA.getAttribute(db, "DebugLevel"));
		String[][] refused = {{"DBMSType", "4"}, {"DBHost", " "}, {"DBPort", ""}, {"UserName", ""}};
		for (int i = 0; i < refused.length; i++) {
			// DBMSType is typed Integer; the others take strings.
			Object value = refused[i][0].equals("DBMSType") ? (Object)new Integer(4) : refused[i][1];
			try {
				mbsA.setAttribute(db, new Attribute(refused[i][0], value));
				// fail throws an AssertionError, which is an Error, so the catch below does not
				// swallow it. Only a refusal thrown as an Exception counts as refused.
				fail(refused[i][0] + " took " + value);
			} catch (Exception e) {
				// refused
			}
		}
		// The value saved by the database page is kept after the refused attempts.
		assertEquals(new Integer(2), mbsA.getAttribute(db, "DBMSType"));
		mbsB.setAttribute(db, new Attribute("UserName", DB.getUserName()));
		assertEquals(DB.getUserName(), mbsB.getAttribute(db, "UserName"));

		ObjectName server = new ObjectName("Configuration:name=Server");
		mbsA.setAttribute(server, new Attribute("ClusterId", CLUSTER + "x"));
		assertEquals(CLUSTER + "x", ClusterManager.getInstance().getServer(host).getClusterId());
		// A is moved back into CLUSTER so that it and B stay members of one cluster.
		mbsA.setAttribute(server, new Attribute("ClusterId", CLUSTER));
		assertEquals(CLUSTER, ClusterManager.getInstance().getServer(host).getClusterId());

		ObjectName mini = new ObjectName("Configuration:name=MiniWebserver");
		MiniWebServer first = MiniWebServer.getInstance();
		mbsA.setAttribute(mini, new Attribute("Enabled", Boolean.FALSE));
		assertTrue(mbsA.isRegistered(mini));
		// Disabling keeps both the MBean and the same instance.
		assertTrue(first == MiniWebServer.getInstance());
		mbsA.unregisterMBean(mini);
		first.stop();
		// Calling getInstance after stop builds a new instance, and that registers the MBean again
		// for the next check.
		assertTrue(first != MiniWebServer.getInstance());
		assertTrue(mbsA.isRegistered(mini));
	}

	// --- the cluster's set-up ---------------------------------------------------------------

	/** Server B in a JVM of its own, on the second set of ports. */
	private static Process startB() throws IOException {
		List command = new ArrayList();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		// B uses this JVM's Java and class path.
		command.add(System.getProperty("java.class.path"));
		// B's ports are A's plus 100 (65005 to 65105, 65090 to 65190), except the secure port,
		// 65444 against A's 65443.
		String[] settings = {"embrace.application.home=" + home.getPath(), "server.tomcat.home=" + new File(home, "tomcat").getPath(),
				"server.name=" + B_NAME, "webserver.shutdown.port=65105", "webadmin.access.nonsecure.port=65180",
				"webadmin.access.secure.port=65444", "app.remote.port=65190", "devproto.mt.port=65170", "httpd.port=65181",
				"devproto.aic.port=65172", "server.addShutdownHook=false", "server.cmc.heartbeat=0", "server.log.heartbeat=0"};
		for (int i = 0; i < settings.length; i++)
			command.add("-D" + settings[i]);
		// B gets the same database name as A, because the cluster shares one database.
		String dbName = System.getProperty("server.dbmgr.db");
		if (dbName != null)
			command.add("-Dserver.dbmgr.db=" + dbName);
		command.add("net.syralia.dp.main.Main");
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.directory(new File(home, "prop"));
		// The merged stream lets one reader drain all of B's output, so B never blocks on a full
		// pipe.
		pb.redirectErrorStream(true);
		final Process p = pb.start();
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
					for (String line; (line = out.readLine()) != null;) {
						synchronized (bOutput) {
							bOutput.add(line);
							bOutput.notifyAll();
						}
					}
				} catch (IOException e) {
					// B ended
				}
			}
		};
		// As a daemon, the reader does not keep this JVM alive after the tests.
		reader.setDaemon(true);
		reader.start();
		return p;
	}

	private static int indexOfB(String text) {
		synchronized (bOutput) {
			for (int i = 0; i < bOutput.size(); i++) {
				if (((String)bOutput.get(i)).indexOf(text) != -1)
					return i;
			}
			return -1;
		}
	}

	/** Waits up to 90 s for B to print a line holding the text. */
	private static void waitForB(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 90000;
		synchronized (bOutput) {
			while (indexOfB(text) == -1) {
				if (System.currentTimeMillis() > end)
					fail("server B printed no \"" + text + "\"");
				// wait releases the lock so the reader can add lines. The deadline is checked once
				// per pass, so a failure can come up to 1 s late.
				bOutput.wait(1000);
			}
		}
	}

	/**
	 * The named record must already exist; the record is stored back with the cluster, URL and
	 * status given.
	 */
	private static void setRecord(String name, String cluster, String url) {
		Server s = ClusterManager.getInstance().getServer(name);
		s.setClusterId(cluster);
		s.setURL(url);
		s.setStatus(1);
		new ConfigDB().server.add(s, true);
	}

	private static void logOn() throws Exception {
		String page = console.post("logon.do", "username", ADMIN, "password", "st-" + RUN);
		// An earlier session of the same admin is overridden rather than failing the log-on.
		if (page.contains("Another user is logged on"))
			page = console.post("logonOverride.do");
		assertContains(page, "(" + ADMIN + ")");
		// this host's server is the target of the pages from now on
		open("serverinfo");
	}

	/** Opens the page of this host's server from the server list's operation menu. */
	private static String open(String page) throws Exception {
		String reply = console.post("editServer.do", "targetServer", host, "targetCluster", "", "action", page);
		// If the session was lost, this logs on again and retries once.
		if (reply.contains("<h2>Log on</h2>")) {
			logOn();
			reply = console.post("editServer.do", "targetServer", host, "targetCluster", "", "action", page);
		}
		return reply;
	}

	private void saveLog(String destination, String[] values) throws Exception {
		assertContains(open(destination), "Log destination " + destination);
		// Six fields precede the values, for example 4 values make a 10-entry form.
		String[] form = new String[values.length + 6];
		form[0] = "targetServer";
		form[1] = host;
		form[2] = "action";
		form[3] = destination;
		form[4] = "enabled";
		form[5] = "on";
		System.arraycopy(values, 0, form, 6, values.length);
		assertContains(console.post("saveLog.do", form), "Log properties update successful.");
	}

	private static int logEntries(String text) throws Exception {
		DB db = new DB();
		try {
			PreparedStatement ps = db.getConnection().prepareStatement("SELECT COUNT(*) FROM LogEntry WHERE msg LIKE ?");
			ps.setString(1, "%" + text + "%");
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			db.close();
		}
	}

	/** Waits up to 10 s for a LogEntry row holding the text. */
	private static boolean awaitLogEntry(String text) throws Exception {
		// This checks 100 times, 100 ms apart.
		for (int i = 0; i < 100; i++) {
			if (logEntries(text) > 0)
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/** Whether something listens on the port, waiting up to 5 s for it to be as expected. */
	private static boolean listening(int port, boolean expected) throws InterruptedException {
		// It returns the last state seen, so listening(p, true) yields false only after 5 s of a
		// closed port.
		boolean open = false;
		for (int i = 0; i < 50; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				open = true;
			} catch (IOException e) {
				open = false;
			}
			if (open == expected)
				break;
			Thread.sleep(100);
		}
		return open;
	}

	/** Posts the form "name=value&amp;..." as a browser does. */
	private static String post(String path, String form) throws Exception {
		// It splits on '&' and then the first '='. For example "a=b=c&d=" gives {"a", "b=c", "d",
		// ""}; a pair without '=' throws.
		String[] pairs = form.split("&");
		String[] nameValues = new String[pairs.length * 2];
		for (int i = 0; i < pairs.length; i++) {
			nameValues[2 * i] = pairs[i].substring(0, pairs[i].indexOf('='));
			nameValues[2 * i + 1] = pairs[i].substring(pairs[i].indexOf('=') + 1);
		}
		return console.post(path, nameValues);
	}

	private static Property find(List rows, String name) {
		for (int i = 0; i < rows.size(); i++) {
			if (((Property)rows.get(i)).getName().equals(name))
				return (Property)rows.get(i);
		}
		return null;
	}

	private static byte[] read(File f) throws IOException {
		FileInputStream in = new FileInputStream(f);
		byte[] b = new byte[(int)f.length()];
		// This loops because read may return fewer bytes than asked for.
		for (int n = 0; n < b.length;)
			n += in.read(b, n, b.length - n);
		in.close();
		return b;
	}

	static void assertContains(String text, String part) {
		assertNotNull(part);
		assertTrue("lacks \"" + part + "\":\n" + text, text.contains(part));
	}

	/** A program of stubs/ run from its source file; its output lines are read as events. */
	static class StandIn {
		private final Process process;
		final List lines = new ArrayList();
		private int next;

		StandIn(String source, String[] args) throws IOException {
			// home is the parent of the working directory; source paths are resolved two levels
			// above it.
			File root = home.getParentFile().getParentFile();
			List command = new ArrayList();
			command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
			command.add(new File(root, source).getPath());
			command.addAll(java.util.Arrays.asList(args));
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			Thread reader = new Thread() {
				public void run() {
					try {
						BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
						for (String line; (line = out.readLine()) != null;) {
							synchronized (lines) {
								lines.add(line);
								lines.notifyAll();
							}
						}
					} catch (IOException e) {
						// ended
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		/** Waits up to 30 s for the next line starting with the prefix. */
		String waitFor(String prefix) throws InterruptedException {
			return waitFor(prefix, "");
		}

		/** Waits up to 30 s for the next line starting with the prefix and holding the text. */
		String waitFor(String prefix, String text) throws InterruptedException {
			long end = System.currentTimeMillis() + 30000;
			synchronized (lines) {
				while (true) {
					// next only moves forward, so lines passed over while looking for one prefix
					// are never matched by a later waitFor. Checks on earlier lines read lines
					// directly instead.
					for (; next < lines.size(); next++) {
						if (((String)lines.get(next)).startsWith(prefix) && ((String)lines.get(next)).indexOf(text) != -1)
							return (String)lines.get(next++);
					}
					if (System.currentTimeMillis() > end)
						fail("no \"" + prefix + "\" line but " + lines);
					lines.wait(1000);
				}
			}
		}

		void stop() {
			process.destroy();
		}
	}
}
