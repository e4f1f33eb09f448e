package net.syralia.dp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

import net.syralia.dp.apisrvint.LicenseManager;
import net.syralia.util.log.Log;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the host in this JVM as Main does, from the settings in 002_dp/home (the working
 * directory is home/prop, as with start.sh), on ports of its own and without a database.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerStarterTest {

	/**
	 * Shared by all tests, which run in name order, so f_restart comes last and the others see the
	 * first start.
	 */
	static File home;
	static File serverLog;
	static File perfFile;
	static ByteArrayOutputStream console = new ByteArrayOutputStream();

	@BeforeClass
	public static void startServer() throws Exception {
		// The working directory is home/prop, so its parent is the home the host is given.
		home = new File("..").getCanonicalFile();
		serverLog = new File(home, "serverlog.txt");
		// Deleted so each assertion sees only what this run wrote.
		serverLog.delete();
		// Resolved to an absolute path because the host reads it from the working directory
		// home/prop.
		perfFile = new File(home, "../target/perf.txt").getCanonicalFile();
		perfFile.delete();
		System.setProperty("embrace.application.home", home.getPath());
		System.setProperty("server.tomcat.home", new File(home, "tomcat").getPath());
		System.setProperty("server.hasdatabase", "false");
		System.setProperty("webserver.shutdown.port", "28005");
		System.setProperty("webadmin.access.nonsecure.port", "28080");
		System.setProperty("webadmin.access.secure.port", "28443");
		System.setProperty("app.remote.port", "29080");
		System.setProperty("server.addShutdownHook", "false");
		System.setProperty("server.plugins.dir", "../target/test-classes");
		System.setProperty("server.plugin.xmlfile", "plugins-test.xml");
		// c_ waits at most 10 s (50 × 200 ms) for a report, so it must be written that soon.
		System.setProperty("server.perf.freq", "1");
		System.setProperty("server.perf.output", perfFile.getPath());
		// Redirected before startup so the console log and the copied System.out land in the
		// buffer; autoflush so nothing waits in the stream.
		System.setErr(new PrintStream(console, true));
		ServerStarter.getInstance().startup();
	}

	@AfterClass
	public static void stopServer() {
		ServerStarter.getInstance().stop();
	}

	@Test
	public void a_startRecordsServerStarted() throws Exception {
		assertTrue(read(serverLog).indexOf("Server started") != -1);
		// The console prefixes each message with the short class name of its source.
		waitFor("ServerStarter: Server started");
	}

	@Test
	public void b_consoleLogFiltersBySeverityAndTakesSystemOut() throws Exception {
		// Severity 1 is kept off the console, 2 gets through; the absence check runs only after
		// the later markers have arrived.
		Log.log(this, "marker-debug", 1, 0);
		Log.log(this, "marker-info", 2, 0);
		System.out.println("marker-stdout");
		waitFor("ServerStarterTest: marker-info");
		waitFor("out: marker-stdout");
		assertEquals(-1, console.toString().indexOf("marker-debug"));
	}

	@Test
	public void c_performanceReportWritesValMinMax() throws Exception {
		// Polls up to 10 s (50 × 200 ms) until the MAX column appears, then asserts on whatever
		// exists.
		for (int i = 0; i < 50 && read(perfFile).indexOf("MAX") == -1; i++)
			Thread.sleep(200);
		String report = read(perfFile);
		assertTrue(report, report.indexOf("VAL") != -1 && report.indexOf("MIN") != -1 && report.indexOf("MAX") != -1);
	}

	@Test
	public void d_demoModeAndLicenceFileRefused() throws Exception {
		// Without a licence file in prop the host runs as a demo.
		waitFor("Demo version");
		File installed = new File(home, "prop/license.properties");
		try {
			LicenseManager.getInstance().install(new ByteArrayInputStream(
					"license.product.name=dms\nlicense.subscribers=1000\nlicense.maxkeysize=32\nlicense.signature=00\n".getBytes()));
			fail("licence accepted");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Failed to install new license file"));
		}
		// A refused licence leaves no file behind.
		assertFalse(installed.exists());
	}

	@Test
	public void e_pluginStartedThenLoaded() {
		// The loader calls start on every plug-in before any gets pluginsLoaded, each once.
		assertEquals(Arrays.asList(new String[] {"start", "pluginsLoaded"}), RecordingPlugin.calls);
	}

	@Test
	public void f_restart() throws Exception {
		ServerStarter.getInstance().restart();
		String log = read(serverLog);
		int stopped = log.indexOf("Server stopped");
		assertTrue(log, stopped != -1 && log.indexOf("Server started", stopped) != -1);
		assertTrue(Server.getInstance().isStartupDone());
	}

	/**
	 * A missing file reads as "", so polling may begin before the host creates it.
	 */
	private static String read(File f) throws IOException {
		if (!f.exists())
			return "";
		FileInputStream in = new FileInputStream(f);
		try {
			byte[] b = new byte[(int) f.length()];
			int n = 0;
			// read can return fewer bytes than asked, so it loops until the buffer is full.
			while (n < b.length)
				n += in.read(b, n, b.length - n);
			return new String(b);
		} finally {
			in.close();
		}
	}

	/**
	 * Polls the console buffer for up to 10 s, then fails naming the text missing.
	 */
	private static void waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 50 && console.toString().indexOf(text) == -1; i++)
			Thread.sleep(200);
		assertTrue("console lacks: " + text, console.toString().indexOf(text) != -1);
	}
}
