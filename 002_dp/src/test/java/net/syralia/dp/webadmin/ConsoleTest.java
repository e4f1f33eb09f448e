package net.syralia.dp.webadmin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.syralia.dp.apisrvint.AdminAccessLevel;
import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.Administrator;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.apisrvint.LicenseManager;
import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.DbSecurity;
import net.syralia.dp.db.Server;
import net.syralia.dp.main.ServerStarter;
import net.syralia.dp.webadmin.userprefs.ListLengthPreference;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.db.Property;
import net.syralia.util.db.PropertyDB;
import net.syralia.util.db.ServerIdentificationImpl;
import net.syralia.util.db.Table2;

import org.exist.storage.BrokerPool;
import org.exist.xmldb.XmldbURI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The web console as Tomcat serves it: the host runs in this JVM (as ServerStarterTest starts it,
 * here with the database of server.properties) and each test drives one group of screens through
 * their URLs with an HTTP client, as a browser would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConsoleTest {

	static final int PORT = 61180;
	static final String SECURE_PORT = "61543";
	static File home;
	static String host;
	static boolean addedLocalServer;
	static boolean installedMasterKey;
	static ConsoleClient admin = new ConsoleClient(PORT);

	@BeforeClass
	public static void startServer() throws Exception {
		home = new File("..").getCanonicalFile();
		System.setProperty("embrace.application.home", home.getPath());
		System.setProperty("server.tomcat.home", new File(home, "tomcat").getPath());
		System.setProperty("webserver.shutdown.port", "61105");
		System.setProperty("webadmin.access.nonsecure.port", String.valueOf(PORT));
		System.setProperty("webadmin.access.secure.port", SECURE_PORT);
		System.setProperty("app.remote.port", "61190");
		System.setProperty("devproto.mt.port", "61191");
		System.setProperty("devproto.aic.port", "61192");
		System.setProperty("server.addShutdownHook", "false");
		ServerStarter.getInstance().startup();
		// the record of this server (its heartbeat, which writes it, is off in the tests)
		host = ClusterManager.getInstance().getHostName();
		if (ClusterManager.getInstance().getServer(host) == null) {
			ClusterManager.getInstance().addServer(new ServerIdentificationImpl("", "consoletest-local"), host, "DMS");
			addedLocalServer = true;
		}
		logOn(admin, "admin", "changeme");
	}

	@AfterClass
	public static void removeWhatTheTestsLeft() {
		if (installedMasterKey) {
			ConfigDB db = new ConfigDB();
			db.managedDevice.delete((ManagedDevice) db.managedDevice.get("MASTERKEY"));
		}
		Server local = ClusterManager.getInstance().getServer(host);
		if (local != null) {
			ClusterManager.getInstance().setNeedsRestart(local, false);
			if (addedLocalServer) {
				ArrayList ids = new ArrayList();
				ids.add(new Integer(local.getID()));
				ClusterManager.getInstance().removeServers(ids);
			}
		}
	}

	@Test
	public void a_logOnWithWrongAndGoodPasswordShowsHomeWithMenus() throws Exception {
		ConsoleClient browser = new ConsoleClient(PORT);
		assertContains(browser.get("home.do"), "<h2>Log on</h2>");
		assertContains(browser.post("logon.do", "username", "admin", "password", "wrong"),
				"Invalid user name and/or password");
		String home = logOn(browser, "admin", "changeme");
		// the tabs' names come from customize/customize.xml
		assertContains(home, "<h3>Servers</h3>");
		assertContains(home, "<h3>Device Types</h3>");
		assertContains(home, "href=\"configAdmin.do?action=list\"");
		logOn(admin, "admin", "changeme");
	}

	@Test
	public void b_secondLogOnWarnsAndOverrideEndsTheFirstSession() throws Exception {
		ConsoleClient second = new ConsoleClient(PORT);
		String warning = second.post("logon.do", "username", "admin", "password", "changeme");
		assertContains(warning, "Another user is logged on");
		assertContains(warning, "<td>admin</td>");
		assertFalse(warning, warning.contains(">Previous<") || warning.contains(">Next<"));
		// 26 log-ons are more than a page of 25: Next shows the 26th, Previous the first page again
		for (int i = 0; i < 25; i++)
			SessionManager.getInstance().addUser("admin", "warntest", "warntest" + i);
		try {
			assertContains(second.post("logon.do", "username", "admin", "password", "changeme"), ">Next<");
			String next = second.get("logonWarn.do?pageDirection=forward");
			assertEquals(next, 1, next.split("<td>admin</td>").length - 1);
			assertFalse(next, next.contains(">Next<"));
			assertEquals(25, second.get("logonWarn.do?pageDirection=reverse").split("<td>admin</td>").length - 1);
		} finally {
			for (int i = 0; i < 25; i++)
				SessionManager.getInstance().removeUser("warntest" + i);
		}
		assertContains(second.post("logonOverride.do"), "(admin)");
		assertContains(admin.get("home.do"), "<h2>Log on</h2>");
		logOn(admin, "admin", "changeme");
		assertContains(second.get("home.do"), "<h2>Log on</h2>");
	}

	@Test
	public void c_logOffAndSessionTimeOutEndTheSession() throws Exception {
		String browserHost = InetAddress.getByName("127.0.0.1").getHostName();
		String session = admin.sessionId();
		assertTrue(SessionManager.getInstance().isLoggedOnUser("admin", browserHost, session));
		assertContains(admin.get("logoff.do"), "Your session has ended.");
		assertFalse(SessionManager.getInstance().isLoggedOnUser("admin", browserHost, session));
		assertContains(admin.get("home.do"), "<h2>Log on</h2>");

		logOn(admin, "admin", "changeme");
		session = admin.sessionId();
		SessionManager.getInstance().getSession(session).setMaxInactiveInterval(1);
		Thread.sleep(2500);
		assertContains(admin.get("home.do"), "<h2>Log on</h2>");
		assertFalse(SessionManager.getInstance().isLoggedOnUser("admin", browserHost, session));
		logOn(admin, "admin", "changeme");
	}

	@Test
	public void d_administratorsListAddEditPasswordDeleteAndAccessLevels() throws Exception {
		try {
			assertContains(admin.get("configAdmin.do?action=list"), "<td>admin</td><td>SuperAdmin</td>");
			assertContains(admin.get("configAdmin.do?action=add"), "New administrator");
			String list = admin.post("configAdmin.do", "action", "save", "adminId", "consoletest", "adminPassword", "ct1",
					"adminSpace", "None");
			assertContains(list, "Administrator ID consoletest successfully created");
			assertContains(list, "<td>consoletest</td><td>Admin</td>");
			admin.get("configAdmin.do?action=add");
			assertContains(admin.post("configAdmin.do", "action", "save", "adminId", "consoletest", "adminPassword", "x",
					"adminSpace", "None"), "Administrator ID consoletest already exists");

			assertContains(admin.post("configAdmin.do", "action", "edit", "selectedAdminId", "consoletest"),
					"Administrator consoletest");
			assertContains(admin.post("configAdmin.do", "action", "savepassword", "adminPassword", "ct2"),
					"Administrator ID consoletest password successfully modified");

			// an Admin may configure servers (operation 5) but not administrators (operation 7)
			ConsoleClient other = new ConsoleClient(PORT);
			logOn(other, "consoletest", "ct2");
			assertContains(other.get("configAdmin.do?action=list"), "<td>consoletest</td><td>Admin</td>");
			assertContains(other.get("editUser.do"), "Your access level does not allow this operation.");
			assertContains(other.post("savePreference.do", "selection", "password", "action", "update", "oldPassword", "ct2",
					"newPassword", "ct3", "retypedPassword", "ct3"), "Your access level does not allow this operation.");
			assertTrue(AuthenticationManager.getInstance().authenticate(new AdminIdentity("consoletest", "ct2")));
			// Operations may not add servers
			ConfigDB db = new ConfigDB();
			Administrator ops = (Administrator) db.administrator.get("consoletest");
			ops.setLevel(AdminAccessLevel.OPERATIONS_ACCESS);
			db.administrator.update(ops);
			assertContains(other.post("saveServer.do", "action", "create", "clusterID", "consoletestcluster", "serverID",
					"ops", "name", "ops.consoletest", "type", "DAS"), "Your access level does not allow this operation.");
			assertNull(ClusterManager.getInstance().getServer("ops.consoletest"));

			logOn(admin, "admin", "changeme");
			list = admin.post("configAdmin.do", "action", "delete", "selectedAdminId", "consoletest");
			assertContains(list, "Administrator ID consoletest successfully deleted");
			assertFalse(list.contains("<td>consoletest</td>"));
			// the super administrator is never deleted
			assertContains(admin.post("configAdmin.do", "action", "delete", "selectedAdminId", "admin"),
					"<td>admin</td><td>SuperAdmin</td>");
		} finally {
			if (AuthenticationManager.getInstance().getIdentity("consoletest") != null)
				AuthenticationManager.getInstance().removeId("consoletest");
		}
	}

	@Test
	public void e_preferencesAndPasswordWithTheirValidation() throws Exception {
		String[] stored = {"webadmin.all.list.pagesize", "webadmin.device.id.display.format", "webadmin.multiple.login.enabled",
				"webadmin.http.session.timeout"};
		Property[] before = storedProperties(stored);
		try {
			assertContains(admin.get("editPreference.do"), "name=\"listSize.length\" value=\"25\"");
			String saved = admin.post("savePreference.do", "selection", "pref_list", "action", "update", "listSize.length", "10",
					"deviceIdFormat.length", "16", "multiUserSignIn.multiUser", "false", "sessionTimeout.timeout", "20");
			assertContains(saved, "Preference update successful.");
			assertContains(saved, "name=\"listSize.length\" value=\"10\"");
			assertEquals("10", PropertiesManager.getInstance().getProperty("webadmin.all.list.pagesize"));
			User user = new User();
			user.setUsername("admin");
			assertEquals(10, ((ListLengthPreference) user.getPreference("ListLengthPreference")).getLength());
			assertEquals(20 * 60, SessionManager.getInstance().getSession(admin.sessionId()).getMaxInactiveInterval());

			assertContains(admin.post("savePreference.do", "selection", "password", "action", "update", "oldPassword", "",
					"newPassword", "a", "retypedPassword", "a"), "Old password is blank!");
			assertContains(admin.post("savePreference.do", "selection", "password", "action", "update", "oldPassword", "changeme",
					"newPassword", "a", "retypedPassword", "b"), "New password and confirmation password are different.");
			assertContains(admin.post("savePreference.do", "selection", "password", "action", "update", "oldPassword", "wrong",
					"newPassword", "a", "retypedPassword", "a"), "Old password mismatched");
			assertContains(admin.post("savePreference.do", "selection", "password", "action", "update", "oldPassword", "changeme",
					"newPassword", "changeme2", "retypedPassword", "changeme2"), "Preference update successful.");
			assertTrue(AuthenticationManager.getInstance().authenticate(new AdminIdentity("admin", "changeme2")));

			// the older change-password pair
			assertContains(admin.get("editUser.do"), "<h2>Change password</h2>");
			assertContains(admin.post("saveUser.do", "oldPassword", "changeme2", "password", "changeme", "password2", ""),
					"Confirmation password is blank!");
			assertContains(admin.post("saveUser.do", "oldPassword", "changeme2", "password", "changeme", "password2", "changeme"),
					"Password update successful.");
			assertTrue(AuthenticationManager.getInstance().authenticate(new AdminIdentity("admin", "changeme")));
		} finally {
			admin.get("editPreference.do");
			admin.post("savePreference.do", "selection", "pref_list", "action", "update", "listSize.length", "25",
					"deviceIdFormat.length", "32", "multiUserSignIn.multiUser", "false", "sessionTimeout.timeout", "30");
			restoreProperties(stored, before);
			if (!AuthenticationManager.getInstance().authenticate(new AdminIdentity("admin", "changeme")))
				AuthenticationManager.getInstance().setPassword(new AdminIdentity("admin", "changeme2"), "changeme");
		}
	}

	@Test
	public void f_serversListAddDeleteAndOperationsOnTheLocalServer() throws Exception {
		try {
			assertContains(admin.get("listServer.do?action=viewcluster"), "value=\"" + host + "\"");
			assertContains(admin.get("editServer.do?action=create"), "Add a server record");
			assertContains(admin.post("saveServer.do", "action", "create", "clusterID", "consoletestcluster", "serverID", "peer",
					"name", "peer.consoletest", "type", "DAS"), "Server 'peer.consoletest' added successfully.");
			String servers = admin.get("listServer.do?action=viewserver&cluster=consoletestcluster");
			assertContains(servers, "peer.consoletest");
			Matcher id = Pattern.compile("name=\"ID1\" value=\"(\\d+)\"").matcher(servers);
			assertTrue(servers, id.find());
			String confirm = admin.post("editServer.do", "ID1", id.group(1), "action", "delete", "targetCluster", "",
					"targetServer", "");
			assertContains(confirm, "Delete these server records?");
			assertContains(confirm, "peer.consoletest");
			// a target that cannot be read is reported, not replaced by the servers chosen before
			String bad = admin.post("editServer.do", "ID1", "x", "action", "delete", "targetCluster", "", "targetServer", "");
			assertContains(bad, "The operation failed: For input string");
			assertFalse(bad.contains("Delete these server records?"));
			assertContains(admin.post("saveServer.do", "action", "delete"), "Deleted 1 server(s) successfully.");
			assertNull(ClusterManager.getInstance().getServer("peer.consoletest"));
		} finally {
			Server peer = ClusterManager.getInstance().getServer("peer.consoletest");
			if (peer != null) {
				ArrayList ids = new ArrayList();
				ids.add(new Integer(peer.getID()));
				ClusterManager.getInstance().removeServers(ids);
			}
		}

		String[] operations = {"audit", "sync_cluster", "stop", "start"};
		int[] status = {1, 1, 4, 1};
		for (int i = 0; i < operations.length; i++) {
			String confirm = admin.post("editServer.do", "targetServer", host, "targetCluster", "", "action", operations[i]);
			assertContains(confirm, "<li>" + host + "</li>");
			assertContains(admin.post("shutdown.do", "action", operations[i]), "Server " + operations[i] + " successful.");
			if (i >= 2)
				assertEquals(operations[i], status[i], ClusterManager.getInstance().getServer(host).getStatus());
		}
		// a started server begins with no one logged on
		assertContains(admin.get("home.do"), "<h2>Log on</h2>");
		logOn(admin, "admin", "changeme");
		File serverLog = new File(home, "serverlog.txt");
		long before = serverLog.length();
		admin.post("editServer.do", "targetServer", host, "targetCluster", "", "action", "restart");
		assertContains(admin.post("shutdown.do", "action", "restart"), "The server has restarted.");
		String log = tail(serverLog, before);
		assertTrue(log, log.indexOf("Server stopped") != -1 && log.indexOf("Server started") > log.indexOf("Server stopped"));
		assertContains(admin.get("home.do"), "<h2>Log on</h2>");
		logOn(admin, "admin", "changeme");
	}

	@Test
	public void g_serverPropertiesListEditSaveMarksRestart() throws Exception {
		String name = "webadmin.access.secure.port";
		Property[] before = storedProperties(new String[] {name});
		try {
			assertContains(admin.get("listProperty.do"), ">" + name + "</a>");
			String edit = admin.get("editProperty.do?action=update&name=" + name);
			assertContains(edit, "Port of the console's HTTPS connector");
			assertContains(edit, "restart needed: Yes");
			assertContains(edit, "name=\"propValue\" value=\"" + SECURE_PORT + "\"");
			assertContains(admin.post("saveProperty.do", "name", name, "restartRequired", "Yes", "propValue", SECURE_PORT),
					"Property update successful. Restart the server(s) for the update to take effect.");
			assertEquals(SECURE_PORT, PropertiesManager.getInstance().getPropertyObjectFromDB(name).getPropValue());
			assertTrue(ClusterManager.getInstance().getServer(host).getNeedsRestart());
			assertContains(admin.get("listServer.do?action=viewcluster"), "<td>Yes</td>");
		} finally {
			restoreProperties(new String[] {name}, before);
			System.setProperty(name, SECURE_PORT);
			ClusterManager.getInstance().setNeedsRestart(ClusterManager.getInstance().getServer(host), false);
		}
	}

	@Test
	public void i_deviceTypesCreateUpdateAndDeleteRefusedWhileInUse() throws Exception {
		String type = "ConsoleTestType";
		// a device's record takes a key derived from the master key (h_ installs one if there is none)
		ManagedDevice device = new ManagedDevice("00000000-00000000-00000000-00C0501E", type, "unknown", "unknown", 0);
		ConfigDB db = new ConfigDB();
		try {
			assertContains(admin.post("saveDeviceType.do", "action", "create", "selectedDeviceTypeName", type),
					"Device type '" + type + "' created successfully.");
			assertContains(admin.post("saveDeviceType.do", "action", "create", "selectedDeviceTypeName", type), "already exists");
			assertContains(admin.post("saveDeviceType.do", "action", "create", "selectedDeviceTypeName", ""), "Device Type is blank!");
			assertContains(admin.post("saveDeviceType.do", "action", "update", "selectedDeviceTypeName", type),
					"Device type '" + type + "' updated successfully.");
			assertContains(admin.get("editDeviceType.do?action=namelist"), "<li>" + type + "</li>");

			assertTrue(db.managedDevice.add(device, false));
			assertContains(admin.get("editDeviceType.do"), "<td>" + type + "</td>\n<td>1</td>");
			assertContains(admin.get("editDeviceType.do?action=delete&selectedDeviceTypeName=" + type),
					"Delete device type " + type + "?");
			assertContains(admin.post("saveDeviceType.do", "action", "delete", "selectedDeviceTypeName", type),
					"may not be removed while provisioned devices are using it");
			assertTrue(db.managedDevice.delete(device));
			String list = admin.post("saveDeviceType.do", "action", "delete", "selectedDeviceTypeName", type);
			assertContains(list, "Device type '" + type + "' deleted successfully.");
			assertFalse(list.contains("<td>" + type + "</td>"));
		} finally {
			db.managedDevice.delete(device);
			if (net.syralia.dp.apicomp.ServerInfo.getInstance().getDeviceManager().isDeviceTypeDefined(type))
				net.syralia.dp.apicomp.ServerInfo.getInstance().getDeviceManager().removeDeviceType(type);
		}
	}

	@Test
	public void j_licenceShowsLimitsAndRefusesAnUploadedFile() throws Exception {
		assertContains(admin.get("selectLicense.do"), "Device licences: " + LicenseManager.getInstance().getMaxNumOfSubscribers());
		String refused = admin.upload("upgradeLicense.do", "create",
				"license.product.name=dms\nlicense.subscribers=1000\nlicense.maxkeysize=32\nlicense.signature=00\n".getBytes());
		assertContains(refused, "Failed to install new license file");
		assertContains(refused, "<h2>Licence</h2>");
		assertFalse(new File(home, "prop/license.properties").exists());
	}

	@Test
	public void h_masterKeyUploadAndDownload() throws Exception {
		byte[] key = new byte[32];
		new Random().nextBytes(key);
		String loaded = admin.upload("loadMasterKey.do", "create", key);
		boolean installed = loaded.contains("Master key load successful.");
		installedMasterKey = installed;
		assertTrue(loaded, installed || loaded.contains("A master key is already installed"));
		// an installed master key is never replaced
		assertContains(admin.upload("loadMasterKey.do", "create", key), "A master key is already installed");

		byte[] stored = new DbSecurity().getDbKey("MASTERKEY");
		if (installed)
			assertArrayEquals(key, stored);
		admin.post("loadMasterKey.do", "action", "download");
		assertEquals(200, admin.status);
		assertArrayEquals(stored, admin.bytes);
		// the download servlet itself wants an administrator's credentials
		ConsoleClient script = new ConsoleClient(PORT);
		script.get("GetMasterKey");
		assertEquals(401, script.status);
		script.get("GetMasterKey?_username=admin&_password=changeme");
		assertEquals(200, script.status);
		assertArrayEquals(stored, script.bytes);
		// and the user the container authenticated is logged on to the console (RequestListener)
		assertContains(script.get("home.do"), "(admin)");
	}

	@Test
	public void k_queryAnalyzerAboutAndFileManagement() throws Exception {
		assertContains(admin.post("queryAnalyzer.do", "queryRequest", "select userid, admlevel from administrator where userid = 'admin';",
				"columnLimit", "20", "responseLimit", "10"), "<td class=\"response\">admin");
		String about = admin.get("viewAbout.do");
		assertContains(about, "Product: " + net.syralia.dp.main.Server.getProductName());
		assertContains(about, "Version: " + net.syralia.dp.main.Server.getProductVersion());
		assertContains(admin.get("fileMgmt.do"), "Device IDs are shown with 32 digits.");
	}

	@Test
	public void l_xmlDbCollectionCreateAndReadOnly() throws Exception {
		assertContains(admin.get("xmldbCreateCollection.do?collection.name=consoletest&parent.collection.path=/db"),
				"{ status: \"success\"");
		assertContains(admin.get("xmldbSetCollectionProperties.do?collection.path=/db/consoletest&collection.readonly=true"),
				"{ status: \"success\"");
		BrokerPool pool = BrokerPool.getInstance();
		assertEquals(0440, pool.get(pool.getSecurityManager().getUser("admin")).getCollection(XmldbURI.create("/db/consoletest"))
				.getPermissions().getPermissions());
		assertContains(admin.get("xmldbSetCollectionProperties.do?collection.path=/db/none&collection.readonly=true"),
				"Collection not found: /db/none");
		assertContains(new ConsoleClient(PORT).get("xmldbCreateCollection.do?collection.name=x&parent.collection.path=/db"),
				"Permission denied.");
	}

	@Test
	public void m_customizerServesCustomizeXml() throws Exception {
		String xml = new ConsoleClient(PORT).get("customize");
		assertContains(xml, "<navigation_tabs>");
		assertContains(xml, "<device_types>Device Types</device_types>");
	}

	@Test(timeout = 180000)
	public void z_shutdownOfTheLocalServer() throws Exception {
		// in a JVM of its own, which the shutdown ends
		List command = new ArrayList();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("-Dembrace.application.home=" + home.getPath());
		command.add("-Dserver.tomcat.home=" + new File(home, "tomcat").getPath());
		command.add("-Dwebserver.shutdown.port=61205");
		command.add("-Dwebadmin.access.nonsecure.port=61280");
		command.add("-Dwebadmin.access.secure.port=61643");
		command.add("-Dapp.remote.port=61290");
		command.add("-Ddevproto.mt.port=61291");
		command.add("-Ddevproto.aic.port=61292");
		command.add("-Dserver.addShutdownHook=false");
		String db = System.getProperty("server.dbmgr.db");
		if (db != null)
			command.add("-Dserver.dbmgr.db=" + db);
		command.add("net.syralia.dp.main.Main");
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.directory(new File(home, "prop"));
		pb.redirectErrorStream(true);
		Process child = pb.start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()));
			for (String line; (line = out.readLine()) != null && line.indexOf("Server started") == -1;)
				;
			// keeps the child's output flowing
			final BufferedReader rest = out;
			Thread drain = new Thread() {
				public void run() {
					try {
						while (rest.readLine() != null)
							;
					} catch (Exception e) {
					}
				}
			};
			drain.start();
			ConsoleClient browser = new ConsoleClient(61280);
			logOn(browser, "admin", "changeme");
			assertContains(browser.post("editServer.do", "targetServer", host, "targetCluster", "", "action", "shutdown"),
					"<li>" + host + "</li>");
			assertContains(browser.post("shutdown.do", "action", "shutdown"), "The server is shutting down.");
			child.waitFor();
		} finally {
			child.destroy();
		}
	}

	/** The rows of the database's Property table (or null) of the properties. */
	private static Property[] storedProperties(String[] names) {
		Property[] rows = new Property[names.length];
		for (int i = 0; i < names.length; i++)
			rows[i] = PropertiesManager.getInstance().getPropertyObjectFromDB(names[i]);
		return rows;
	}

	/** Puts the rows back as they were: the values the console stored would outlast the test. */
	private static void restoreProperties(String[] names, Property[] rows) {
		Table2 table = new Table2(new DB(), new PropertyDB());
		for (int i = 0; i < names.length; i++) {
			Property now = PropertiesManager.getInstance().getPropertyObjectFromDB(names[i]);
			if (rows[i] == null && now != null)
				table.delete(now);
			else if (rows[i] != null)
				table.add(rows[i], true);
		}
	}

	static String logOn(ConsoleClient browser, String user, String password) throws Exception {
		String page = browser.post("logon.do", "username", user, "password", password);
		if (page.contains("Another user is logged on"))
			page = browser.post("logonOverride.do");
		assertContains(page, "(" + user + ")");
		return page;
	}

	static void assertContains(String text, String part) {
		assertTrue("lacks \"" + part + "\":\n" + text, text.contains(part));
	}

	private static String tail(File f, long from) throws Exception {
		java.io.RandomAccessFile in = new java.io.RandomAccessFile(f, "r");
		try {
			in.seek(from);
			byte[] b = new byte[(int) (in.length() - from)];
			in.readFully(b);
			return new String(b);
		} finally {
			in.close();
		}
	}
}
