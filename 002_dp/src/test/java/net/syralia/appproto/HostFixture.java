package net.syralia.appproto;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.db.Server;
import net.syralia.dp.main.ServerStarter;
import net.syralia.util.XMLUtil;
import net.syralia.util.db.DB;

import org.w3c.dom.Element;

/**
 * Set-up shared by the remote-application tests: starts the host in this JVM as Main does, from
 * the settings in 002_dp/home (working directory home/prop) with its database, on ports of its own
 * (base+1 device connections, base+5 shutdown, base+80 / base+43 console, base+90 remote
 * applications), and posts XML to the ApiHandler with the program's own RemoteMessage.
 */
public class HostFixture {

	/**
	 * Starts the host and returns its ApiHandler URL.
	 */
	public static String start(int base, String clusterId) throws Exception {
		// The working directory is home/prop, so ".." is 002_dp/home.
		File home = new File("..").getCanonicalFile();
		System.setProperty("embrace.application.home", home.getPath());
		System.setProperty("server.tomcat.home", new File(home, "tomcat").getPath());
		System.setProperty("devproto.mt.port", "" + (base + 1));
		System.setProperty("webserver.shutdown.port", "" + (base + 5));
		System.setProperty("webadmin.access.nonsecure.port", "" + (base + 80));
		System.setProperty("webadmin.access.secure.port", "" + (base + 43));
		System.setProperty("app.remote.port", "" + (base + 90));
		// No hook: callers stop the host through ServerStarter.
		System.setProperty("server.addShutdownHook", "false");
		// Plug-ins come from the test classes, listed in the test plug-in file.
		System.setProperty("server.plugins.dir", "../target/test-classes");
		System.setProperty("server.plugin.xmlfile", "plugins-test.xml");
		System.setProperty("server.cluster.id", clusterId);
		ServerStarter.getInstance().startup();
		return url("127.0.0.1", base + 90);
	}

	public static String url(String host, int port) {
		return "http://" + host + ":" + port + "/sda/servlet/ApiHandler";
	}

	/**
	 * Posts the request and returns the message holding the reply.
	 */
	public static RemoteMessage post(String url, String xml) throws Exception {
		RemoteMessage rm = new RemoteMessage(url);
		rm.putOutXML(XMLUtil.mapInputXML(xml, null));
		// The result is ignored; callers read the status and reply from the message.
		rm.sendRequest();
		return rm;
	}

	/**
	 * Removes the log and statistics rows of the given servers of a cluster.
	 */
	public static void removeRows(String clusterId, String[] serverIds) throws SQLException {
		Connection db = new DB().getConnection();
		for (int i = 0; i < serverIds.length; i++) {
			for (int t = 0; t < 2; t++) {
				// t 0 and 1 pick the two tables; only the ids are bound as parameters.
				PreparedStatement ps = db.prepareStatement("DELETE FROM " + (t == 0 ? "LogEntry" : "StatMessage")
						+ " WHERE clusterId = ? AND serverId = ?");
				ps.setString(1, clusterId);
				ps.setString(2, serverIds[i]);
				ps.executeUpdate();
				ps.close();
			}
		}
	}

	/**
	 * Removes the Server rows of the given full names that tests left.
	 */
	public static void removeServers(String[] fullNames) {
		ArrayList ids = new ArrayList();
		for (int i = 0; i < fullNames.length; i++) {
			Server row = ClusterManager.getInstance().getServer(fullNames[i]);
			// Names without a row are skipped, so the id list may be empty.
			if (row != null)
				ids.add(new Integer(row.getID()));
		}
		ClusterManager.getInstance().removeServers(ids);
	}

	/**
	 * Returns the attribute of the i-th element with the given name in the reply.
	 */
	public static String attr(RemoteMessage rm, String tag, int i, String name) {
		// i counts from 0 in document order; with fewer than i+1 such elements this throws
		// NullPointerException.
		return ((Element)rm.getInXML().getElementsByTagName(tag).item(i)).getAttribute(name);
	}
}
