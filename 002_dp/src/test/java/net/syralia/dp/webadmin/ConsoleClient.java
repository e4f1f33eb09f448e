package net.syralia.dp.webadmin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A browser as far as the console needs one: GET and POST (form or multipart) to the console's
 * URLs, keeping the session cookie; the status and body of the last reply.
 */
class ConsoleClient {

	private final String base;
	private String cookie;
	/**
	 * Status and body of the last reply only; each request overwrites them.
	 */
	int status;
	byte[] bytes;

	ConsoleClient(int port) {
		// The loopback address whose host name ConsoleTest uses as the browser's host.
		base = "http://127.0.0.1:" + port + "/webadmin/";
	}

	String get(String path) throws IOException {
		return send(open(path, "GET"), null);
	}

	/** Posts the name/value pairs as an HTML form does. */
	String post(String path, String... nameValues) throws IOException {
		StringBuilder body = new StringBuilder();
		// nameValues alternate name and value; both are URL-encoded as a form would send them.
		for (int i = 0; i < nameValues.length; i += 2)
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		HttpURLConnection c = open(path, "POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		return send(c, body.toString().getBytes("UTF-8"));
	}

	/** Posts the file (field fileData) and the field "action" as multipart/form-data. */
	String upload(String path, String action, byte[] file) throws IOException {
		// Made unique per call so it is unlikely to occur within the uploaded bytes.
		String boundary = "----console" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// ISO-8859-1 maps each header character to one byte.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\n" + action + "\r\n--"
				+ boundary + "\r\nContent-Disposition: form-data; name=\"fileData\"; filename=\"upload\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
		body.write(file);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("ISO-8859-1"));
		HttpURLConnection c = open(path, "POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		return send(c, body.toByteArray());
	}

	String sessionId() {
		// The session id is the part after '=' of "JSESSIONID=...".
		return cookie == null ? null : cookie.substring(cookie.indexOf('=') + 1);
	}

	private HttpURLConnection open(String path, String method) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		// Redirects are not followed, so status and body are the console's own reply.
		c.setInstanceFollowRedirects(false);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		return c;
	}

	private String send(HttpURLConnection c, byte[] body) throws IOException {
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		status = c.getResponseCode();
		String setCookie = c.getHeaderField("Set-Cookie");
		// Only the JSESSIONID cookie is kept, without its attributes after ';'.
		if (setCookie != null && setCookie.startsWith("JSESSIONID="))
			cookie = setCookie.substring(0, setCookie.indexOf(';'));
		// Error replies come on the error stream, which may be null.
		InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				read.write(buf, 0, n);
			in.close();
		}
		bytes = read.toByteArray();
		// ISO-8859-1 decodes every byte; bytes keeps the raw reply for binary downloads.
		return new String(bytes, "ISO-8859-1");
	}
}
