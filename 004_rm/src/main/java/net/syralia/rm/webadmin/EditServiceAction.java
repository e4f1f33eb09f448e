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
import net.syralia.rm.facade.Service;
import net.syralia.rm.facade.UnknownServiceException;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that prepares the service edit form; the "action" request parameter picks between
 * filling the form, showing it empty, or forwarding straight to the delete, view, download or
 * replication pages.
 */
public final class EditServiceAction extends Action {
	
	public ActionForward perform(ActionMapping mapping,
							ActionForm form,
							HttpServletRequest request,
							HttpServletResponse response)
								throws IOException, ServletException {
	  	getLocale(request);
	  	getResources();
	  	HttpSession session = request.getSession();
		String action = request.getParameter("action");
		// With no "action" parameter the request is treated as a create, so the form is shown
		// without loading any service.
		if (action == null) action = "create";
	  	
	  	//checking whether the user is logged on
	  	ActionErrors errors = new ActionErrors();
	  	// Logon is checked before anything reads the "user" session attribute, which the access
	  	// check below dereferences.
	  	if (!SessionManager.getInstance().isLoggedOnUser(request)) 
	  		return (servlet.findForward("logon"));
	  
		// Check the access level before editing the services
		try {
			// Retrieve the admin id of the logged in admin
			User user = (User) request.getSession().getAttribute("user");
			// A null "user" attribute throws here and lands in the catch, which reports the same
			// access error as a refused check.
			AdminIdentity id = new AdminIdentity(user.getUsername(), user.getPassword());
			if (! AuthenticationManager.getInstance().getAccessLevel(id.getId())
					.isAuthorized(AdminOperationFactory.create(5))) {
				errors.add(ActionErrors.GLOBAL_ERROR, 
							new ActionError("error.accesslevel"));
				// Report the error; put it into request scope and forward back to the input form
				saveErrors(request, errors);
				// A refused check returns at once; only an exception falls through to the error
				// test below.
				return (mapping.findForward("failure"));
			}
		} catch (Exception exc) {
			errors.add(ActionErrors.GLOBAL_ERROR, 
						new ActionError("error.accesslevel"));
	  		// The logged prefix is fixed text and does not name the actual exception type.
	  		Log.log(this, 
					"InterruptedException: "+exc.getMessage(), 
					4, 
					6144);					
		}
		
	    // Check to see if we have a form bean
		if (!errors.empty()) {
			saveErrors(request, errors);
			return (mapping.findForward("failure"));
		}
		// When Struts supplies no form bean, a new one is stored under the mapping's attribute
		// name in the mapping's scope so the next page can find it.
		if (form == null) {
			// Create an action form
			form = new ServiceForm();
			if ("request".equals(mapping.getScope())) {
				request.setAttribute(mapping.getAttribute(), form);
			} else {
				session.setAttribute(mapping.getAttribute(), form);
			}
		}
		
	  	ServiceForm svcform = (ServiceForm) form;
	  	Service onesvc = null;

	  	try {
			//create a Relationship Manager
			RelationshipManager manager =	new RelationshipManager();
			
			// Detect some actions early
			if ("create".equalsIgnoreCase(action)) {
	  			// no need to populate the form
	  		}
	  		else if ("update".equalsIgnoreCase(action)) {
				//get the service details
				if (svcform.getServiceName() != null) {
					// Display the details
					onesvc = manager.getService(svcform.getServiceName());
					// A service name with no matching service raises UnknownServiceException,
					// which is caught and ignored, leaving the form fields as they were.
					svcform.setHostName(onesvc.getHostName());
					svcform.setIpAddress(onesvc.getIpAddress());
					svcform.setReplicationTarget(onesvc.getReplTarget());
					svcform.setRegistrationRequired(onesvc.isRegistrationRequired());
					svcform.setRestricted(onesvc.isRestricted());
				}
	  		}
	  		else {	// delete, view, refresh, download or a replication operation
	  			if ("delete".equalsIgnoreCase(action))
	  				return (mapping.findForward("delete"));
	  			if ("view".equalsIgnoreCase(action))
	  				return (mapping.findForward("view"));
	  			// Removing the "service" session attribute makes the view page work from fresh
	  			// data instead of the copy held in the session.
	  			if ("refresh".equalsIgnoreCase(action)) {
		  			// Get rid of the Service from backup object
		  			session.removeAttribute("service");
		  			return (mapping.findForward("view"));
		  		}			  				  			
				// Any action not matched above, including unknown values, goes to the replication
				// page.
				if ("download".equalsIgnoreCase(action))
					return (mapping.findForward("download"));
		  		else
		  			return (mapping.findForward("replop"));
	  		}
		} catch (UnknownServiceException e) {
	  	}
		catch (PersistenceException ex) {
			logRetrieveError(ex);
		}
		catch (Exception ex) {
			logMessage("Edit Service: error occurred: "+ex.toString());
		}
		finally {
		    // Runs even after the early forwards above, so the form always carries the action that
		    // was requested.
		    onesvc = null;
			svcform.setAction(action);
		}

		// Report any errors we have discovered
		if (!errors.empty()) {
			saveErrors(request, errors);
			// Only errors added before the try block can reach here, and any such errors have
			// already returned "failure", so this branch is not reached from the code shown.
			return (new ActionForward(mapping.getInput()));
		}
		
		return (mapping.findForward("success"));
	}

	
	// HELPER METHODS

	private void logRetrieveError(Exception e) {
		logMessage("Service(s) could not be retrieved\n"+e.toString());
	}
	
	
	private void logMessage(String message) {
	  	Log.log(this,message, 2, 6144);
	}

	
	
	/**
	 * Prints the stack trace only when the "rm.webadmin.stacktrace" system property is set, to any
	 * value.
	 */
	private void stackTrace(Exception e) {
	  if (System.getProperty("rm.webadmin.stacktrace")!=null)
	    e.printStackTrace();
	}
}
