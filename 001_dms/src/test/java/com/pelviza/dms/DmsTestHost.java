package com.pelviza.dms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.PreparedStatement;

import net.syralia.dp.main.ServerStarter;
import net.syralia.util.db.DB;

/**
 * Starts the host in this JVM as Main does, from the settings in 002_dp/home, with the database,
 * on ports of its own (Tomcat 63005/63080/63443, remote applications 63090, MT 63070) and with the
 * plug-ins of plugins-dms.xml; soft devices idle for 4 s are pruned. The log the server writes on
 * the console is kept.
 */
public class DmsTestHost {

	private static ByteArrayOutputStream console = new ByteArrayOutputStream();

	public static void start() throws Exception {
		System.setErr(new PrintStream(console, true));
		File root = new File(".").getCanonicalFile();
		while (!new File(root, "002_dp/home").isDirectory())
			root = root.getParentFile();
		File home = new File(root, "002_dp/home");
		System.setProperty("embrace.application.home", home.getPath());
		System.setProperty("server.tomcat.home", new File(home, "tomcat").getPath());
		System.setProperty("server.addShutdownHook", "false");
		System.setProperty("webserver.shutdown.port", "63005");
		System.setProperty("webadmin.access.nonsecure.port", "63080");
		System.setProperty("webadmin.access.secure.port", "63443");
		System.setProperty("app.remote.port", "63090");
		System.setProperty("devproto.mt.port", "63070");
		System.setProperty("httpd.port", "63081");
		System.setProperty("devproto.aic.port", "63071");
		System.setProperty("server.plugins.dir", "../../001_dms/target/test-classes");
		System.setProperty("server.plugin.xmlfile", "plugins-dms.xml");
		System.setProperty("sd.scan.interval", "1000");
		System.setProperty("sd.inactivity.timeout", "4000");
		ServerStarter.getInstance().startup();
	}

	public static void stop() {
		ServerStarter.getInstance().stop();
	}

	/**
	 * Waits up to 10 s for the console log to show the text.
	 */
	public static boolean logged(String text) throws InterruptedException {
		for (int i = 0; i < 50 && console.toString().indexOf(text) == -1; i++)
			Thread.sleep(200);
		return console.toString().indexOf(text) != -1;
	}

	public static void sql(String statement, String value) throws Exception {
		PreparedStatement ps = new DB().getConnection().prepareStatement(statement);
		try {
			ps.setString(1, value);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
