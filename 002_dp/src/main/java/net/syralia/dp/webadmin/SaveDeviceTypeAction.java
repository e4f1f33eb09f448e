/*
 * Handles the device type form in a Struts web admin by checking that the user is logged on and
 * then creating, deleting or updating the named device type. Create and delete go through the
 * server's device manager, while update passes the name and request to every plugin action held in
 * a static map shared by all instances. The outcome text is stored in the session as a success or
 * error message before forwarding to the success or createError mapping. Plugins must register
 * before an update for their save step to run.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.lang.ThrowableUtil;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Content: This class saves a new or existing device type
 */
public class SaveDeviceTypeAction extends Action {
    /**
     * Maps the value of getPlugin to its action, so at most one action is kept per plugin.
     */
    private static Map pluginActions = new HashMap();

    /**
     * Registers a plugin action unless one is already registered for the same plugin.
     * The registered plugin actions are called when a device type is updated.
     */
    public static void registerPluginAction(PluginAction action) {
        // The first registration wins, and a later action for the same plugin is ignored until the
        // plugin is unregistered.
        if (!pluginActions.containsKey(action.getPlugin())) {
            pluginActions.put(action.getPlugin(), action);
        }
    }

    public static void unregisterPluginAction(PluginAction action) {
        // Removes whatever action is stored for this plugin, even if another action object
        // registered it.
        pluginActions.remove(action.getPlugin());
    }

    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        getLocale(request);
        getResources();

        // Save or update device type info.
        HttpSession session = request.getSession();
        DeviceTypeForm deviceTypeForm = (DeviceTypeForm) form;
        String action = deviceTypeForm.getAction();

        // A null or empty action falls back to update, which runs the plugin save path.
        if (action == null || action.length() == 0) {
            action = "update"; //default
        }

        // Check whether user logged in or not
        SessionManager manager = SessionManager.getInstance();
        // Users who are not logged on are sent to the global logon forward before any data is read
        // or changed.
        if (!manager.isLoggedOnUser(request)) {
            return (servlet.findForward("logon"));
        }

        ActionErrors errors = new ActionErrors();

        if (!errors.empty()) {
            // Forward control to the appropriate 'failure' URI
            saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }

        // Save the data
        String successMessage;
        boolean succeeded = false;
        String deviceTypeName = null;

        try {
            // The device type is added or removed in the database
            DeviceManager mgr = net.syralia.dp.apicomp.ServerInfo.getInstance()
                    .getDeviceManager();
            deviceTypeName = deviceTypeForm.getSelectedDeviceTypeName();

            // A blank name stores an error in the session and returns to the input page without
            // calling the manager.
            if (deviceTypeName == null || deviceTypeName.length() < 1) {
                session.setAttribute("errorMessage", "Device Type is blank!");
                return new ActionForward(mapping.getInput());
            }

            // The match ignores case, so any text other than create or delete, unknown values
            // included, takes the update branch.
            if ("create".equalsIgnoreCase(action)) {
                if (deviceTypeName.length() > 0) {
                    mgr.addDeviceType(deviceTypeName);
                }
            } else if ("delete".equalsIgnoreCase(action)) {
                if (deviceTypeName.length() > 0) {
                    mgr.removeDeviceType(deviceTypeName);
                }
            } else { // "update"
                // Plugins run in hash map order, not in the order they registered, and an
                // exception from one skips the rest and is reported as a failure.
                for (PluginAction pluginAction : (Collection<PluginAction>) pluginActions.values()) {
                    pluginAction.save(deviceTypeName, request);
                }
            }
            // The past tense is built from the action text, so "create" gives "created", "update"
            // gives "updated" and "add" gives "added".
            successMessage = "Device type '" + deviceTypeName + "' " + action +
                    (action.endsWith("e") ? "d" : "ed") + " successfully.";
            succeeded = true;
        } catch (IllegalArgumentException e) {
            // Argument errors are shown with their message only and are not logged.
            successMessage = "Device type '" + deviceTypeName + "' " + action + " failed: " + e.getMessage();
        } catch (Exception e) {
            // Any other failure is logged with its full stack trace before the message is built.
            Log.log(this, "Device type '" + deviceTypeName + "' " + action
                    + " failed: " + ThrowableUtil.getStackTrace(e),
                    2, 6144);
            successMessage = "Device type '" + deviceTypeName + "' " + action + " failed: " + e.toString();
        }

        if (succeeded) {
            // Set the success message.
            session.setAttribute("successMessage", successMessage);

            if (!errors.empty()) {
                // Forward control to the appropriate 'failure' URI
                saveErrors(request, errors);
                return mapping.findForward("createError");
            }

            // Remove the obsolete form bean
            if (mapping.getAttribute() != null) {
                // Any scope other than "request" is treated as session scope when removing the
                // form bean.
                if ("request".equals(mapping.getScope())) {
                    request.removeAttribute(mapping.getAttribute());
                } else {
                    session.removeAttribute(mapping.getAttribute());
                }
            }
        } else {
            // On failure the text is stored under errorMessage, even though the variable is named
            // successMessage.
            session.setAttribute("errorMessage", successMessage);
            return mapping.findForward("createError");
        }

        // Forward control to the appropriate 'success' URI
        if (!succeeded && "add".equalsIgnoreCase(action)) {
            return (mapping.findForward("createError"));
        } else {
            return (mapping.findForward("success"));
        }
    }
}
