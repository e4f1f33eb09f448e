package net.syralia.rm.main;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syralia.dp.main.ServerStarter;
import net.syralia.edp.server.DeviceStandIn;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.db.DB;

/**
 * Shared set-up of the relationship manager tests: starts the host in this JVM as Main does,
 * from the settings in 002_dp/home (the working directory is home/prop, as with start.sh) with
 * its database and the plug-ins of home/plugins/plugins.xml, on ports of its own (shutdown
 * 18005, console 18080 and 18443, remote applications 18090, device connections 18070), and
 * talks to it as its users do: XML posted to the ApiHandler, the console over HTTP and devices
 * played by the stand-in of stubs/device. The tests use the devices ...FF0000B0 to ...FF0000BF and
 * ...FF0000E0 to ...FF0000FF, whose keys the stand-in knows, and offerings and services named
 * "Rmt...".
 */
public class RmHost {

	/**
	 * Fixed ports, all in the 18000 range, so a host started here runs beside one on the usual
	 * ports; other ports are set only in start.
	 */
	public static final int CONSOLE = 18080;
	public static final int REMOTE = 18090;
	public static final int DEVICES = 18070;

	/**
	 * Holds everything written to System.err since start. Every read and write locks it, so a size
	 * taken by mark always falls on a written byte.
	 */
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

	/** Device n (0 to 47) of the tests: ...FF0000B0 to ...FF0000BF, then ...FF0000E0 to ...FF0000FF. */
	public static String device(int n) {
		return "00000000-00000000-000000FF-FF0000" + Integer.toHexString(n < 16 ? 0xB0 + n : 0xD0 + n).toUpperCase();
	}

