package net.syralia.util.net.httpd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.Servlet;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

/**
 * A small HTTP/1.1 server (one request per connection). Requests go to the servlet set with
 * setServlet; while none is set, each request is redirected to the same host on the redirect
 * port. Settings: httpd.port (80), httpd.bindIPaddr (all addresses), httpd.max.threads (10
 * connection handlers), httpd.redirectport (8080), httpd.read.timeout (60 s).
 * <p>
 * Run it on a thread of its own; stop() ends it, and getInstance() then returns a new server
 * that reads the settings again.
 */
public class HttpServer implements Runnable {

	private static final int KW_SERVER = 1;
	private static final int KW_CONNECTION = 1024;

	/**
	 * Cleared by stop(), so the next getInstance() builds a server that reads its settings again.
	 */
	private static HttpServer instance = null;

	private final int port;
	private final String bindAddress;
	private final int readTimeout;
	private volatile int redirectPort;
	/**
	 * Read once per request in handle(), so a servlet set mid-request affects only later requests.
	 */
	private volatile Servlet servlet;
	private final ThreadPoolExecutor handlers;
	private ServerSocket serverSocket;
	private boolean stopped = false;

	private HttpServer() {
		PropertiesManager pm = PropertiesManager.getInstance();
		port = pm.getNumericProperty("httpd.port", 80);
		bindAddress = pm.getProperty("httpd.bindIPaddr");
		readTimeout = pm.getNumericProperty("httpd.read.timeout", 60);
		redirectPort = pm.getNumericProperty("httpd.redirectport", 8080);
		int max = Math.max(1, pm.getNumericProperty("httpd.max.threads", 10));
		// Core equals maximum and the queue is unbounded: at most max connections are served at
		// once and the rest wait in the queue. Core threads ignore the 60 s idle limit.
		handlers = new ThreadPoolExecutor(max, max, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
	}

	public static synchronized HttpServer getInstance() {
		if (instance == null)
			instance = new HttpServer();
		return instance;
	}

	/**
	 * Sets the servlet that serves the requests.
	 */
	public void setServlet(Servlet servlet) {
		this.servlet = servlet;
	}

	/**
	 * Sets the number of connections handled at the same time.
	 */
	public void setMaxConnHandlers(int max) {
		if (max < 1)
			return;
		// ThreadPoolExecutor rejects a maximum below the core size. Growing therefore raises the
		// maximum first, and shrinking lowers the core first, so core never exceeds max at any
		// step.
		if (max > handlers.getMaximumPoolSize()) {
			handlers.setMaximumPoolSize(max);
			handlers.setCorePoolSize(max);
		} else {
			handlers.setCorePoolSize(max);
			handlers.setMaximumPoolSize(max);
		}
	}

	/**
	 * Sets the port requests are redirected to while no servlet is set.
	 */
	public void setRedirectPort(int redirectPort) {
		this.redirectPort = redirectPort;
	}

	/**
	 * Listens for connections until stop() is called.
	 */
	public void run() {
		ServerSocket ss = null;
		try {
			// Binding under the same lock as stop() means a stop() before binding makes run()
			// return, and a stop() after binding closes this socket.
			synchronized (this) {
				if (stopped)
					return;
				ss = new ServerSocket();
				ss.setReuseAddress(true);
				if (bindAddress == null || bindAddress.trim().length() == 0)
					ss.bind(new InetSocketAddress(port));
				else
					ss.bind(new InetSocketAddress(bindAddress.trim(), port));
				// Published for stop(); the local ss is used outside the lock.
				serverSocket = ss;
			}
			Log.log(this, "Mini web server listening on " + ss.getLocalSocketAddress() + ".", 2, KW_SERVER);
			while (true) {
				// Once stop() closes the socket, accept() throws and the loop ends; isStopped()
				// keeps that expected exception out of the log.
				final Socket s = ss.accept();
				handlers.execute(new Runnable() {
					public void run() {
						handle(s);
					}
				});
			}
		} catch (IOException e) {
			if (!isStopped())
				Log.log(this, "Mini web server on port " + port + " failed: " + e, 8, KW_SERVER);
		} finally {
			close(ss);
			// shutdown() lets connections already queued or running finish, but takes no new ones.
			handlers.shutdown();
		}
	}

	/**
	 * Stops listening. Requests being served are finished.
	 */
	public void stop() {
		synchronized (this) {
			stopped = true;
			close(serverSocket);
		}
		synchronized (HttpServer.class) {
			// A newer server created after this one was stopped is left in place.
			if (instance == this)
				instance = null;
		}
		Log.log(this, "Mini web server on port " + port + " stopped.", 2, KW_SERVER);
	}

	private synchronized boolean isStopped() {
		return stopped;
	}

	public String toString() {
		return "Mini web server";
	}

	private void handle(Socket s) {
		try {
			// The setting is in seconds. A client that stalls longer makes a read throw, and the
			// connection closes without a response.
			s.setSoTimeout(readTimeout * 1000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			Exchange ex = new Exchange(s);
			// A connection closed before its request line gets no response at all.
			if (!ex.readRequest(in))
				return;
			// Read once so the null check and the call use the same servlet.
			Servlet target = servlet;
			if (target == null) {
				ex.redirect();
			} else {
				try {
					target.service(ex.request, ex.response);
				} catch (Exception e) {
					Log.log(this, "Request " + ex.uri + " failed: " + e, 4, KW_CONNECTION);
					// Partial output and headers from the failed servlet are dropped; the client
					// gets a 500 with an empty body.
					ex.reset();
					ex.status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
				}
			}
			// Written only after service() returns, so the whole response is buffered and
			// Content-Length can be exact.
			ex.writeResponse(new BufferedOutputStream(s.getOutputStream()));
		} catch (IOException e) {
			Log.log(this, "Connection from " + s.getRemoteSocketAddress() + " failed: " + e, 1, KW_CONNECTION);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static void close(ServerSocket ss) {
		if (ss != null) {
			try {
				ss.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/**
	 * One request and its response, seen by the servlet through proxies of
	 * HttpServletRequest and HttpServletResponse. Unsupported methods throw
	 * UnsupportedOperationException.
	 */
	private class Exchange {
		private final Socket socket;
		private String method;
		private String uri;
		private String query;
		private String protocol;
		/** lower-case name -> List of values */
		private Map headers = new LinkedHashMap();
		private byte[] body = new byte[0];
		private String requestEncoding;
		/**
		 * Built on first use by parameters(); null until then.
		 */
		private Map parameters;
		private Map attributes = new HashMap();

		/**
		 * Kept by reset(); callers set it again afterwards.
		 */
		private int status = HttpServletResponse.SC_OK;
		/** original-case name -> List of values */
		private Map responseHeaders = new LinkedHashMap();
		private String contentType;
		private String responseEncoding;
		private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		private PrintWriter writer;

		final HttpServletRequest request;
		final HttpServletResponse response;

		Exchange(Socket socket) {
			this.socket = socket;
			request = (HttpServletRequest) Proxy.newProxyInstance(HttpServer.class.getClassLoader(),
					new Class[] { HttpServletRequest.class }, new RequestHandler());
			response = (HttpServletResponse) Proxy.newProxyInstance(HttpServer.class.getClassLoader(),
					new Class[] { HttpServletResponse.class }, new ResponseHandler());
		}

		/**
		 * Reads the request line, the headers and the body. Returns false if the connection
		 * was closed before a request line.
		 */
		boolean readRequest(InputStream in) throws IOException {
			String line = readLine(in);
			// A blank first line counts as no request, like end of stream.
			if (line == null || line.length() == 0)
				return false;
			StringTokenizer st = new StringTokenizer(line, " ");
			// Exactly method, target and protocol separated by spaces; anything else is rejected.
			if (st.countTokens() != 3)
				throw new IOException("Bad request line: " + line);
			method = st.nextToken();
			String target = st.nextToken();
			protocol = st.nextToken();
			// Only the first '?' splits; the query keeps any later ones and is not decoded here.
			int q = target.indexOf('?');
			uri = q < 0 ? target : target.substring(0, q);
			query = q < 0 ? null : target.substring(q + 1);

			while ((line = readLine(in)) != null && line.length() > 0) {
				int c = line.indexOf(':');
				// Lines with no name before ':' are skipped rather than rejected.
				if (c <= 0)
					continue;
				// Names are lower-cased so lookups ignore case; repeated headers keep every value
				// in arrival order.
				String name = line.substring(0, c).trim().toLowerCase();
				List values = (List) headers.get(name);
				if (values == null) {
					values = new ArrayList();
					headers.put(name, values);
				}
				values.add(line.substring(c + 1).trim());
			}

			// Chunked framing wins over Content-Length when both are sent. With neither, the body
			// stays empty.
			if ("chunked".equalsIgnoreCase(header("transfer-encoding"))) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				int size;
				// Each chunk is a hex size line, then the data, then a line end that readLine
				// consumes. For example "1a;x=y" means 26 bytes. A size of 0 ends the body.
				while ((size = Integer.parseInt(trimChunkSize(readLine(in)), 16)) > 0) {
					b.write(readFully(in, size));
					readLine(in);
				}
				// Trailer headers up to the blank line are read and dropped.
				while ((line = readLine(in)) != null && line.length() > 0)
					; // trailers
				body = b.toByteArray();
			} else if (header("content-length") != null) {
				int length;
				try {
					// A negative length passes here and is rejected by readFully.
					length = Integer.parseInt(header("content-length").trim());
				} catch (NumberFormatException e) {
					throw new IOException("Bad Content-Length: " + header("content-length"));
				}
				body = readFully(in, length);
			}
			return true;
		}

		/**
		 * Answers with a redirection to the same host on the redirect port.
		 */
		void redirect() {
			// The host is kept without its port, and an IPv6 literal keeps its brackets:
			// "example.org:80" gives "example.org", "[::1]:80" gives "[::1]".
			String host = header("host");
			if (host == null)
				host = socket.getLocalAddress().getHostAddress();
			else if (host.startsWith("["))
				host = host.substring(0, host.indexOf(']') + 1);
			else if (host.indexOf(':') >= 0)
				host = host.substring(0, host.indexOf(':'));
			status = HttpServletResponse.SC_MOVED_TEMPORARILY;
			setHeader("Location", "http://" + host + ":" + redirectPort + uri + (query == null ? "" : "?" + query));
		}

		/**
		 * Status and response encoding are kept; only body, writer, headers and content type are
		 * cleared.
		 */
		void reset() {
			buffer.reset();
			writer = null;
			responseHeaders.clear();
			contentType = null;
		}

		void writeResponse(OutputStream out) throws IOException {
			// Characters still held by the writer must reach the buffer before its size becomes
			// Content-Length.
			if (writer != null)
				writer.flush();
			StringBuffer head = new StringBuffer();
			head.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
			if (contentType != null)
				head.append("Content-Type: ").append(contentType).append("\r\n");
			for (Iterator i = responseHeaders.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				for (Iterator v = ((List) e.getValue()).iterator(); v.hasNext();)
					head.append(e.getKey()).append(": ").append(v.next()).append("\r\n");
			}
			// Always the buffered size, even for HEAD, where the body itself is not sent.
			head.append("Content-Length: ").append(buffer.size()).append("\r\n");
			// One request per connection, so every response says close.
			head.append("Connection: close\r\n\r\n");
			// Header names and values go out as ISO-8859-1, one byte per char.
			out.write(head.toString().getBytes("ISO-8859-1"));
			if (!"HEAD".equals(method))
				buffer.writeTo(out);
			out.flush();
		}

		private String header(String name) {
			List values = (List) headers.get(name.toLowerCase());
			// Only the first of repeated values.
			return values == null ? null : (String) values.get(0);
		}

		private void setHeader(String name, String value) {
			List values = new ArrayList();
			values.add(value);
			// Replaces all earlier values of this exact name. Names here keep their case, so "X-A"
			// and "x-a" are separate headers.
			responseHeaders.put(name, values);
		}

		private void addHeader(String name, String value) {
			List values = (List) responseHeaders.get(name);
			if (values == null) {
				setHeader(name, value);
			} else {
				values.add(value);
			}
		}

		/** name -> String[] from the query and an url-encoded form body */
		private Map parameters() throws UnsupportedEncodingException {
			// Built once per request, so setCharacterEncoding after the first parameter lookup no
			// longer changes the decoding.
			if (parameters == null) {
				parameters = new LinkedHashMap();
				String enc = requestEncoding == null ? "ISO-8859-1" : requestEncoding;
				// Query parameters come before body parameters, so getParameter returns the query
				// value when both hold a name.
				addParameters(query, enc);
				String type = header("content-type");
				if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
					addParameters(new String(body, "ISO-8859-1"), enc);
			}
			return parameters;
		}

		private void addParameters(String text, String enc) throws UnsupportedEncodingException {
			if (text == null)
				return;
			// Empty pairs between '&'s are skipped. "a=1&a=2&b" gives a = {"1", "2"} and b = {""}.
			StringTokenizer st = new StringTokenizer(text, "&");
			while (st.hasMoreTokens()) {
				String pair = st.nextToken();
				int e = pair.indexOf('=');
				String name = URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), enc);
				String value = e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), enc);
				String[] old = (String[]) parameters.get(name);
				// The array grows by one per repeat, so values stay in order.
				String[] values = new String[old == null ? 1 : old.length + 1];
				if (old != null)
					System.arraycopy(old, 0, values, 0, old.length);
				values[values.length - 1] = value;
				parameters.put(name, values);
			}
		}

		private class RequestHandler implements InvocationHandler {
			public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
				String n = m.getName();
				if (n.equals("getMethod"))
					return method;
				// Context and servlet path are empty, so the whole URI is also the path info.
				if (n.equals("getRequestURI") || n.equals("getPathInfo"))
					return uri;
				if (n.equals("getRequestURL"))
					return new StringBuffer("http://" + (header("host") == null
							? socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort()
							: header("host")) + uri);
				if (n.equals("getQueryString"))
					return query;
				if (n.equals("getProtocol"))
					return protocol;
				if (n.equals("getScheme"))
					return "http";
				if (n.equals("isSecure"))
					return Boolean.FALSE;
				if (n.equals("getContextPath") || n.equals("getServletPath"))
					return "";
				if (n.equals("getServerName") || n.equals("getLocalAddr") || n.equals("getLocalName"))
					return socket.getLocalAddress().getHostAddress();
				if (n.equals("getServerPort") || n.equals("getLocalPort"))
					return new Integer(socket.getLocalPort());
				if (n.equals("getRemoteAddr") || n.equals("getRemoteHost"))
					return socket.getInetAddress().getHostAddress();
				if (n.equals("getRemotePort"))
					return new Integer(socket.getPort());
				if (n.equals("getHeader"))
					return header((String) a[0]);
				if (n.equals("getHeaders")) {
					List values = (List) headers.get(((String) a[0]).toLowerCase());
					// Never null; an absent header gives an empty enumeration.
					return Collections.enumeration(values == null ? new ArrayList() : values);
				}
				if (n.equals("getHeaderNames"))
					return Collections.enumeration(headers.keySet());
				if (n.equals("getIntHeader")) {
					String v = header((String) a[0]);
					// -1 when absent; a non-numeric value throws NumberFormatException to the
					// servlet.
					return new Integer(v == null ? -1 : Integer.parseInt(v.trim()));
				}
				if (n.equals("getContentLength"))
					return new Integer(body.length);
				if (n.equals("getContentType"))
					return header("content-type");
				if (n.equals("getCharacterEncoding"))
					return requestEncoding;
				if (n.equals("setCharacterEncoding")) {
					requestEncoding = (String) a[0];
					return null;
				}
				if (n.equals("getInputStream")) {
					// Each call starts a new stream at the beginning of the body.
					final ByteArrayInputStream bin = new ByteArrayInputStream(body);
					return new ServletInputStream() {
						public int read() {
							return bin.read();
						}
					};
				}
				if (n.equals("getReader"))
					return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body),
							requestEncoding == null ? "ISO-8859-1" : requestEncoding));
				if (n.equals("getParameter")) {
					String[] values = (String[]) parameters().get(a[0]);
					return values == null ? null : values[0];
				}
				if (n.equals("getParameterValues"))
					return parameters().get(a[0]);
				if (n.equals("getParameterNames"))
					return Collections.enumeration(parameters().keySet());
				if (n.equals("getParameterMap"))
					return parameters();
				if (n.equals("getAttribute"))
					return attributes.get(a[0]);
				if (n.equals("setAttribute")) {
					attributes.put(a[0], a[1]);
					return null;
				}
				if (n.equals("removeAttribute")) {
					attributes.remove(a[0]);
					return null;
				}
				if (n.equals("getAttributeNames"))
					return Collections.enumeration(attributes.keySet());
				// Only getSession(false) is answered; getSession() and getSession(true) throw
				// UnsupportedOperationException.
				if (n.equals("getSession") && a != null && Boolean.FALSE.equals(a[0]))
					return null;
				if (n.equals("getCookies"))
					return null;
				// toString, hashCode and equals are answered there; anything else throws.
				return objectMethod(proxy, m, a, "request " + uri);
			}
		}

		private class ResponseHandler implements InvocationHandler {
			public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
				String n = m.getName();
				if (n.equals("setStatus")) {
					status = ((Integer) a[0]).intValue();
					return null;
				}
				if (n.equals("sendError")) {
					// Output written before sendError is dropped; the message, if any, becomes a
					// text/plain ISO-8859-1 body.
					reset();
					status = ((Integer) a[0]).intValue();
					if (a.length > 1 && a[1] != null) {
						contentType = "text/plain";
						buffer.write(((String) a[1]).getBytes("ISO-8859-1"));
					}
					return null;
				}
				if (n.equals("sendRedirect")) {
					reset();
					status = HttpServletResponse.SC_MOVED_TEMPORARILY;
					// The target goes out exactly as given; a relative one is not made absolute.
					setHeader("Location", (String) a[0]);
					return null;
				}
				if (n.equals("setContentType")) {
					contentType = (String) a[0];
					// "text/html; charset=UTF-8" sets the encoding to "UTF-8". A writer already
					// created keeps its own encoding.
					int cs = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
					if (cs >= 0)
						responseEncoding = contentType.substring(cs + 8).trim();
					return null;
				}
				if (n.equals("getContentType"))
					return contentType;
				if (n.equals("setContentLength"))
					return null; // the length of the written body is sent
				if (n.equals("setCharacterEncoding")) {
					responseEncoding = (String) a[0];
					return null;
				}
				if (n.equals("getCharacterEncoding"))
					return responseEncoding == null ? "ISO-8859-1" : responseEncoding;
				if (n.equals("setHeader") || n.equals("setIntHeader")) {
					setHeader((String) a[0], String.valueOf(a[1]));
					return null;
				}
				if (n.equals("addHeader") || n.equals("addIntHeader")) {
					addHeader((String) a[0], String.valueOf(a[1]));
					return null;
				}
				if (n.equals("containsHeader"))
					return Boolean.valueOf(responseHeaders.containsKey(a[0]));
				if (n.equals("getOutputStream")) {
					// Writes to the same buffer as the writer; bytes written here land before any
					// writer chars not yet flushed.
					return new ServletOutputStream() {
						public void write(int b) {
							buffer.write(b);
						}
					};
				}
				if (n.equals("getWriter")) {
					// One writer per response; its encoding is fixed when it is first requested.
					if (writer == null)
						writer = new PrintWriter(new OutputStreamWriter(buffer,
								responseEncoding == null ? "ISO-8859-1" : responseEncoding));
					return writer;
				}
				if (n.equals("flushBuffer")) {
					if (writer != null)
						writer.flush();
					return null;
				}
				if (n.equals("isCommitted"))
					return Boolean.FALSE;
				if (n.equals("reset")) {
					reset();
					status = HttpServletResponse.SC_OK;
					return null;
				}
				if (n.equals("resetBuffer")) {
					// Headers and status stay.
					buffer.reset();
					writer = null;
					return null;
				}
				if (n.equals("encodeURL") || n.equals("encodeRedirectURL"))
					return a[0];
				return objectMethod(proxy, m, a, "response to " + uri);
			}
		}
	}

	private static Object objectMethod(Object proxy, Method m, Object[] a, String description) {
		String n = m.getName();
		if (n.equals("toString"))
			return description;
		// Identity-based, so each proxy equals only itself and works as a map key.
		if (n.equals("hashCode"))
			return new Integer(System.identityHashCode(proxy));
		if (n.equals("equals"))
			return Boolean.valueOf(proxy == a[0]);
		throw new UnsupportedOperationException("The mini web server does not support " + m.getName());
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		// Reads up to LF and drops every CR, also inside the line; bytes become chars one to one.
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				line.write(c);
		}
		// Null only at end of stream with nothing read; a last line without LF is still returned.
		if (c == -1 && line.size() == 0)
			return null;
		return line.toString("ISO-8859-1");
	}

	private static String trimChunkSize(String line) throws IOException {
		if (line == null)
			throw new IOException("Unexpected end of chunked body");
		int ext = line.indexOf(';');
		// Chunk extensions after ';' are ignored.
		return (ext < 0 ? line : line.substring(0, ext)).trim();
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		if (length < 0)
			throw new IOException("Bad request body length: " + length);
		// At most 8 KB is allocated up front, so a large declared length grows the buffer only as
		// data arrives. A length of 0 returns an empty array.
		ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[Math.min(length, 8192)];
		int off = 0;
		while (off < length) {
			int n = in.read(buf, 0, Math.min(buf.length, length - off));
			if (n < 0)
				throw new IOException("Unexpected end of request body");
			data.write(buf, 0, n);
			off += n;
		}
		return data.toByteArray();
	}

	private static String reason(int status) {
		switch (status) {
		case 200: return "OK";
		case 204: return "No Content";
		case 302: return "Found";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 405: return "Method Not Allowed";
		case 500: return "Internal Server Error";
		case 503: return "Service Unavailable";
		// Unlisted codes still get a phrase, e.g. "Status 307".
		default: return "Status " + status;
		}
	}
}
