package com.pelviza.dms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.PreparedStatement;

import net.syralia.dp.main.ServerStarter;
import net.syralia.util.db.DB;

/**
 * Starts the host in this JVM as Main does, from the settings in 002_dp/home, with the database,
 * on ports of its own (Tomcat 62705/62780/62743, remote applications 62790, MT 62770) and with the
 * plug-ins of plugins-dms.xml; soft devices idle for 4 s are pruned. The log the server writes on
 * the console goes to target/console.txt.
 */
public class DmsTestHost {

	private static File console;

	public static void start() throws Exception {
		console = new File("../console.txt").getCanonicalFile();
		// System.err is redirected before the start, so the server's console log lands in the file
		// logged() reads. Autoflush makes each write visible at once.
		System.setErr(new PrintStream(new FileOutputStream(console), true));
		File root = new File(".").getCanonicalFile();
		// Walks up from the working directory. If no ancestor holds 002_dp/home, getParentFile
		// returns null and the loop throws NullPointerException.
		while (!new File(root, "002_dp/home").isDirectory())
			root = root.getParentFile();
		File home = new File(root, "002_dp/home");
		System.setProperty("embrace.application.home", home.getPath());
		System.setProperty("server.tomcat.home", new File(home, "tomcat").getPath());
		// With no shutdown hook the host keeps running until stop() is called.
		System.setProperty("server.addShutdownHook", "false");
		System.setProperty("webserver.shutdown.port", "62705");
		System.setProperty("webadmin.access.nonsecure.port", "62780");
		System.setProperty("webadmin.access.secure.port", "62743");
		System.setProperty("app.remote.port", "62790");
		System.setProperty("devproto.mt.port", "62770");
		System.setProperty("httpd.port", "62781");
		System.setProperty("devproto.aic.port", "62771");
		System.setProperty("server.plugins.dir", "../../001_dms/target/test-classes");
		System.setProperty("server.plugin.xmlfile", "plugins-dms.xml");
		// The idle-pruning test's sleeps depend on this 1 s scan and 4 s timeout.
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
	public static boolean logged(String text) throws Exception {
		for (int i = 0; i < 50 && read().indexOf(text) == -1; i++)
			Thread.sleep(200);
		return read().indexOf(text) != -1;
	}

	private static String read() throws IOException {
		FileInputStream in = new FileInputStream(console);
		try {
			// Reads as many bytes as the file holds at this moment, decoded with the platform
			// charset. Later output is seen on the next call.
			byte[] b = new byte[(int)console.length()];
			int n = 0;
			while (n < b.length)
				n += in.read(b, n, b.length - n);
			return new String(b);
		} finally {
			in.close();
		}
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
