/*
 * On each incoming request, makes sure the session holds a "user" attribute. When none is present
 * but the container has authenticated a principal, the user is registered with SessionManager
 * under its remote host name and session ID, and a new User carrying the principal name is stored.
 * Debug logging of request start and end happens only when the request.listener.debug system
 * property is "true", ignoring case.
 */
package net.syralia.dp.webadmin;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.log.Log;

/**
 * Simple request listener implementation in case it is needed.
 */
public final class RequestListener implements ServletRequestListener {

    /**
     * Read once at class load, so changing the property later has no effect.
     */
    private static final boolean debug =
        "true".equalsIgnoreCase(System.getProperty("request.listener.debug"));

    /**
     * Notification
     *
     * @param rse servlet request event
     */
    public void requestDestroyed(ServletRequestEvent rse) {
        log("++ request destroyed ++");
    }

    /**
     * Notification
     *
     * @param rse servlet request event
     */
    public void requestInitialized(ServletRequestEvent rse) {
        String user = null;

        HttpServletRequest request = (HttpServletRequest) rse.getServletRequest();
        // getSession() creates a session if none exists, so even anonymous requests get one.
        HttpSession session = request.getSession();
        User webUser = (User) session.getAttribute("user");
        
        // Registration runs once per session, because afterwards the attribute is present.
        if (webUser == null) {
        
            Principal principal = request.getUserPrincipal();
            if (principal != null) {
        
                // logged in
                user = principal.getName();
        
                // get machine name
		String remoteHost = "unknown";
		// If the lookup throws, remoteHost stays "unknown".
		try {
                    InetAddress addr = InetAddress.getByName(request.getRemoteAddr());
                    remoteHost = addr.getHostName();
		} catch (UnknownHostException e) {}
        
                // set logged in user
                SessionManager.getInstance().addUser(user, remoteHost, session.getId());
        
                // Construct the user
                User createdUser = new User();
                createdUser.setUsername(user);
                session.setAttribute("user", createdUser);
            }
        }
        else {
            user = webUser.getUsername();
        }

        // user is null when there is neither a session user nor a principal.
        log("++ request initialized, user=" + user + " ++");

    }

    private void log(String s) {
        if(debug) {
           Log.log(this, "RequestListener: " + s);
        }
    }


}
