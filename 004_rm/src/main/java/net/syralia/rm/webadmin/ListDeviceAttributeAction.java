/*
 * Prepares the device-attribute picker for a logged-on administrator with the required access
 * level. It builds an AttributePickList from the session's current AttributeDisplayList and puts
 * it on the DeviceForm. If the rights are missing, or the check cannot finish, an access-level
 * error is saved and the request forwards to "failure".
 */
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
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ListDeviceAttributeAction extends Action {

	public ActionForward perform(ActionMapping mapping,
								ActionForm form,
								HttpServletRequest request,
								HttpServletResponse response)
								throws IOException, ServletException {
	  
	  	getLocale(request);
	  	getResources();
	  	HttpSession session = request.getSession();
		ActionErrors errors = new ActionErrors();
		String message = null;
		// The action parameter is read but its value is not kept.
		request.getParameter("action");
		message = request.getParameter("message");
	  	// The form is cast without a null check, so this action relies on the mapping always
	  	// supplying a DeviceForm.
	  	DeviceForm devform = (DeviceForm) form;
	  	
	  	//checking whether the user is logged on
	  	if (!SessionManager.getInstance().isLoggedOnUser(request))
	  		return (servlet.findForward("logon"));
	  		
		// This flag is the only route to "success". It turns true only after the access check
		// passes, so an exception thrown by the check itself still ends in "failure".
		boolean authorized = false;
		// Check the access level before listing the device attributes
		try {
			// Retrieve the admin id of the logged in admin
			User user = (User) request.getSession().getAttribute("user");
			AdminIdentity id = new AdminIdentity(user.getUsername(), user.getPassword());
			if (! AuthenticationManager.getInstance().getAccessLevel(id.getId())
					.isAuthorized(AdminOperationFactory.create(5))) {
				errors.add(ActionErrors.GLOBAL_ERROR, 
							new ActionError("error.accesslevel"));
				// Report the error; put it into request scope and forward back to the input form
				saveErrors(request, errors);
				return (mapping.findForward("failure"));
			}
			// Set before the pick list is built, so an exception while building the list still
			// counts as authorized and the request forwards to "success" without a pick list.
			authorized = true;

			AttributeDisplayList adl = AttributeDisplayList.getCurrent(session);				

			devform.setDeviceAttributePickList(new AttributePickList(adl));
		} catch (Exception exc) {
			exc.printStackTrace();
	  		Log.log(this, 
					exc.getMessage(), 
					4, 
					6144);					
		}
		// This covers the exception path; a plain denial has already returned inside the try.
		if (!authorized) {
			errors.add(ActionErrors.GLOBAL_ERROR, 
						new ActionError("error.accesslevel"));
			saveErrors(request, errors);
			return (mapping.findForward("failure"));
		}
		request.setAttribute("redirectedMessage",message);
				
		return (mapping.findForward("success"));
	}

	
}
