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
 * Lets a logged-on user into the reports page only if the user's access level authorizes the
 * operation from AdminOperationFactory.create(5).
 */
public final class ReportsAction extends Action {
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws IOException, ServletException {

        // Pointer for error messages
        ActionErrors errors = new ActionErrors();

        // Make sure the user is still logged on
        if ( !SessionManager.getInstance().isLoggedOnUser( request ) )
        {
           // User is not logged in.
           ActionForward forward = servlet.findForward("logon");
           // A user who is not logged on is sent to logon without any access check.
           return forward;
        }

        try
        {
           // Get user object
           User ouruser = (User)request.getSession().getAttribute("user");
           AdminIdentity identity = new AdminIdentity(ouruser.getUsername(),
              ouruser.getPassword());
           // The access level is checked on every request, not kept from logon.
           if ( !AuthenticationManager.getInstance().getAccessLevel(identity.getId()).
             isAuthorized(AdminOperationFactory.create(5)) )
           {
              // The user is denied access to this page. Create an error message
              // and send back to the initial input page.
              errors.add(ActionErrors.GLOBAL_ERROR,
                  new ActionError("error.accesslevel"));

              // Report any error messages we have discovered
              saveErrors(request, errors);
              // Denied users go to "failure" with error.accesslevel saved on the request.
              ActionForward exitpoint = mapping.findForward("failure");
              return exitpoint;
           }
        }
        catch (Exception e)
        {
           // Log error to error file
           Log.log(this, "ReportsAction: " + e.getMessage(), 4, 6144);

           // Access could not be verified. Create an error message
           // and send back to the initial input page.
           errors.add(ActionErrors.GLOBAL_ERROR,
               new ActionError("error.accesslevel"));
           // Any failure while checking is treated as a denial.
           saveErrors(request, errors);
           return mapping.findForward("failure");
        }

        // Reached only when the access check passed.
        return mapping.findForward( "success" );
    }
}