	/**
	 * Starts the host; the settings ("key=value") are set as system properties first. Waits
	 * until the relationship manager has installed itself, unless no plug-ins are loaded.
	 */
	public static void start(String[] settings) throws Exception {
		// The working directory is home/prop, so its parent is the application home.
		File home = new File("..").getCanonicalFile();
		set("embrace.application.home", home.getPath());
		set("server.tomcat.home", new File(home, "tomcat").getPath());
		set("server.addShutdownHook", "false");
		set("webserver.shutdown.port", "18005");
		set("webadmin.access.nonsecure.port", "" + CONSOLE);
		set("webadmin.access.secure.port", "18443");
		set("app.remote.port", "" + REMOTE);
		set("devproto.mt.port", "" + DEVICES);
		set("devproto.aic.port", "18071");
		set("httpd.port", "18081");
		// custom attribute definitions wait for a lock another definition of the same start left
		set("server.dbmgr.lockdur", "1");
		set("webadmin.multiple.login.enabled", "true");
		// The settings are applied after the defaults above, so they override them. Each is split
		// at its first '=', so a value may itself hold '='. A setting without '=' throws.
		for (int i = 0; i < settings.length; i++) {
			int eq = settings[i].indexOf('=');
			set(settings[i].substring(0, eq), settings[i].substring(eq + 1));
		}
		// The host logs to System.err, so the log is captured by redirecting it, before startup so
		// nothing of the start is lost.
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				synchronized (console) {
					console.write(b);
				}
			}
		}, true));
		// The buffer lives as long as the JVM and outlasts a stop. Marking first means the message
		// of an earlier start in the same JVM is not taken for this one.
		int from = mark();
		ServerStarter.getInstance().startup();
		// With load method "prop" no plug-ins are loaded, so the install message would never come.
		if (!"prop".equals(System.getProperty("server.plugin.loadmethod")))
			waitForLog("RelationshipManager: installed custom attributes.", from);
	}

	public static void stop() {
		ServerStarter.getInstance().stop();
	}

	public static void set(String key, String value) {
		System.setProperty(key, value);
	}

	/** The position in the console log from which waitForLog looks. */
	public static int mark() {
		synchronized (console) {
			return console.size();
		}
	}

	/** Waits up to 20 s for the text in the console log after the mark and returns the log. */
	public static String waitForLog(String text, int from) throws InterruptedException {
		// 100 tries 200 ms apart, about 20 s.
		for (int i = 0; i < 100; i++) {
			String log = log(from);
			if (log.indexOf(text) != -1)
				return log;
			Thread.sleep(200);
		}
		// fail throws, so the return below is never reached.
		fail("console log lacks \"" + text + "\": " + logTail());
		return null;
	}

	/** The end of the console log, for failure messages. */
	public static String logTail() {
		// About the last 3000 characters, or the whole log while it is shorter.
		return log(Math.max(0, mark() - 3000));
	}

	private static String log(int from) {
		synchronized (console) {
			// from must not be past the end; a mark taken earlier never is, because the buffer
			// only grows.
			return console.toString().substring(from);
		}
	}

	/** Posts the XML to the ApiHandler and returns the reply. */
	public static String post(String xml) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + REMOTE + "/sda/servlet/ApiHandler").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml");
		OutputStream out = c.getOutputStream();
		out.write(xml.getBytes("UTF-8"));
		out.close();
		// For status 400 and up getInputStream throws, so the error stream is read instead, and
		// refused requests still return their XML.
		return read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
	}

	/** The texts of the elements with the tag in the XML, in order. */
	public static List texts(String xml, String tag) {
		List result = new ArrayList();
		int at = 0;
		// "<tag" also matches longer tag names; the check below skips those, as it does start tags
		// with attributes. Closing tags never match because of the '/'. Example:
		// texts("<a><id>1</id><id/></a>", "id") gives ["1", ""].
		while ((at = xml.indexOf("<" + tag, at)) != -1) {
			int end = xml.indexOf('>', at);
			// An element closed in its start tag counts as empty text.
			if (xml.charAt(end - 1) == '/') {
				result.add("");
			} else if (xml.charAt(at + tag.length() + 1) == '>') {
				result.add(xml.substring(end + 1, xml.indexOf("</" + tag + ">", end)));
			}
			at = end;
		}
		return result;
	}

	/** The text of the first element with the tag, or null. */
	public static String text(String xml, String tag) {
		List t = texts(xml, tag);
		return t.isEmpty() ? null : (String) t.get(0);
	}

	/** Runs the SQL with the parameters and returns the rows of a query, each a list of strings. */
	public static List sql(String statement, Object[] params) throws Exception {
		// A connection of its own per call, always closed in finally.
		DB db = new DB();
		try {
			PreparedStatement ps = db.getConnection().prepareStatement(statement);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			List rows = new ArrayList();
			// execute is true only for a result set, so updates and deletes return an empty list.
			// SQL NULL stays null in the row, and OperationStrategyTest relies on that.
			if (ps.execute()) {
				ResultSet rs = ps.getResultSet();
				while (rs.next()) {
					List row = new ArrayList();
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
						row.add(rs.getString(c));
					rows.add(row);
				}
			}
			return rows;
		} finally {
			db.close();
		}
	}

	/** Deletes the test devices and the offerings, services and device type named "Rmt...". */
	public static void removeTestData() throws Exception {
		RelationshipManager rm = new RelationshipManager();
		// All 48 test devices, device(0) to device(47), removed one at a time through the facade,
		// and only those that are provisioned.
		for (int n = 0; n < 48; n++) {
			DeviceIdentifier did = new DeviceIdentifier(device(n));
			if (rm.isProvisioned(did))
				rm.deleteDevicesByRange(did, 1);
		}
		// Offering and service ids are stored in lower case (StartupTest removes "RmtKeep" as
		// 'rmtkeep'), while the services_0 table holds the names as given. Hence the two cases of
		// the patterns; PostgreSQL LIKE is case-sensitive.
		sql("DELETE FROM relmgr_rm_offering WHERE id LIKE 'rmt%'", new Object[0]);
		sql("DELETE FROM relmgr_rm_services_0 WHERE id LIKE 'Rmt%'", new Object[0]);
		sql("DELETE FROM relmgr_rm_service WHERE id LIKE 'rmt%'", new Object[0]);
		sql("DELETE FROM DeviceType WHERE name = 'RmtType'", new Object[0]);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			b.write(buf, 0, n);
		in.close();
		// Always decoded as UTF-8, whatever charset the reply names.
		return b.toString("UTF-8");
	}

	/**
	 * A browser of the console: keeps the session cookie, returns the page of each request
	 * (status in <code>status</code>) and logs on as the administrator.
	 */
	public static class Console {
		public int status;
		public String contentType;
		private String cookie;

		/**
		 * Logs on as the administrator. If another session already holds that user, it takes the
		 * logon over. The assertion passes only if the page offers logoff, with the page as the
		 * failure message.
		 */
		public Console() throws IOException {
			String page = post("logon.do", new String[] {"username", "admin", "password", "changeme"});
			if (page.indexOf("Another user is logged on") != -1)
				page = post("logonOverride.do", new String[] {"username", "admin", "password", "changeme"});
			assertTrue(page, page.indexOf("logoff.do") != -1);
		}

		public String get(String path) throws IOException {
			return request(path, null, null);
		}

		/** Posts the form fields (name, value, name, value, ...). */
		public String post(String path, String[] fields) throws IOException {
			StringBuffer body = new StringBuffer();
			// fields holds name, value pairs, so its length must be even. Only the values are
			// URL-encoded.
			for (int i = 0; i < fields.length; i += 2)
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			return request(path, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
		}

		/** Posts a multipart form with the text fields and one file field. */
		public String upload(String path, String[] fields, String fileField, byte[] file) throws IOException {
			// The boundary comes from the clock. Field values and file bytes are written
			// unencoded, so none of them may contain it.
			String boundary = "----rmtest" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i < fields.length; i += 2)
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
						+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
					+ "\"; filename=\"upload.txt\"\r\nContent-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
			body.write(file);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			return request(path, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		}

		private String request(String path, String type, byte[] body) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + CONSOLE + "/webadmin/" + path).openConnection();
			// Each request gets a connection of its own, so none is kept for reuse.
			c.setRequestProperty("Connection", "close");
			// Redirects are followed below by hand, so the cookie a redirect sets is stored and
			// sent with the follow-up request.
			c.setInstanceFollowRedirects(false);
			if (cookie != null)
				c.setRequestProperty("Cookie", cookie);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", type);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			status = c.getResponseCode();
			contentType = c.getContentType();
			String setCookie = c.getHeaderField("Set-Cookie");
			if (setCookie != null)
				cookie = setCookie.substring(0, setCookie.indexOf(';'));
			String page = read(status < 400 ? c.getInputStream() : c.getErrorStream());
			String location = c.getHeaderField("Location");
			// The redirect target is fetched through get. The body of the redirect is dropped, and
			// status and contentType end as those of the final page.
			if (status / 100 == 3 && location != null)
				return get(location.substring(location.indexOf("/webadmin/") + "/webadmin/".length()));
			return page;
		}
	}

	/**
	 * Starts the device stand-in of stubs/device connecting over MT to "/" of this host, with the
	 * options.
	 */
	public static DeviceStandIn standIn(String id, String[] options) throws IOException {
		// The arguments are the id, host:port of the device connections, "/", then the options.
		List args = new ArrayList(Arrays.asList(new String[] {id, "127.0.0.1:" + DEVICES, "/"}));
		args.addAll(Arrays.asList(options));
		return new DeviceStandIn((String[])args.toArray(new String[args.size()]));
	}
}
