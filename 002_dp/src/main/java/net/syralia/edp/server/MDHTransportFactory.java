package net.syralia.edp.server;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.protocol.common.ProtocolPlugin;
import net.syralia.protocol.common.TransportFactory;
import net.syralia.util.PropertiesManager;

/**
 * The MDH transport: device connections carried by HTTP POSTs to the MDHServlet, enabled with
 * devproto.mdh.enabled=true. The body of a request holds the device's frames, that of the reply
 * the frames waiting for the device (the reply waits up to POLL_WAIT ms for some). A request
 * without the header X-EDP-Session must start with the identification and opens a session; the
 * reply names the session in that header, and the device sends it with each later request.
 */
public class MDHTransportFactory implements TransportFactory {

	static final String SESSION_HEADER = "X-EDP-Session";
	static final long POLL_WAIT = 1000;

	private static final SecureRandom random = new SecureRandom();

	private EmbraceDeviceProtocolPlugin plugin;
	private Map sessions = new HashMap();

	/** Returns this factory when MDH is enabled, else null. */
	public Object getListeningControl() {
		// Read on each call, so the setting counts at the next start().
		return PropertiesManager.getInstance().getBooleanProperty("devproto.mdh.enabled", false) ? this : null;
	}

	public synchronized void start(ProtocolPlugin protocolPlugin) {
		// When MDH is disabled, plugin stays null and service() answers 503.
		if (getListeningControl() != null) {
			plugin = (EmbraceDeviceProtocolPlugin)protocolPlugin;
		}
	}

	public synchronized void stop() {
		plugin = null;
	}

	/** Serves a POST of a device. */
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		List frames = new ArrayList();
		// The whole body is read before taking the factory lock. A body that ends inside a frame
		// throws EOFException.
		DataInputStream in = new DataInputStream(request.getInputStream());
		Frame frame;
		while ((frame = Frame.read(in)) != null) {
			frames.add(frame);
		}
		String id = request.getHeader(SESSION_HEADER);
		MDHTransport transport;
		synchronized (this) {
			if (plugin == null) {
				response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Not accepting device connections.");
				return;
			}
			if (id == null) {
				if (frames.isEmpty() || !((Frame)frames.get(0)).isControl(Frame.HELLO)) {
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Identification expected.");
					return;
				}
				// Stale sessions are only purged when a new one opens.
				for (Iterator it = sessions.values().iterator(); it.hasNext();) {
					if (((MDHTransport)it.next()).isStale()) {
						it.remove();
					}
				}
				String connection = request.getHeader("Connection");
				// The session id is 64 random bits in hex, at most 16 digits. The session is
				// persistent on HTTP/1.1 unless the request says Connection: close.
				transport = new MDHTransport(new BigInteger(64, random).toString(16), request.getRemoteAddr(), request.getHeader("Via"),
						"HTTP/1.1".equals(request.getProtocol()) && !"close".equalsIgnoreCase(connection));
				sessions.put(transport.getSession(), transport);
				// The connection starts before this request's frames, including the HELLO, are
				// handed over by exchange() below.
				plugin.connect(transport, null, null);
			} else {
				transport = (MDHTransport)sessions.get(id);
				if (transport == null) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown session " + id + ".");
					return;
				}
			}
		}
		List reply;
		try {
			// Outside the factory lock, because this waits up to POLL_WAIT ms and other sessions
			// must not wait for it.
			reply = transport.exchange(frames, POLL_WAIT);
		} catch (InterruptedException e) {
			throw new IOException(e.toString());
		}
		// A closed session is dropped after this reply, which still carries the last frames; later
		// requests get 404.
		if (transport.isClosed()) {
			synchronized (this) {
				sessions.remove(transport.getSession());
			}
		}
		// Set on every reply; the first one tells the device its session.
		response.setHeader(SESSION_HEADER, transport.getSession());
		response.setContentType("application/octet-stream");
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(response.getOutputStream()));
		for (int i = 0; i < reply.size(); i++) {
			((Frame)reply.get(i)).write(out);
		}
		out.flush();
	}

	public String toString() {
		return "MDH transport";
	}
}
