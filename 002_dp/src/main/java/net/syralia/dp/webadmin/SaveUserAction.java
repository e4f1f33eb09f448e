/*
 * Changes the signed-in administrator's password from a web form holding the old password, the new
 * one and a confirmation. After a logon check, the fields are validated locally. An identity is
 * then built from the session user's name and the typed old password, authority is checked, and
 * AuthenticationManager sets the new password. The result goes into the session as successMessage
 * or errorMessage, the form bean is removed, and control goes to the success forward or back to
 * the input page.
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
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> that changes
 * the administrator password.
 */

public class SaveUserAction extends Action {

    /**
     * Returns the logon forward, the failure forward on denied authority, the success forward, or
     * the input page.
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

        UserForm userForm = (UserForm) form;
        ActionForward forward = null;
        String errMsg = null;
        boolean success = false;

        String action = userForm.getAction();
        if (action == null) {
            action = "update";
        }

        // The logon check comes before any field is read.
        if (!SessionManager.getInstance().isLoggedOnUser(request)) {
            forward = servlet.findForward("logon");
            return (forward);
        }
        ActionErrors errors = new ActionErrors();

        String oldpwd = userForm.getOldPassword();
        String newpwd = userForm.getPassword();
        String retypepwd = userForm.getPassword2();

        // The checks run in order and the first failure wins. For example, a blank confirmation
        // field is reported before any mismatch test.
        if(oldpwd==null || oldpwd.length()<1) {
            errMsg = "Old password is blank!";

        } else if(newpwd==null || newpwd.length()<1) {
            errMsg = "New password is blank!";

        } else if(retypepwd==null || retypepwd.length()<1) {
            errMsg = "Confirmation password is blank!";

        } else if(!newpwd.equals(retypepwd)) {
            errMsg = "New password and confirmation password are different.";
        }
        if(errMsg!=null) {
            session.setAttribute("errorMessage", errMsg);
            // A validation failure returns before the form bean is removed, so the entered values
            // remain for the input page.
            return (new ActionForward(mapping.getInput()));
        }

        try {
            // The user comes from the session. If it is absent, the dereference below throws and
            // ends in the catch block.
            User theUser = (User) request.getSession().getAttribute("user");

            // now verifies current password
            
            AdminIdentity adm = new AdminIdentity(theUser.getUsername(), oldpwd);
            
            AuthenticationManager aMgr = AuthenticationManager.getInstance();
            // If authority is refused, the method returns the failure forward with no session
            // message.
            if (!aMgr.getAccessLevel(adm.getId()).isAuthorized(AdminOperationFactory.create(7))) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
                return (mapping.findForward("failure"));
            }
            
            // Any failure here reaches the catch block, with success still false.
            aMgr.setPassword( adm, newpwd );
            
            
            errMsg = "Password update successful.";
            success = true;
            
        } catch (Exception e) {
            // The raw exception message becomes the user-facing text, and it can be null.
            errMsg = e.getMessage();        
            Log.log(this, "SaveUserAction: Password update failed \n" + e.getMessage(), 2, 6144);
        }

        // Set the success or error message in the session.

        if (success)
            session.setAttribute("successMessage", errMsg);
        else
            session.setAttribute("errorMessage", errMsg);

        // Remove the obsolete form bean
        if (mapping.getAttribute() != null) {
            // The form bean is dropped after both success and failure, following the scope in the
            // mapping.
            if ("request".equals(mapping.getScope()))
                request.removeAttribute(mapping.getAttribute());
            else
                session.removeAttribute(mapping.getAttribute());
        }

        // Forward control to the specified success URI

        if (success)
            return (mapping.findForward("success"));
        else
            return (new ActionForward(mapping.getInput()));
    }
}
