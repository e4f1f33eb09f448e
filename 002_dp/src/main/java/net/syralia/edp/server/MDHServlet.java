package net.syralia.edp.server;

import javax.servlet.http.HttpServlet;

/**
 * The servlet that carries device traffic over HTTP (MDH transport), served by Tomcat's MDH
 * connector or by the mini web server.
 */
public class MDHServlet extends HttpServlet {

	private static MDHServlet instance = null;

	public static synchronized MDHServlet getInstance() {
		if (instance == null) {
			instance = new MDHServlet();
		}
		return instance;
	}
}
