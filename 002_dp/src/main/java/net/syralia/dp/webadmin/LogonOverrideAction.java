/*
 * Finishes a login held back by a multiple-login conflict. LogonAction stores the credentials as
 * "overrideUser" in the session. This action first checks that the first user in the form's list
 * still matches a logged-on user by name, server host, browser host and login time, then logs in
 * with multiple logins allowed. On success it stores "user", drops "overrideUser" and forwards to
 * "success". Otherwise it goes back to the input page with a message or errors.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class LogonOverrideAction extends Action {

    /*************************************************
                          Methods
    *************************************************/
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
                                 throws IOException, ServletException {

        // Act as a controller to handle requests from the
        // Multiple Logon message page

        getLocale(request);
        // The locale and resources are fetched but their results are not used.
        getResources();

        HttpSession session = request.getSession();

        // Create an ActionErrors object to collect any errors
        LogonForm logonForm = (LogonForm)form;
        ActionErrors errors = new ActionErrors();

        // Always set as a request attribute; it stays empty unless the session or the conflicting
        // user changed.
        String message = "";

        boolean success = false;
        User user;

        // retrieve the values of username and password
        User overrideUser = (User)session.getAttribute("overrideUser");
        // With no pending override, nothing is retried.
        if (overrideUser == null) {
            // Forward control to the login page
            return (servlet.findForward("logon"));
        }

        String username = overrideUser.getUsername();
        String password = overrideUser.getPassword();
        // Falls back to "unknown" if the reverse lookup fails.
        String hostname = "unknown";

        try {
            hostname = java.net.InetAddress.getByName(request.getRemoteAddr()).getHostName();
        } catch (UnknownHostException uhe) {
        }

        // try to perform login
        try {
            AuthenticationManager mgr = AuthenticationManager.getInstance();
            boolean okToOverride = false;
            ArrayList loggedOnList;
            // With no form, no login is tried, success stays false and the request goes back to
            // the input page.
            if (logonForm != null) {
                // make sure that conflicting user has not changed
                loggedOnList = SessionManager.getInstance().getLoggedOnUsers();
                // An empty logged-on list means the conflicting session is gone, so the override
                // goes ahead without a match.
                if (!loggedOnList.isEmpty()) {
                    User selectedUser = null;
                    List userList = logonForm.getUserList();
                    // Only the first entry of the shown list is taken as the user being
                    // overridden.
                    if (userList != null)
                        selectedUser = (User)userList.get(0);
                    for (int x = 0; x < loggedOnList.size(); x++) {
                        User currentUser = (User)loggedOnList.get(x);
                        // All four fields must be equal; a user who logged in again has a
                        // different login time and does not match.
                        if ((selectedUser != null) &&
                             currentUser.getUsername().equals(selectedUser.getUsername()) &&
                             currentUser.getServerHostname().equals(selectedUser.getServerHostname()) &&
                             currentUser.getBrowserHostname().equals(selectedUser.getBrowserHostname()) &&
                             currentUser.getLoginTime().equals(selectedUser.getLoginTime())) {
                            okToOverride = true;
                            break;
                        }
                    }
                } else
                    okToOverride = true;

                if (okToOverride) {
                    AdminIdentity identity = new AdminIdentity(username, password);
                    // Passing true lets the login succeed despite the other session.
                    if (mgr.login(identity, hostname, session.getId(), true)) {
                        // user logged on
                        user = new User();
                        user.setUsername(username);
                        // Caught here so an invalidated session yields a message instead of
                        // reaching the outer catch, which reports a database error.
                        try {
                            session.setAttribute("user", user);
                            success = true;
                            Log.log(this,
                                "User '" + user.getUsername() + "' logged on in session " + session.getId() + ".",
                                2, 4096);
                        } catch (IllegalStateException ise) {
                            message = "Unexpected error: Invalid session!";
                            Log.log(this, "Exception - " + ise.getMessage(), 4, 6144);
                        }
                    } else {
                        // username/password don't match
                        user = null;
                        // user is not read afterwards; only the error entry affects the forward.
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.password.mismatch"));
                    }
                } else {
                    // user has changed
                    message = "The logged on user has changed. Please re-submit your action.";
                }
            }
        } catch (IllegalStateException e) {

            // IllegalStateException from the login is reported as the no-database error.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.nodatabase.login"));

        } catch (Exception ex) {
            Log.log(this, "Exception - " + ex.getMessage(), 4, 6144);
        }

        // Set before either return, so the input page can always read it.
        request.setAttribute("message", message);
        // Report any errors we have discovered back to the
        // original form
        if (!errors.empty()) {
            saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }

        // Remove the mapping attribute from the session, if any
        if (mapping.getAttribute() != null) {
            // The form attribute is removed from the request or the session, as the mapping's
            // scope says.
            if ("request".equals(mapping.getScope()))
                request.removeAttribute(mapping.getAttribute());
            else
                session.removeAttribute(mapping.getAttribute());
        }

        // Forward control to the appropriate page
        if (success) {
            // Cleared only on success, so a failed attempt can be resubmitted with the same stored
            // credentials.
            session.removeAttribute("overrideUser");
            return (mapping.findForward("success"));
        } else
            return (new ActionForward(mapping.getInput()));
    }
}
