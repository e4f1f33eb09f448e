package net.syralia.dp.webadmin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that only checks that the caller is logged on and that their access level
 * authorizes operation 7, then forwards to "success". Form handling is left to the target page.
 */
public final class EditUserAction extends Action {

/**
 * Process the specified HTTP request, and create the corresponding HTTP
 * response (or forward to another web component that will create it).
 *
 * @param mapping
 *            The ActionMapping used to select this instance
 * @param actionForm
 *            The optional ActionForm bean for this request (if any)
 * @param request
 *            The HTTP request we are processing
 * @param response
 *            The HTTP response we are creating
 *
 * @exception IOException
 *                if an input/output error occurs
 * @exception ServletException
 *                if a servlet exception occurs
 */
public ActionForward perform(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // Extract attributes we will need
    getLocale(request);
    getResources();
    request.getSession();
    String action = (String) request.getParameter("action");
    if (action == null)
        action = "Create";
    ActionErrors errors = new ActionErrors();

    // check if user is logged on
    SessionManager sm = SessionManager.getInstance();
    if (!sm.isLoggedOnUser(request))
            return servlet.findForward("logon");
    try {

        // Any failure while reading the session user or its access level, including a missing
        // "user" attribute, is logged and routed to "failure".
        User u = (User) request.getSession().getAttribute("user");
        AdminIdentity aid = new AdminIdentity(u.getUsername(), u
                .getPassword());

        AuthenticationManager am = AuthenticationManager.getInstance();

        // check if user is authorized
        if (!am.getAccessLevel(aid.getId()).isAuthorized(AdminOperationFactory.create(7)))
        {
            // Report error and return

            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
            // The accumulated error is not saved before returning, so the failure page does not
            // receive it through saveErrors.
            return (mapping.findForward("failure"));
        }
    } catch (Exception e) {
        Log.log(this, "EditUserAction: " + e.getMessage(), 4, 6144);
        return (mapping.findForward("failure"));
    }


    if (!errors.empty()) {
        // Report error and return
        saveErrors(request, errors);
        return (new ActionForward(mapping.getInput()));
    }

    // Forward control to the specified success URI
    return (mapping.findForward("success"));

}


}
