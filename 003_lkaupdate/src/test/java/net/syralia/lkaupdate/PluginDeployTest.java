package net.syralia.lkaupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.AdminAccessLevel;
import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.main.ServerStarter;
import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.util.db.ServerIdentificationImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LKA plug-in in its JMX form: the host loads plug-ins by MLet (server.plugin.loadmethod=jmx,
 * with no MLet file of its own and no plug-ins directory), so the Deployer MBean deploys
 * plugins/lkaupdate.mlet; its Plugin MBean starts and shuts down the plug-in, and the console's
 * server information page lists it.
 */
public class PluginDeployTest {

	static final String ADMIN = "plugindeploytest";
	static final ObjectName DEPLOYER = name("Configuration:name=Deployer");
	static final ObjectName PLUGIN = name("Plugin:type=extension,name=LKA_Updater");
	static File home;
	static boolean addedRecord;
	static String cookie;

	@BeforeClass
	public static void startHost() throws Exception {
		home = new File("..").getCanonicalFile();
		// Ports of its own, so this host does not clash with the device tests' host. The empty
		// MLet file and plug-ins directory keep the host from loading any plug-in itself, so only
		// the deploy below registers LKA_Updater.
		String[] settings = {"embrace.application.home=" + home.getPath(), "server.tomcat.home=" + new File(home, "tomcat"),
				"webserver.shutdown.port=65205", "webadmin.access.nonsecure.port=65280", "webadmin.access.secure.port=65245",
				"app.remote.port=65290", "devproto.mt.port=65270", "httpd.port=65281", "devproto.aic.port=65272",
				"server.addShutdownHook=false", "server.plugin.loadmethod=jmx", "server.plugins.jmxfile=none.mlet",
				"server.plugins.dir=no-plugins"};
		// Each setting is split at its first '='.
		for (int i = 0; i < settings.length; i++)
			System.setProperty(settings[i].substring(0, settings[i].indexOf('=')), settings[i].substring(settings[i].indexOf('=') + 1));
		ServerStarter.getInstance().startup();
		String host = ClusterManager.getInstance().getHostName();
		// The console's server page needs a Server record for this host. One is added only if
		// missing; addedRecord makes teardown delete only what this test added.
		if (ClusterManager.getInstance().getServer(host) == null) {
			ClusterManager.getInstance().addServer(new ServerIdentificationImpl("", "plugindeploytest"), host, "DMS");
			addedRecord = true;
		}
		// The identity post() logs on with.
		AuthenticationManager.getInstance().addId(new AdminIdentity(ADMIN, "pd"), new AdminAccessLevel(1));
	}

	@AfterClass
	public static void stopHost() {
		// Removes the identity and record while the host that holds them still runs.
		AuthenticationManager.getInstance().removeId(ADMIN);
		if (addedRecord)
			new ConfigDB().server.delete(ClusterManager.getInstance().getServer(ClusterManager.getInstance().getHostName()));
		ServerStarter.getInstance().stop();
	}

	@Test
	public void deployerDeploysTheMLetAndThePluginStartsAndShutsDownThroughJmx() throws Exception {
		MBeanServer mbs = JmxAgent.getInstance().getServer();
		URL mlet = new File(home, "plugins/lkaupdate.mlet").toURI().toURL();
		// The signature names the URL parameter type for invoke. The MLet registers a single
		// MBean, the first of the returned set.
		Set deployed = (Set)mbs.invoke(DEPLOYER, "deploy", new Object[] {mlet}, new String[] {URL.class.getName()});
		assertEquals(PLUGIN, ((ObjectInstance)deployed.iterator().next()).getObjectName());
		assertEquals("/lka-update/", ServerInfo.getInstance().getApplicationPath("net.syralia.lka.update"));

		// the console lists it among the plug-ins of this server, with the server's version
		post("logon.do", new String[] {"username", ADMIN, "password", "pd"});
		String info = post("editServer.do", new String[] {"targetServer", ClusterManager.getInstance().getHostName(),
				"targetCluster", "", "action", "serverinfo"});
		// Matches the exact markup, newline included; any change to the page's HTML fails this.
		assertTrue(info, info.indexOf("<tr><td>LKA_Updater</td>\n<td>extension</td></tr>") != -1);
		assertTrue(info, info.indexOf("<p>Version: " + net.syralia.dp.main.Server.getProductVersion() + "</p>") != -1);

		// Null params and signature invoke a no-argument operation.
		mbs.invoke(PLUGIN, "shutdown", null, null);
		assertNull(ServerInfo.getInstance().getExtension("net.syralia.lka.update"));
		mbs.invoke(PLUGIN, "start", null, null);
		assertEquals("/lka-update/", ServerInfo.getInstance().getApplicationPath("net.syralia.lka.update"));

		// undeploy takes the object name as a String.
		mbs.invoke(DEPLOYER, "undeploy", new Object[] {PLUGIN.toString()}, new String[] {String.class.getName()});
		assertFalse(mbs.isRegistered(PLUGIN));
		assertNull(ServerInfo.getInstance().getExtension("net.syralia.lka.update"));
		assertNull(ServerInfo.getInstance().getApplicationPath("net.syralia.lka.update"));
	}

	/** Posts a form to the console as a browser does, keeping the session cookie. */
	private static String post(String path, String[] nameValues) throws Exception {
		StringBuffer body = new StringBuffer();
		for (int i = 0; i < nameValues.length; i += 2)
			body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		// 65280 is the console's non-secure port set above.
		HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:65280/webadmin/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Keeps only name=value, the part before the first ';'. A cookie without ';' throws.
		String set = c.getHeaderField("Set-Cookie");
		if (set != null)
			cookie = set.substring(0, set.indexOf(';'));
		// Throws IOException on an HTTP error status, failing the test.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			read.write(buf, 0, n);
		in.close();
		// ISO-8859-1 maps every byte to a char, so decoding never fails; the markup checked is
		// ASCII.
		return read.toString("ISO-8859-1");
	}

	private static ObjectName name(String name) {
		try {
			return new ObjectName(name);
		} catch (Exception e) {
			// Only constant names are passed, so a malformed one fails class initialisation.
			throw new IllegalArgumentException(name);
		}
	}
}
