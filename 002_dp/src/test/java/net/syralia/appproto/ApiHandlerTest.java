package net.syralia.appproto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.dp.apisrvint.DeviceSetInformation;
import net.syralia.dp.appproto.RemoteApplication;
import net.syralia.dp.connection.DBHelper;
import net.syralia.dp.connection.DeviceAccessFromDB;
import net.syralia.dp.connection.DeviceAccessFromDMS;
import net.syralia.dp.db.ClusterNotifier;
import net.syralia.dp.db.LogArchiveMerger;
import net.syralia.dp.db.LogDestinationCMC;
import net.syralia.dp.db.StatDestinationCMC;
import net.syralia.dp.main.Server;
import net.syralia.dp.main.ServerStarter;
import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.protocol.common.DeviceID;
import net.syralia.util.db.Notifiable;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.LogEntry;
import net.syralia.util.log.StatMessage;
import net.syralia.util.log.db.LogEntrySQLObj;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The remote-application endpoint as Tomcat serves it, with the host's handlers: each of its jobs
 * posts to the ApiHandler of a host started in this JVM with its database, then the dispatch
 * rules of the servlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApiHandlerTest {

	static String url;
	// names of this run, so that rows of earlier runs do not count
	static String run = Long.toString(System.currentTimeMillis(), 36);
	static String devices = "00000000-00000000-" + Integer.toHexString((int)(System.currentTimeMillis() / 1000)).toUpperCase();
	static SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("server.dms.name", "127.0.0.1");
		url = HostFixture.start(41300, "");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		ServerStarter.getInstance().stop();
		HostFixture.removeServers(new String[] {"pager-" + run + ".example", "hb-" + run + ".example"});
		HostFixture.removeRows("apitest", new String[] {"peer-" + run, "pager-" + run});
	}

	@Test
	public void a_customAttributes() throws Exception {
		String single = "<entity>prefs</entity><ism>ApiTest</ism><names><color/><size/></names>";
		String multi = "<entity>phones</entity><ism>ApiTest</ism><names><kind/><number/></names>";
		String id = "<id>user-" + run + "</id>";
		assertEquals("", post("<define_single_attributes app='CustomAttributes'>" + single + "</define_single_attributes>").getInArgument("error"));
		assertEquals("", post("<set_single_attributes app='CustomAttributes'>" + single + id
				+ "<group><color>red</color><size>12</size></group></set_single_attributes>").getInArgument("error"));
		RemoteMessage got = post("<get_single_attributes app='CustomAttributes'>" + single + id + "</get_single_attributes>");
		assertEquals("red", got.getInArgument("color"));
		assertEquals("12", got.getInArgument("size"));
		post("<rem_single_attributes app='CustomAttributes'>" + single + id + "</rem_single_attributes>");
		assertEquals(null, post("<get_single_attributes app='CustomAttributes'>" + single + id + "</get_single_attributes>").getInArgument("color"));

		post("<define_multi_attributes app='CustomAttributes'>" + multi + "</define_multi_attributes>");
		post("<set_multi_attributes app='CustomAttributes'>" + multi + id + "<group><kind>home</kind><number>123</number></group>"
				+ "<group><kind>work</kind><number>456</number></group></set_multi_attributes>");
		got = post("<get_multi_attributes app='CustomAttributes'>" + multi + id + "</get_multi_attributes>");
		assertEquals(2, got.getInXML().getElementsByTagName("number").getLength());
		post("<rem_multi_attributes app='CustomAttributes'>" + multi + id + "</rem_multi_attributes>");
		got = post("<get_multi_attributes app='CustomAttributes'>" + multi + id + "</get_multi_attributes>");
		assertEquals(0, got.getInXML().getElementsByTagName("number").getLength());

		// no entity: the handler replies with its error
		got = post("<set_single_attributes app='CustomAttributes'>" + id + "<group><color>blue</color></group></set_single_attributes>");
		assertEquals(200, got.getStatusCode());
		assertTrue(got.getInArgument("error"), got.getInArgument("error").endsWith("Bad or missing parameter: entity"));
	}

	@Test
	public void b_statsAndLogs() throws Exception {
		// what a server without a database sends to its management console
		String peer = "peer-" + run;
		LogEntry log = new LogEntry("t1", "a.b.Sender", "1", "sender", "minor <problem> & " + run, 4, 512, "tag1", "apitest", peer);
		assertTrue(new LogDestinationCMC("127.0.0.1", peer).write(log));
		LogEntry stat = new LogEntry("t1", "a.b.Sender", "1", "sender", stat("dev-" + run, "apitest", peer), 2, 0, "", "apitest", peer);
		assertTrue(new StatDestinationCMC("127.0.0.1", peer).write(stat));

		String servers = "<Servers><Server ClusterId='apitest' ServerId='" + peer + "'/></Servers>";
		RemoteMessage logs = post("<logs app='_logs'><Filter Order='true' LastId='' Severity='4' Keywords='512' MustKeywords='0'"
				+ " Thread='' Class='' Msg='" + run + "' Id='' Tag='' MaxNb='10'>" + servers + "</Filter></logs>");
		assertEquals("1", logs.getInArgument("Total"));
		assertEquals("minor <problem> & " + run, HostFixture.attr(logs, "Log", 0, "Msg"));
		assertEquals("Sender", HostFixture.attr(logs, "Log", 0, "Class"));

		RemoteMessage records = post("<stats app='_stats'><StatsFamily Family='Records'/><SQLObj Order='false' Max='10'/>" + servers + "</stats>");
		assertEquals(1, records.getInXML().getElementsByTagName("StatMessage").getLength());
		assertEquals("dev-" + run, HostFixture.attr(records, "StatMessage", 0, "ValueS"));

		// total connections (4) of the device
		RemoteMessage device = post("<stats app='_stats'><StatsFamily Family='Devices'/><Type Code='4'/><Id Id='dev-" + run + "'/>" + servers + "</stats>");
		assertEquals("1", HostFixture.attr(device, "Values", 0, "Int"));

		// minor errors (1) of the server
		RemoteMessage server = post("<stats app='_stats'><StatsFamily Family='Server'/><Interval Id='all' Start='0' End='"
				+ (System.currentTimeMillis() + 60000) + "'/><Statistic Code='1'/>" + servers + "</stats>");
		assertEquals("1", HostFixture.attr(server, "Stat", 0, "Value"));
	}

	@Test
	public void c_remoteLogPagesGoOnFromTheLastTime() throws Exception {
		// a server of another cluster, whose logs a management console pages through
		String peer = "pager-" + run;
		heartbeat("apitest", peer, peer + ".example", "1");
		LogDestinationCMC dest = new LogDestinationCMC("127.0.0.1", peer);
		LogEntry newer = new LogEntry("t", "Pager", "1", "p", "page " + run, 2, 0, "", "apitest", peer);
		newer.setTime(day.parse("2026-01-02"));
		LogEntry older = new LogEntry("t", "Pager", "1", "p", "page " + run, 2, 0, "", "apitest", peer);
		older.setTime(day.parse("2026-01-01"));
		assertTrue(dest.write(newer));
		assertTrue(dest.write(older));

		ArrayList target = new ArrayList();
		target.add(ClusterManager.getInstance().getServer(peer + ".example"));
		LogEntrySQLObj filter = new LogEntrySQLObj();
		filter.setServers(target);
		filter.setMsgSubstr("page " + run);
		filter.setAscending(false);
		LogArchiveMerger merger = new LogArchiveMerger(null);
		ArrayList page = merger.getList(filter, 1);
		assertEquals(day.parse("2026-01-02").getTime(), ((LogEntry)page.get(0)).getTime().getTime());
		filter.setLastItem((LogEntry)page.get(0));
		page = merger.getList(filter, 1);
		assertEquals(1, page.size());
		assertEquals(day.parse("2026-01-01").getTime(), ((LogEntry)page.get(0)).getTime().getTime());
	}

	@Test
	public void d_heartbeat() throws Exception {
		String name = "hb-" + run + ".example";
		assertEquals(1, heartbeat("apitest", "hb-" + run, name, "1").getInXML().getElementsByTagName("OK").getLength());
		net.syralia.dp.db.Server row = ClusterManager.getInstance().getServer(name);
		assertEquals(1, row.getStatus());
		assertEquals(url, row.getURL());
		heartbeat("apitest", "hb-" + run, name, "2");
		net.syralia.dp.db.Server again = ClusterManager.getInstance().getServer(name);
		assertEquals(row.getID(), again.getID());
		assertEquals(2, again.getStatus());

		RemoteMessage self = post("<hbeat app='_hbeat'><SelfCheck/></hbeat>");
		assertEquals("OK", self.getInXML().getDocumentElement().getNodeName());
	}

	@Test
	public void e_deviceLocationAndInformation() throws Exception {
		ServerInfo.getInstance().registerExtension("apitest", new RemoteApplication("apitest"));
		ServerInfo.getInstance().addMappedApplication("/apitest", "apitest");
		String dev = devices + "-00000001";
		TestDeviceConnection conn = new TestDeviceConnection(dev, "http://127.0.0.1/apitest").connect();
		try {
			RemoteMessage loc = post("<deviceLocation app='_core'><deviceId>" + dev + "</deviceId><application>apitest</application></deviceLocation>");
			assertEquals("127.0.0.1", loc.getInArgument("host"));
			RemoteMessage info = post("<devinfo app='_devinfo'><Status/><Device id='" + dev + "'/><Device id='none'/><Info id='" + dev + "'/></devinfo>");
			assertEquals("y", HostFixture.attr(info, "Device", 0, "Status"));
			assertEquals("n", HostFixture.attr(info, "Device", 1, "Status"));
			assertEquals("y", HostFixture.attr(info, "Info", 0, "connected"));
			assertEquals("Ethernet", HostFixture.attr(info, "Info", 0, "connMethod"));
			assertEquals("apitest", HostFixture.attr(info, "Info", 0, "application"));

			RemoteMessage redirect = post("<devinfo app='_devinfo'><Redirect id='" + dev + "' url='http://127.0.0.1:41999/other'/></devinfo>");
			assertNotNull(redirect.getInXML().getElementsByTagName("Ok").item(0));
			assertEquals(new URL("http://127.0.0.1:41999/other"), conn.redirectedTo.get(0));
			RemoteMessage disconnect = post("<devinfo app='_devinfo'><Disconnect id='" + dev + "'/></devinfo>");
			assertNotNull(disconnect.getInXML().getElementsByTagName("Ok").item(0));
			assertTrue(conn.disconnected);
			disconnect = post("<devinfo app='_devinfo'><Disconnect id='" + dev + "'/></devinfo>");
			assertNotNull(disconnect.getInXML().getElementsByTagName("NotConnecetd").item(0));
			loc = post("<deviceLocation app='_core'><deviceId>" + dev + "</deviceId><application>apitest</application></deviceLocation>");
			assertEquals("", loc.getInArgument("host"));
		} finally {
			if (!conn.disconnected)
				conn.disconnect();
		}
	}

	@Test
	public void f_remoteJmx() throws Exception {
		ObjectName db = new ObjectName("Configuration:name=DB");
		MBeanServer remote = JmxAgent.getInstance().getRemoteServer(new URL(url));
		assertEquals(JmxAgent.getInstance().getServer().getAttribute(db, "DBName"), remote.getAttribute(db, "DBName"));

		// what ClusterNotifier.notifyAll invokes on the other servers of a cluster
		final ArrayList received = new ArrayList();
		ClusterNotifier.getInstance().register(new Notifiable() {
			public String getId() {
				return "apitest";
			}

			public void notify(Serializable arg) {
				received.add(arg);
			}
		});
		remote.invoke(db, "setClusterNotification", new Object[] {"apitest", "hello " + run},
				new String[] {"java.lang.String", "java.io.Serializable"});
		assertEquals("hello " + run, received.get(0));
		// a value of a class outside those of MBeanServer calls is not read
		try {
			remote.invoke(db, "setClusterNotification", new Object[] {"apitest", new File("x")},
					new String[] {"java.lang.String", "java.io.Serializable"});
			fail();
		} catch (Exception refused) {
		}
		assertEquals(1, received.size());
	}

	@Test
	public void g_getDeviceData() throws Exception {
		// an ID of the test range, whose key needs no master key
		DeviceID dev = new DeviceID("00000000-00000000-000000FF-FF0000C4");
		DeviceManagerImpl dm = DeviceManagerImpl.getInstance();
		if (dm.getManagedDevice(dev.toString()) != null)
			dm.delete(dev);
		// restricted: it takes no licence
		ArrayList list = new ArrayList();
		list.add(dev);
		DeviceSetInformation set = new DeviceSetInformation(list);
		set.setType("unknown");
		set.setArchitecture("unknown");
		set.setRestricted(true);
		dm.provision(set);
		try {
			dm.setLastKnownAddress(dev, "127.0.0.9");

			// as a server without a database asks the one named by server.dms.name
			assertEquals(ByteUtil.toHexString(new DeviceAccessFromDB().createKEK(dev.toString()).getEncoded()),
					ByteUtil.toHexString(new DeviceAccessFromDMS().createKEK(dev.toString()).getEncoded()));
			assertEquals("unknown", DBHelper.getDeviceTypeStringRemote(dev));
			assertTrue(DBHelper.getIsDefinedRemote(dev));
			assertTrue(DBHelper.getIsRestrictedRemote(dev));
			assertEquals("127.0.0.9", DBHelper.getLKARemote(dev));
		} finally {
			dm.delete(dev);
		}
	}

	@Test
	public void h_dispatchRules() throws Exception {
		RemoteMessage unknown = post("<ops app='_other'><Operations><Op Cmd='audit'/></Operations></ops>");
		assertEquals(404, unknown.getStatusCode());
		assertEquals("No handler 'ops' for application '_other'", unknown.getInArgument("error"));

		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write("<ops app='_ops'><Operations>".getBytes());
		out.close();
		assertEquals(400, conn.getResponseCode());
		InputStream in = conn.getErrorStream();
		String reply = new String(read(in));
		assertTrue(reply, reply.indexOf("<result><error>XML parse error") != -1);

		RemoteMessage bad = post("<ops app='_ops'><Operations/></ops>");
		assertFalse(bad.sendRequest());
		assertEquals(400, bad.getStatusCode());
		assertEquals("Missing 'Op' element(s) in remote  request", bad.getInArgument("error"));

		RemoteApplicationProtocol.getInstance().register(new Handler() {
			public String getName() {
				return "fail";
			}

			public String getAppName() {
				return "_apitest";
			}

			public Result execute(ParameterSource source) {
				throw new IllegalStateException("handler failed on " + source.getDocument().getDocumentElement().getAttribute("n"));
			}
		});
		RemoteMessage failed = post("<fail app='_apitest' n='7'/>");
		assertEquals(500, failed.getStatusCode());
		assertEquals("java.lang.IllegalStateException: handler failed on 7", failed.getInArgument("error"));

		// a handler without a result (an unknown stats family)
		RemoteMessage none = post("<stats app='_stats'><StatsFamily Family='Other'/></stats>");
		assertTrue(none.sendRequest());
		assertEquals("result", none.getInXML().getDocumentElement().getNodeName());
		assertFalse(none.getInXML().getDocumentElement().hasChildNodes());
	}

	@Test
	public void z_serverOperations() throws Exception {
		Server before = Server.getInstance();
		RemoteMessage ops = post("<ops app='_ops'><Operations><Op Cmd='audit'/><Op Cmd='stop'/><Op Cmd='start'/>"
				+ "<Op Cmd='restart'/></Operations></ops>");
		for (int i = 0; i < 4; i++)
			assertEquals(HostFixture.attr(ops, "Op", i, "message"), "0", HostFixture.attr(ops, "Op", i, "rc"));
		assertNotSame(before, Server.getInstance());
		assertTrue(Server.getInstance().isStartupDone());
		assertFalse(Server.isStopped());

		ops = post("<ops app='_ops'><Operations><Op Cmd='stop'/><Op Cmd='stop'/><Op Cmd='reboot'/><Op Cmd='start'/></Operations></ops>");
		assertEquals("Stop operation failed. Server is already stopped!", HostFixture.attr(ops, "Op", 1, "message"));
		assertEquals("1", HostFixture.attr(ops, "Op", 1, "rc"));
		assertEquals("Failed. Unknown action reboot.", HostFixture.attr(ops, "Op", 2, "message"));
		assertEquals("success", HostFixture.attr(ops, "Op", 3, "message"));
		assertEquals("0", HostFixture.attr(ops, "Op", 3, "rc"));
		assertTrue(Server.getInstance().isStartupDone());
	}

	private static RemoteMessage post(String xml) throws Exception {
		return HostFixture.post(url, xml);
	}

	private static RemoteMessage heartbeat(String cluster, String server, String name, String status) throws Exception {
		return post("<hbeat app='_hbeat'><Heartbeat ClusterId='" + cluster + "' ServerId='" + server
				+ "' ServerType='2' Version='1' Status='" + status + "' Interval='600' ServerName='" + name
				+ "' ClusterURL='" + url + "' LogType='1'/></hbeat>");
	}

	// a connection completed (type 5) of the device over Ethernet (3)
	private static StatMessage stat(String device, String cluster, String server) {
		Date now = new Date();
		return new StatMessage(0, now, "evt-" + run, 5, 3, device, "", "", "", "", "", "", "", "",
				0, 0, 100, 200, 0, 0, 0, 0, 0, 0f, now, 0L, "", cluster, server);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;)
			bytes.write(b, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
