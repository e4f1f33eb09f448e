/*
 * Keeps SessionManager in step with the web container: context start and stop set its initialized
 * flag, and each HTTP session is added when created and removed when destroyed. Logging happens
 * only when debugging is on.
 */
package net.syralia.dp.webadmin;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.log.Log;

/**
 * Listener that registers webadmin sessions with the SessionManager and tracks the context state.
 */

public final class SessionListener implements ServletContextListener, HttpSessionListener {

	/**
	 * Read once at class load, so changing the session.listener.debug property later has no
	 * effect; an unset property or any value other than "true" (ignoring case) leaves it off.
	 */
	private static final boolean debug = "true".equalsIgnoreCase(System.getProperty("session.listener.debug"));

	public void contextDestroyed(ServletContextEvent event) {
		SessionManager.setContextInitialized(false);
		log("++ webadmin - context destroyed ++");
	}

	public void contextInitialized(ServletContextEvent event) {
		SessionManager.setContextInitialized(true);
		log("++ webadmin - context initialized ++");
	}

	public void sessionCreated(HttpSessionEvent event) {
		SessionManager.getInstance().addSession(event.getSession());
		log("++ sessionCreated('" + event.getSession().getId() + "') ++");
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		SessionManager.getInstance().removeSession(event.getSession());
		log("++ sessionDestroyed('" + event.getSession().getId() + "') ++");
	}

	private void log(String string) {
		if (debug)
			Log.log(this, "SessionListener: " + string);
	}
}
