package net.syralia.edp.server;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.protocol.common.TransportFactory;

/**
 * The servlet that carries device traffic over HTTP (MDH transport), served by Tomcat's MDH
 * connector or by the mini web server. A device POSTs its frames and gets the frames waiting
 * for it (see MDHTransportFactory).
 */
public class MDHServlet extends HttpServlet {

	private static MDHServlet instance = null;

	/**
	 * Synchronized so two first callers cannot make two instances.
	 */
	public static synchronized MDHServlet getInstance() {
		if (instance == null) {
			instance = new MDHServlet();
		}
		return instance;
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Looked up on each POST, so the reply is 503 until a MDHTransportFactory is registered
		// under "MDH".
		TransportFactory tf = DeviceProtocolFactory.getTransportFactory("MDH");
		if (!(tf instanceof MDHTransportFactory)) {
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "The MDH transport is not installed.");
			return;
		}
		((MDHTransportFactory) tf).service(request, response);
	}
}
