/*
 * Handles signing out. An empty or missing "action" means sign out: a request with no logged-on
 * user goes to the logon forward, otherwise the user is logged out through AuthenticationManager
 * and the session is invalidated. Any other action only sets a message saying the session timed
 * out or was ended by another user. A LogonForm is then made sure of in the mapping's scope, given
 * the message and forwarded to "success".
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class LogoffAction extends Action {

    /*************************************************
                          Methods
    *************************************************/
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws IOException, ServletException {

        // act as a controller to handle the session timeout event
        getLocale(request);
        // The locale and resources are fetched but their results are not used.
        getResources();

        // get session for affected user
        HttpSession session = request.getSession();

        // Create an ActionErrors object, to collect any form validation
        //  errors discovered
        ActionErrors errors = new ActionErrors();

        // set default message for logon.jsp
        String message = null;

        String action    = request.getParameter("action");
        if ((action == null) || (action.length() == 0))
            action = "signout";
        if ("signout".equalsIgnoreCase(action)) {

            boolean isLoggedOnUser = SessionManager.getInstance().isLoggedOnUser(request);

            // check for logged on user first
            if (!isLoggedOnUser)
                return (servlet.findForward("logon"));
            else {
                // If the reverse lookup fails, "unknown" is what goes to the logout call.
                String hostname = "unknown";
                try {
                    hostname = java.net.InetAddress.getByName(request.getRemoteAddr()).getHostName();
                } catch (UnknownHostException uhe) {
                }

                // Any exception here, a missing "user" attribute among them, is only logged; the
                // message stays null and the session is not invalidated.
                try {
                    // end the session
                    AuthenticationManager mgr = AuthenticationManager.getInstance();
                    User user = (User)session.getAttribute("user");
                    AdminIdentity identity = new AdminIdentity(user.getUsername(), user.getPassword());
                    mgr.logout(identity, hostname, session.getId());
                    Log.log(this, "LogoffAction: User '" + user.getUsername() +
                                    "' logged off from session " + session.getId(),
                               2, 4096);
                    // The attribute is removed before invalidate, since an invalidated session
                    // throws IllegalStateException on further use.
                    session.removeAttribute("user");
                    session.invalidate();
                    message = "Your session has ended.";
                } catch (Exception ex) {
                    Log.log(this, "LogoffAction: " + ex.getMessage(), 4, 6144);
                }
            }
        } else {
            message = "Your session has timed out or was ended by another user.";
        }

        if (form == null) {
            // Create a new LogonForm and stock it with a user and error message
            form = new LogonForm();

            // After invalidate, request.getSession() creates a new session, so a session-scoped
            // form goes into that new session.
            if ("request".equals(mapping.getScope()))
                request.setAttribute(mapping.getAttribute(), form);
            else
                request.getSession().setAttribute(mapping.getAttribute(), form);
        }
        // Set error message to the LogonForm bean
        ((LogonForm)form).setSignoutMessage(message);

        // Forward control to the specified success URI
        return (mapping.findForward("success"));
    }

}
