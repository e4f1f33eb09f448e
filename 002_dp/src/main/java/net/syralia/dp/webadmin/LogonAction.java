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
import net.syralia.dp.apisrvint.MultipleLoginException;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*************************************************************************
// Used to process requests from the login page
// JSP. The following parameters are accepted:
//
// username
// password
//
// Invalid data sets will return errors, otherwise the request
// is forwarded to "success" or "showwarning"
//
*************************************************************************/
public final class LogonAction extends Action {
    /*************************************************
                          Methods
    *************************************************/
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
                                 throws IOException, ServletException {

        // Act as a controller to handle the session timeout event
        getLocale(request);
        getResources();

        // Get session for affected user
        HttpSession session = request.getSession();

        // Create a "create" action
        String action = request.getParameter("action");
        if (action == null)
            action    = "create";

        // Initialize success value
        boolean success = false;
        String hostname = null;

        // Create an ActionErrors object, to collect any form validation
        // errors discovered
        ActionErrors errors = new ActionErrors();

        // Retrieve the values of username and password
        LogonForm logonForm = (LogonForm)form;

        String username = logonForm.getUsername();
        String password = logonForm.getPassword();

        // set default error message for logon.jsp
        logonForm.setSignoutMessage(null);

        // Reverse DNS of the client address; "unknown" is kept when the lookup fails.
        hostname = "unknown";
        try {
            hostname = java.net.InetAddress.getByName(request.getRemoteAddr()).getHostName();
        } catch (UnknownHostException uhe) {
        }

        // try to perform login
        try {
            AuthenticationManager mgr = AuthenticationManager.getInstance();
            // The multiple-login setting is read from the database on every attempt, so a change
            // takes effect without a restart.
            boolean allowMultipleLogins = "true".equalsIgnoreCase(
                            PropertiesManager.getInstance().getPropertyFromDB("webadmin.multiple.login.enabled"));
            AdminIdentity identity = new AdminIdentity(username, password);
            if (mgr.login(identity, hostname, session.getId(), allowMultipleLogins)) {
                // user logged on
                User user = new User();
                user.setUsername(username);
                success = true;
                session.setAttribute("user", user);
                Log.log(this, "User '" + user.getUsername() + "' logged on in session " + session.getId() + ".",
                   2, 4096);
            } else {
                // username/password don't match
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.password.mismatch"));
            }
        } catch (IllegalStateException e) {

            // IllegalStateException from login is reported as the database being unavailable.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.nodatabase.login"));

        } catch (MultipleLoginException mle) {

            // A conflicting login is not an error here. The credentials are stashed as
            // "overrideUser" so LogonOverrideAction can retry, and control falls through to
            // "showwarning".
            User user = new User();
            user.setUsername(username);
            user.setPassword(password);
            session.setAttribute("overrideUser", user);

            Log.log(this, mle.getMessage(), 2, 6144);
        } catch (Exception ex) {
            // Any other exception is logged only. With no error recorded and success false, the
            // user is also sent to "showwarning".
            Log.log(this, "Exception - " + ex.getMessage(), 4, 6144);
        }

        // Report any errors we have discovered back to the original form
        if (!errors.empty()) {
            saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }

        // Remove the user data bean from the session, if any
        if (mapping.getAttribute() != null) {
            if ("request".equals(mapping.getScope()))
                request.removeAttribute(mapping.getAttribute());
            else
                session.removeAttribute(mapping.getAttribute());
        }

        // Forward control to the appropriate page
        if (success)
          return (mapping.findForward("success"));
        else
          return (mapping.findForward("showwarning"));

    }


}
