/*
 * Handles the web admin form that either changes the signed-in administrator's password or saves
 * display and session preferences, chosen by the form's selection value. The request first has to
 * pass a logon check. If the selection is "password", the three password fields are validated
 * before anything is called. The "update" action then either re-checks authority and sets the new
 * password, or copies each preference onto the session's User and into PropertiesManager. The
 * result text is stored in the session as successMessage or errorMessage, and control returns to
 * the success forward or to the input page.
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
import net.syralia.dp.webadmin.userprefs.DeviceIdFormatPreference;
import net.syralia.dp.webadmin.userprefs.ListLengthPreference;
import net.syralia.dp.webadmin.userprefs.MultiUserSignInPreference;
import net.syralia.dp.webadmin.userprefs.SessionTimeoutPreference;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> that changes
 * the administrator password or saves the preferences.
 */

public class SavePreferenceAction extends Action {
    /**
     * Returns the logon forward, the failure forward, the input page or the success forward. Every
     * path except logon and failure leaves a message in the session.
     */
    public ActionForward perform( ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response )
        throws IOException, ServletException
    {
        // Extract attributes we will need
        getLocale(request);
        getResources();
        HttpSession session = request.getSession();
        
        PreferenceForm preferenceForm = (PreferenceForm) form;
        ActionForward forward = null;
        String errMsg = null;
        boolean success = false;

        // A missing action is treated as "update", so a form posted without the field still saves.
        String action = preferenceForm.getAction();
        if (action == null) {
            action = "update";
        }
        
        // The logon check runs before the selection is read. An anonymous request therefore never
        // touches the password or preference code.
        if (!SessionManager.getInstance().isLoggedOnUser(request)) {
            forward = servlet.findForward("logon");
            return (forward);
        }
        
        ActionErrors errors = new ActionErrors();
        
        // The selection is dereferenced without a null check below, so the form must always supply
        // it.
        String selection = preferenceForm.getSelection();        
        
        
        String oldpwd = preferenceForm.getOldPassword();
        String newpwd = preferenceForm.getNewPassword();
        String retypepwd = preferenceForm.getRetypedPassword();
        
        // Only the password selection is validated here; "pref_list" skips straight to the update.
        // The first failing check wins. For example, a blank old password reports that error even
        // if the new fields also differ.
        if(selection.equalsIgnoreCase("password")) {        
        
            if(oldpwd==null || oldpwd.length()<1) {
                errMsg = "Old password is blank!";
    
            } else if(newpwd==null || newpwd.length()<1) {
                errMsg = "New password is blank!";
    
            } else if(retypepwd==null || retypepwd.length()<1) {
                errMsg = "Confirmation password is blank!";
    
            } else if(!newpwd.equals(retypepwd)) {
                errMsg = "New password and confirmation password are different.";
            }
        }

        // A validation failure stops here, before any manager is called, and shows the message on
        // the input page.
        if(errMsg != null) {
            session.setAttribute("errorMessage", errMsg);
            return (new ActionForward(mapping.getInput()));
        }
            
        if(!errors.empty()) {
            session.setAttribute("err", errors);
            return (new ActionForward(mapping.getInput()));
        }

        try {
            if ("update".equalsIgnoreCase(action)) {
                if(selection.equalsIgnoreCase("password")) {
                    // The user is read from the session that the logon check accepted.
                    User theUser = (User) request.getSession().getAttribute("user");
                    
                    // now verifies current password
                    
                    AdminIdentity adm = new AdminIdentity(theUser.getUsername(), oldpwd);
                    
                    AuthenticationManager aMgr = AuthenticationManager.getInstance();
                    // If this check fails, the method returns the failure forward directly and
                    // sets no session message.
                    if (!aMgr.getAccessLevel(adm.getId()).isAuthorized(AdminOperationFactory.create(7))) {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
                        return (mapping.findForward("failure"));
                    }
                    
                    // Any exception thrown here is caught below and turned into "Password could
                    // not be changed." plus the exception text.
                    aMgr.setPassword( adm, newpwd );
                    
                } else if (selection.equalsIgnoreCase("pref_list")) {
                    User theUser = (User) request.getSession().getAttribute("user");
                    // All four preferences go onto the session's User object first, and are then
                    // written again as server-wide properties below.
                    theUser.setPreference( preferenceForm.getDeviceIdFormat() );
                    theUser.setPreference( preferenceForm.getListSize() );
                    theUser.setPreference( preferenceForm.getMultiUserSignIn() );
                    theUser.setPreference( preferenceForm.getSessionTimeout() );
                    PropertiesManager props = PropertiesManager.getInstance();
                    
                    // Set corresponding server properties
                    String listSizeProperty = "webadmin.all.list.pagesize";
                    // The list-size preference is cast to ListLengthPreference; a different
                    // runtime type would throw and land in the catch block.
                    String pageSize = Integer.toString(((ListLengthPreference)preferenceForm.getListSize()).getLength());
                    
                    // store the list page size to properties
                    props.setProperty(listSizeProperty, pageSize);
                    
                    // store the device id display format to properties
                    props.setProperty("webadmin.device.id.display.format",
                                      Integer.toString(((DeviceIdFormatPreference)preferenceForm.getDeviceIdFormat()).getLength()));
                    
                    // store multiple login status to properties
                    props.setProperty("webadmin.multiple.login.enabled",
                                      String.valueOf(((MultiUserSignInPreference)preferenceForm.getMultiUserSignIn()).isMultiUser()));
                    
                    // store user session timeout preference to properties
                    SessionTimeoutPreference serverPreference = ((SessionTimeoutPreference)preferenceForm.getSessionTimeout());
                    // The timeout is stored in minutes; the session API works in seconds.
                    props.setProperty("webadmin.http.session.timeout", Integer.toString(serverPreference.getTimeout()));
                    
                    // change timeout for the current session if necessary.
                    if(session.getMaxInactiveInterval()/60 != serverPreference.getTimeout())
                        session.setMaxInactiveInterval(serverPreference.getTimeout() * 60);
                    
                }
                // The same success text is used for both selections. errMsg carries the success
                // text as well as errors.
                errMsg = "Preference update successful.";
                success = true;
                
            } else if ("view".equalsIgnoreCase(action)) {
            } else {
                // The "view" branch above does nothing, leaving errMsg null and success false. It
                // therefore ends on the input page with a null errorMessage.
                errMsg = "Unknown action parameter.";
            }
        }
        catch (Exception e) {
            // The text depends on the selection. Any other selection leaves errMsg unchanged.
            if(selection.equalsIgnoreCase("password")) {
                errMsg = "Password could not be changed. \n" + e.getMessage();
            } else if(selection.equalsIgnoreCase("pref_list")) {
                errMsg = "Preferences could not be changed. \n" + e.getMessage();
            }
            // The exception is logged through logMessage with success false, separately from the
            // summary logged below.
            logRetrieveError(e);
        }

        // Logged on every path that reaches here, including a null message from "view".
        logMessage(errMsg, success);

        // Set the success or error message in the session

        if (success) {
            // The form bean is removed only on success, so a failed submit keeps the entered
            // values for the input page.
            session.setAttribute("successMessage", errMsg);
            // Remove the obsolete form bean
            if (mapping.getAttribute() != null) {
                // The bean is removed from request or session to match the scope declared in the
                // mapping.
                if ("request".equals(mapping.getScope()))
                    request.removeAttribute(mapping.getAttribute());
                else
                    session.removeAttribute(mapping.getAttribute());
            }
        }
        else
            session.setAttribute("errorMessage", errMsg);

        // Report any errors we have discovered back to the original form            
        if (!success)
            return (new ActionForward(mapping.getInput()));
        else
            return (mapping.findForward("success"));
    }

    /**
     * Log message
     */

    private void logMessage(String errMsg, boolean success) {
        // Success and failure are logged with the same first level argument but different second
        // arguments.
        if (success)
            Log.log(this, errMsg, 2, 4096);
        else
            Log.log(this, errMsg, 2, 6144);
    }

    private void logRetrieveError( Exception e )
    {
        // e.toString() is used so the exception class name appears even when its message is null.
        String theErrMsg = "Preference update failed.\n" + e.toString();
        logMessage(theErrMsg, false);
    }
}
