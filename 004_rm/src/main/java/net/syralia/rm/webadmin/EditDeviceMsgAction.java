package net.syralia.rm.webadmin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.webadmin.User;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Edit the EMClight device message information.
 *
 */

public final class EditDeviceMsgAction extends Action {

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Process the specified HTTP request for the device messages
     * then forward control based on the outcome.
     *
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request (if any).
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return Destination for control depending on outcome.
     */
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
                                 throws IOException, ServletException {

        getLocale(request);
        getResources();

        // Get the commonly used session variables
        HttpSession session = request.getSession();

        // Collect any error messages and verify that this is a valid user
        ActionErrors errors = new ActionErrors();

        // This action always marks the form as a create; it never reads an action parameter.
        String action = "create";

        // Validate this session
        if (! SessionManager.getInstance().isLoggedOnUser(request)) {
            return (servlet.findForward("logon"));
        }

        /**
         * Certain actions can only be taken by administrators. Confirm
         * this user has a high enough user type before proceeding.
         */
        try {
            // A missing user in the session makes the next line throw, which the handler below
            // turns into an access-level failure.
            User user = (User) request.getSession().getAttribute("user");
            AdminIdentity adminIdentity =
                new AdminIdentity(user.getUsername(), user.getPassword());

            if (! AuthenticationManager.getInstance().getAccessLevel(
                    adminIdentity.getId()).isAuthorized(
                    AdminOperationFactory.create(5))) {

                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError("error.accesslevel"));

                saveErrors(request, errors);

                return (mapping.findForward("failure"));
            }
        } catch (Exception e) {
            // All failures, not just interruptions, are logged under this label before the same
            // refusal path is taken.
            Log.log(this, "InterruptedException: " + e.getMessage(),
                    4,
                    6144);

            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("error.accesslevel"));

            saveErrors(request, errors);

            return (mapping.findForward("failure"));
        }

        // Set up a new Form bean if none exists
        if (form == null) {
            // The bean is a DeviceForm; the message fields set below are read from it, not from
            // DeviceMsgForm.
            form = new DeviceForm();

            if ("request".equals(mapping.getScope())) {
                request.setAttribute(mapping.getAttribute(), form);
            } else {
                session.setAttribute(mapping.getAttribute(), form);
            }

        }

        try {
            // Set the reference pointer to the form item
            DeviceForm deviceMsgForm = (DeviceForm) form;

            RelationshipManager manager = new RelationshipManager();

            // Each message is read separately; if one lookup throws, the ones already set are kept
            // and the rest keep their old values.
            deviceMsgForm.setConnectMsg(manager.getConnectedMessage());

            deviceMsgForm.setNoDialProfileMsg(
                manager.getNoDialingProfilesErrorMessage());

            deviceMsgForm.setUpdateConfigMsg(
                manager.getUpdatingConfigMessage());

            deviceMsgForm.setAction(action);

            manager = null;

        } catch (PersistenceException pe) {

            // Only persistence failures are caught here; any other runtime exception leaves
            // perform.
            logRetrieveError(pe);

        }


        // Report any errors back to the input form
        if (! errors.empty()) {
            saveErrors(request, errors);
            return new ActionForward(mapping.getInput());
        }

        // Forward control
        return (mapping.findForward("success"));

    } // perform


    /**
     * Log an error when the device form information cannot
     * be retrieved.
     *
     * @param e the exception
     */
    private void logRetrieveError(Exception e) {
        String msg = "EditDeviceMsgAction: Form information could not be " +
                     "retrieved\n" + e.toString();
        logMessage(msg);
    }

    private void logMessage(String msg) {
        Log.log(this,
                msg,
                2,
                6144);
    }
}
