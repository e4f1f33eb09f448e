package net.syralia.dp.apisrvint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.appproto.HostFixture;
import net.syralia.appproto.RemoteMessage;
import net.syralia.appproto.TestDeviceConnection;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.appproto.RemoteApplication;
import net.syralia.dp.db.Server;
import net.syralia.dp.main.ServerStarter;
import net.syralia.dp.main.init.CMCInitializer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Two servers of one cluster on the same database: server A in this JVM, server B in a JVM of its
 * own (own ports, bound to 127.0.0.2). Their host names, node-a and node-b, come from hosts files,
 * so that they do not take the Server row of this machine. Both send a heartbeat every 2 s.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClusterManagerTest {

	static final String CLUSTER = "apicl";
	static File home;
	static String urlA;
	static String urlB = HostFixture.url("127.0.0.2", 41690);
	static Process b;
	static long started = System.currentTimeMillis();
	/**
	 * Run-specific prefix built from the whole seconds at class load in upper-case hex, so device
	 * ids differ between runs (255 s would give "FF").
	 */
	static String devices = "00000000-00000000-" + Integer.toHexString((int)(started / 1000)).toUpperCase();
	static TestDeviceConnection first;

	// before anything in this JVM resolves a name
	static {
		try {
			// Parent of the working directory. B gets it as its application home, and the hosts
			// files and B's log go under ../target beside it.
			home = new File("..").getCanonicalFile();
			System.setProperty("jdk.net.hosts.file", hostsFile("node-a").getPath());
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	@BeforeClass
	public static void startServers() throws Exception {
		System.setProperty("server.cmc.heartbeat", "2");
		System.setProperty("server.name", "node-a");
		// The 2 s heartbeat must be set before A starts. fresh() only accepts rows written after
		// the start of this run.
		urlA = HostFixture.start(41500, CLUSTER);
		ServerInfo.getInstance().registerExtension("apitest", new RemoteApplication("apitest"));
		ServerInfo.getInstance().addMappedApplication("/apitest", "apitest");
		// connected before B joins: B gets it when it synchronizes
		first = new TestDeviceConnection(devices + "-00000001", "http://127.0.0.1/apitest").connect();

		String[] cmd = {System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Djdk.net.hosts.file=" + hostsFile("node-b"), "-Dembrace.application.home=" + home,
				"-Dserver.tomcat.home=" + home + "/tomcat", "-Dwebserver.shutdown.port=41605",
				"-Dwebadmin.access.nonsecure.port=41680", "-Dwebadmin.access.secure.port=41643", "-Dapp.remote.port=41690",
				"-Ddevproto.mt.port=41601", "-Dwebadmin.access.bindIPaddr=127.0.0.2", "-Dapp.remote.bindIPaddr=127.0.0.2",
				"-Dserver.cluster.id=" + CLUSTER, "-Dserver.name=node-b", "-Dserver.cmc.heartbeat=2",
				"-Dserver.addShutdownHook=true", "-Dserver.plugins.dir=../target/test-classes",
				"-Dserver.plugin.xmlfile=plugins-test.xml", "net.syralia.dp.main.Main"};
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.redirectErrorStream(true);
		// B's output goes to target/cluster-b.log, the only trace of why it failed to join.
		pb.redirectOutput(new File(home, "../target/cluster-b.log"));
		b = pb.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		if (b != null) {
			// Waits for B to exit before the rows are removed.
			b.destroy();
			b.waitFor();
		}
		first.disconnect();
		ServerStarter.getInstance().stop();
		CMCInitializer.getInstance().stopHeartbeat();
		// Runs after B has exited and A's heartbeat has stopped, so neither writes the deleted
		// rows again.
		HostFixture.removeServers(new String[] {"node-a", "node-b"});
	}

	@Test
	public void a_serversSeeEachOther() throws Exception {
		ClusterManager cm = ClusterManager.getInstance();
		Server rowA = null;
		Server rowB = null;
		// Up to 120 polls of 500 ms, i.e. 60 s, for both heartbeats to land.
		for (int i = 0; i < 120 && (!fresh(rowA) || !fresh(rowB)); i++) {
			Thread.sleep(500);
			rowA = cm.getServer("node-a");
			rowB = cm.getServer("node-b");
		}
		assertTrue(fresh(rowA) && fresh(rowB));
		assertEquals(urlA, rowA.getURL());
		assertEquals(urlB, rowB.getURL());
		assertTrue(cm.isLocalServer(rowA));
		assertFalse(cm.isLocalServer(rowB));
		// Other servers may be in the list, so only these two rows are counted.
		assertEquals(2, count(cm.getServersInCluster(CLUSTER), rowA, rowB));

		// B asked the cluster for the device locations when it joined, and A answered
		assertEquals("127.0.0.1", waitForLocation(first.getDeviceID().toString(), "127.0.0.1"));
	}

	@Test
	public void b_deviceLocationReplicated() throws Exception {
		String dev = devices + "-00000002";
		TestDeviceConnection conn = new TestDeviceConnection(dev, "http://127.0.0.1/apitest").connect();
		assertEquals("127.0.0.1", waitForLocation(dev, "127.0.0.1"));
		conn.disconnect();
		// After the disconnect, B reports an empty host for the device.
		assertEquals("", waitForLocation(dev, ""));
	}

	@Test
	public void c_operationsOnTheOtherServer() throws Exception {
		ClusterManager cm = ClusterManager.getInstance();
		ArrayList other = new ArrayList();
		other.add(cm.getServerInfo("node-b"));
		cm.stopServers(other);
		try {
			// A second stop is refused with a RuntimeException. The server is started again before
			// restart and audit.
			cm.stopServers(other);
			fail("stopped twice");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Server is already stopped!"));
		}
		cm.startServers(other);
		cm.restartServers(other);
		cm.auditServers(other);
	}

	// this machine's name resolves to 127.0.0.1, whose name is the given one
	private static File hostsFile(String name) throws Exception {
		// Linux only: the machine's host name comes from /proc.
		BufferedReader in = new BufferedReader(new FileReader("/proc/sys/kernel/hostname"));
		String hostName = in.readLine().trim();
		in.close();
		File hosts = new File(home, "../target/hosts-" + name);
		FileWriter w = new FileWriter(hosts);
		w.write("127.0.0.1 " + name + " " + hostName + " localhost\n");
		w.close();
		return hosts;
	}

	// a row written by a heartbeat of this run, of a running server
	private static boolean fresh(Server row) {
		// Status 1 and a lastUpdate no earlier than 5 s before this run started. Rows left by an
		// earlier run fail.
		return row != null && row.getStatus() == 1 && row.getLastUpdate().after(new Date(started - 5000));
	}

	private static int count(ArrayList rows, Server a, Server b) {
		int n = 0;
		for (int i = 0; i < rows.size(); i++) {
			int id = ((Server)rows.get(i)).getID();
			if (id == a.getID() || id == b.getID())
				n++;
		}
		return n;
	}

	// the host B gives for the device, once it is the expected one (or after 20 s)
	private static String waitForLocation(String device, String expected) throws Exception {
		String host = null;
		// 40 tries 500 ms apart, none before the first, so at most about 20 s. The last answer is
		// returned even if it is wrong, so the assertion shows it.
		for (int i = 0; i < 40 && !expected.equals(host); i++) {
			if (i > 0)
				Thread.sleep(500);
			RemoteMessage rm = HostFixture.post(urlB, "<deviceLocation app='_core'><deviceId>" + device
					+ "</deviceId><application>apitest</application></deviceLocation>");
			host = rm.getInArgument("host");
		}
		return host;
	}
}
