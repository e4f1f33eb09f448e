/*
 * Saves three device messages (connected, no dialing profiles, updating config) from a Struts form
 * through a RelationshipManager. perform checks the logon with the SessionManager singleton and
 * applies the messages for the "create" or "update" action. It then puts a result text in the
 * session under "successMessage", removes the form bean from its scope and returns the "success"
 * forward.
 */
package net.syralia.rm.webadmin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveDeviceMsgAction extends Action {
    public ActionForward perform(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        getLocale(request);
        getResources();
        HttpSession session = request.getSession();
        DeviceForm aForm = (DeviceForm) form;
        String action = aForm.getAction();

        // A missing action is treated as "create".
        if (action == null) {
            action = "create";
        }

        /*
        * Check that a user is logged on
        */
        if (!SessionManager.getInstance().isLoggedOnUser(request)) {
            return (servlet.findForward("logon"));
        }

        ActionErrors errors = new ActionErrors();

        String message = "";

        try {
        RelationshipManager rm = new RelationshipManager();

        // "create" and "update" make the same three calls. Any other action sets a message instead
        // and saves nothing.
        if ("create".equalsIgnoreCase(action)) {
          rm.setConnectedMessage(aForm.getConnectMsg());
          rm.setNoDialingProfilesErrorMessage(aForm.getNoDialProfileMsg());
          rm.setUpdatingConfigMessage(aForm.getUpdateConfigMsg());
        } else if ("update".equalsIgnoreCase(action)) {
          rm.setConnectedMessage(aForm.getConnectMsg());
          rm.setNoDialingProfilesErrorMessage(aForm.getNoDialProfileMsg());
          rm.setUpdatingConfigMessage(aForm.getUpdateConfigMsg());
        } else {
            message = "Unknown action parameter";
        }

        // This log line is written whenever no PersistenceException was thrown, including for an
        // unknown action.
        Log.log(this, "SaveDeviceMsgAction: " + action + " device message(s) " +
            "successful ", 2, 4096);

        /* 
        *  Use the default success message if no other message was set.
        */
        if (message.equals("")) {
            message = "Message(s) successfully changed";
        }

        } catch (PersistenceException e) {
            // A persistence failure replaces the result text and logs the exception. That text is
            // still stored in the session under "successMessage" below.
            message = "Message(s) could not be changed. Please check the log.";
            logMessage("SaveDeviceMsgAction: " + action + " device message(s) " +
                "failed \n" + e.toString());
        }

        if (!errors.empty()) {
            session.setAttribute("err", errors);

            return (new ActionForward(mapping.getInput()));
        }

        // Save the message for future reference
        session.setAttribute("successMessage", message);

        // Remove the obsolete form bean
        if (mapping.getAttribute() != null) {
            // The bean is removed from request scope when the mapping says "request" and from the
            // session otherwise.
            if ("request".equals(mapping.getScope())) {
                request.removeAttribute(mapping.getAttribute());
            } else {
                session.removeAttribute(mapping.getAttribute());
            }
        }

        return (mapping.findForward("success"));
    }

    private void logMessage(String message) {
        Log.log(this, message, 2, 6144);
    }
}
