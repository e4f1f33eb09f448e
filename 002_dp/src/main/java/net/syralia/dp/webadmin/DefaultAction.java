/*
 * Shared helpers for the web admin Struts actions are gathered here: the logon and authorization
 * checks, forward lookups, form storage, display-list creation and session messages. perform
 * itself only sends users who are not logged on to the logon forward and everyone else to
 * "success". Most helpers are static and take the request, mapping or session they work on.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.db.ConfigDB;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.db.ListSQLObj;
import net.syralia.util.db.ObjectDB;
import net.syralia.util.db.Table2;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Default action screens
 */
public class DefaultAction extends Action {

    public ActionForward perform(ActionMapping     mapping,
                                 ActionForm        form,
                                 HttpServletRequest  request,
                                 HttpServletResponse response)
        throws IOException, ServletException {

        // Extract attributes we will need
        getLocale(request);
        getResources();
        // request.getSession creates a session when none exists, so one is present before the
        // logon check.
        request.getSession();

        new ActionErrors();

        // Reject any unauthenticated clients
        if (!isLoggedOnUser(request)) {
            return toLogonScreen();
        }

        return toSuccessScreen(mapping);
    }


    //--------------------------------------------------------------------------
    // Mini logging service
    //--------------------------------------------------------------------------
    public void logInfo   (String message)                    { Log.log(this, message, 2, 4096); }
    public void logDebug  (String message)                    { Log.log(this, message, 1, 4096); }
    /**
     * The level passed is 4 for minor and 8 for major. logStack picks 6144 instead of 4096, the
     * same pair used by ConfigAdministratorAction's log calls.
     */
    public void logMinor  (String message, boolean logStack)  { Log.log(this, message, 4, logStack ? 6144 : 4096); }
    public void logMajor  (String message, boolean logStack)  { Log.log(this, message, 8, logStack ? 6144 : 4096); }

    //--------------------------------------------------------------------------
    // Return if a user is logged in
    //--------------------------------------------------------------------------
    public static boolean isLoggedOnUser(HttpServletRequest request) {
        return (SessionManager.getInstance().isLoggedOnUser(request));
    }

    //--------------------------------------------------------------------------
    // Return to the user the logon screen
    //--------------------------------------------------------------------------
    public ActionForward toLogonScreen() {
        // The forward is found on the servlet, not on an action mapping.
        return (servlet.findForward("logon"));
    }

    //--------------------------------------------------------------------------
    // test authorization of a particular access level
    //--------------------------------------------------------------------------
    public static boolean isAuthorizedUser(HttpServletRequest request,
                                           int                operationId) {
        // The request's session must hold a "user" attribute of type User; otherwise
        // user.getUsername throws a NullPointerException.
        User user         = (User)request.getSession().getAttribute("user");
        AdminIdentity identity   = new AdminIdentity(user.getUsername(), user.getPassword());
        // The required operation is created from operationId, and the logged-on user's stored
        // access level decides whether it is allowed.
        return (AuthenticationManager.getInstance().getAccessLevel(identity.getId())
                .isAuthorized(AdminOperationFactory.create(operationId)));
    }

    //--------------------------------------------------------------------------
    // Return a failure screen
    //--------------------------------------------------------------------------
    public static ActionForward toFailureScreen(ActionMapping mapping) {
        return (mapping.findForward("failure"));
    }

    //--------------------------------------------------------------------------
    // Return the success screen
    //--------------------------------------------------------------------------
    public static ActionForward toSuccessScreen(ActionMapping mapping) {
        return (mapping.findForward("success"));
    }

    //--------------------------------------------------------------------------
    // Return to the previous screen
    //--------------------------------------------------------------------------
    public static ActionForward toPreviousScreen(ActionMapping mapping) {
        // The input path comes from the mapping, so the mapping needs an input set for this
        // forward to point anywhere.
        return (new ActionForward(mapping.getInput()));
    }

    //--------------------------------------------------------------------------
    // save a single error
    //--------------------------------------------------------------------------
    public static void saveError(ActionErrors errors, String value) {
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(value));
    }

    //--------------------------------------------------------------------------
    // Store a form
    //--------------------------------------------------------------------------
    public static void storeForm(ActionForm          form,
                                 ActionMapping       mapping,
                                 HttpServletRequest  request) {
        HttpSession session = request.getSession();
        // The form is stored under the mapping's attribute name: in the request when the scope is
        // "request", and in the session for any other scope.
        if ("request".equals(mapping.getScope())) { request.setAttribute(mapping.getAttribute(), form); }
        else                                      { session.setAttribute(mapping.getAttribute(), form); }
    }

    //----------------------------------------------------------------------
    // create a displayable table with a wrapping manager
    //----------------------------------------------------------------------
    public static DisplayListManager createDisplayListMgr(ObjectDB forClass, ListSQLObj conditions) {

        // Extract the configuration object
        ConfigDB     dbSource  = new ConfigDB();              // everything in configuration database
        // The listing is wrapped in a DisplayListManager with the given conditions.
        Table2       table2    = new Table2(dbSource, forClass);   // convert one table & class to one displayable table
        return (new DisplayListManager(table2, conditions)); // wrap listing for persistency across disjoint requests
    }

    //--------------------------------------------------------------------------
    // leaving a message
    //--------------------------------------------------------------------------
    public static void showMessage(String msg, HttpSession session) {
        // This replaces any earlier message, while successMessage80 appends to it.
        session.setAttribute("successMessage", msg);
    }

    //--------------------------------------------------------------------------
    // only save 80 characters
    //--------------------------------------------------------------------------
    public static void successMessage80(String msg, HttpSession session) {

        // A null or empty message, or a null session, leaves the stored message unchanged.
        if ((msg == null) || (msg.length() == 0) || (session == null)) { return; }

        // create a base message
        StringBuffer res = new StringBuffer();

        String oldMsg = (String)session.getAttribute("successMessage");

        // append to any existing message
        if ((oldMsg != null) && (oldMsg.length() > 0)) {
            // Messages are joined with ". ". An empty old message, as left by clearMessages, adds
            // no separator.
            res.append(oldMsg).append(". ");
        }

        res.append(msg);

        if (res.length() > 80) {
            // Example: a 50-character old message plus ". " plus 40 new characters gives 92, which
            // is cut to 76 and given "..." for 79 in total.
            res.setLength(76);
            res.append("...");
        }

        session.setAttribute("successMessage", res.toString());
    }

    //--------------------------------------------------------------------------
    // clear the message
    //--------------------------------------------------------------------------
    public static void clearMessages(HttpSession session) {
        // Setting "" rather than removing the attribute keeps the key present; successMessage80
        // treats it as having no earlier message.
        session.setAttribute("successMessage", "");
    }
}
