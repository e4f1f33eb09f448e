/*
 * Stores one server property submitted from the web admin property form, after checking that the
 * session user is authorised. The property goes into PropertiesManager. If the form says a restart
 * is required, the server is flagged for restart through ClusterManager, either as a whole or for
 * the configured cluster id. The outcome is put in the session as successMessage or errorMessage,
 * and the cached "propertylist" session attribute is dropped. The flow ends at the success forward
 * or back on the input page.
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
import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> that saves the server property in the persistent store.
 */

public final class SavePropertyAction extends Action
{

    /**
     * The action only serves as a default "console" label and appears in the exception message.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {

        // Extract attributes we will need

        getLocale(request);
        getResources();
        PropertyForm 		propertyForm	= (PropertyForm) form;
        ActionForward 	           forward		  = null;
        String 		errMsg		 = "";	
        String              action               = "console" ; // default action
	
        HttpSession 	session = request.getSession();
        boolean 	success = false;
	
        // The action comes from the raw request parameter, not the form bean, and falls back to
        // "console".
        action	= request.getParameter("action");
        if(action==null) action = "console";
        ActionErrors errors = new ActionErrors();
        
        // Is there a valid user logged on?  If not, forward to the logon page

        User user = (User) session.getAttribute("user");
        // Only the presence of a User in the session is checked here, not SessionManager.
        if (user == null) 
        {
            forward = servlet.findForward("logon");
            return (forward);
        }
        // Perform access right check.  If access is denied, forward to the failure page.
        try
        {
            // The identity uses the password stored on the session user, so no password is typed
            // for this operation.
            AdminIdentity adm = new AdminIdentity(user.getUsername(), user.getPassword());
            AuthenticationManager aMgr = AuthenticationManager.getInstance();
            if(!aMgr.getAccessLevel(adm.getId()).isAuthorized(AdminOperationFactory.create(5))){
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
                return (mapping.findForward("failure"));
            }
        }
        catch (Exception ex)
        {
            // Any exception during the access check, including a missing user name or password, is
            // treated like a denial and returns the failure forward.
            logMessage("SavePropertyAction: " + ex.getMessage());
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
            return (mapping.findForward("failure"));
        }

        // access check ends;
				
        PropertiesManager propManager	= PropertiesManager.getInstance();
        try
        {
            // Property name or value may be null
            String propName  = propertyForm.getName();
            // Both values are read before the null test; either one null makes the update fail
            // without throwing.
            String propValue = propertyForm.getPropValue();

            if (propName != null && propValue != null)
            {	
                // The cluster id is read before setProperty, so changing "server.cluster.id"
                // itself flags restart under the old id.
                String clusterID = propManager.getProperty("server.cluster.id");
                propManager.setProperty(propName, propValue);
                errMsg = "Property update successful.";

                // The restart flag is only set after the property is saved, and the message gains
                // a restart notice.
                if ("Yes".equalsIgnoreCase(propertyForm.getRestartRequired()))
                {
                    // A null or empty cluster id flags the restart without an id; any other value
                    // passes the id along.
                    if ((clusterID == null) || (clusterID != null && clusterID.length() ==0))
                    {
                        ClusterManager.getInstance().setNeedsRestart(true);
                    }else
                    {
                        ClusterManager.getInstance().setNeedsRestart(clusterID, true);
                    }
                    errMsg += " Restart the server(s) for the update to take effect.";
                }
                success = true;
            }
            else
            {
                // The reasons are appended in order. For example, with both values null the
                // message reads "Property update failed. Property name is null. Property value is
                // null."
                errMsg="Property update failed.";
                if (propName == null) errMsg += " Property name is null.";
                if (propValue == null) errMsg += " Property value is null.";
                logMessage("SavePropertyAction: " + errMsg);
            }    
            propManager =null;		
		    				
        }
        catch (Exception e)
        {
            logMessage("SavePropertyAction: " + e.getMessage());
            // The message uses the action. For example, with no parameter it reads "console log
            // property update failed."
            errMsg  = action + " log property update failed.";
            propManager =null;	
        }	

        // Remove the cached object
        if (session.getAttribute("propertylist") != null)
        {
            // The cached list is removed after every attempt, successful or not.
            session.removeAttribute("propertylist");	
        }	
		
        // Set the success or error message in the session

        if (success) 
        {
            session.setAttribute("successMessage", errMsg);
        }
        else 
        {
            session.setAttribute("errorMessage", errMsg);
        }

        // Report any errors we have discovered back to the original form

        if (!errors.empty()) 
        {
            saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }

        // Remove the obsolete form bean

        if (mapping.getAttribute() != null) 
        {
            // Unlike the preference action, the form bean is removed on failure as well as on
            // success, as long as the mapping names an attribute.
            if ("request".equals(mapping.getScope()))
            {
                request.removeAttribute(mapping.getAttribute());
            }
            else
            {
                session.removeAttribute(mapping.getAttribute());	
            }			
        }
			
        // Forward control to the specified success URI
        if (success)
        {
            return (mapping.findForward("success"));
        }
        else
        {
            return (new ActionForward(mapping.getInput()));
        }		
			
    }
    /**
     * Log message
     */
	
    private void logMessage(String errMsg)
    {
        Log.log(this, errMsg, 2, 6144);
    }
}
