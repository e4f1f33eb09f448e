/*
 * Prepares the user preference page. It checks logon and then access level. It always builds a new
 * PreferenceForm in the mapping's scope. For "update" it copies four preference values from the
 * session User into that form. Errors while reading them are logged and the request still forwards
 * to "success".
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
 * Editing the user preferences
 */
public final class EditPreferenceAction extends Action {

	public ActionForward perform(ActionMapping mapping,
				ActionForm form,
				HttpServletRequest request,
				HttpServletResponse response)
	throws IOException, ServletException {

		getLocale(request);
		getResources();
		HttpSession session = request.getSession();

        // Get parameters.
		String action = request.getParameter("action");

		// Only a missing action defaults to "update". An empty string stays as is, so no
		// preferences are loaded for it.
		if (action == null) {
			action = "update";
		}

		ActionErrors errors = new ActionErrors();

		if (!SessionManager.getInstance().isLoggedOnUser(request)) {
			return servlet.findForward("logon");
		}
  		try {
  			User user = (User)request.getSession().getAttribute("user");
  			AdminIdentity id = new AdminIdentity(user.getUsername(), user.getPassword());
  			if (!AuthenticationManager.getInstance().getAccessLevel(id.getId()).isAuthorized(AdminOperationFactory.create(5))) {
				errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
  			    return mapping.findForward("failure");
  			}
  		}  catch (Exception e) {
  		    Log.log(this,"EditPreferenceAction: "+e.getMessage(), 4,
  		            6144);
  			//TODO handle better
			errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
  		    return mapping.findForward("failure");
  		}

		// Always create a new form object
		PreferenceForm pForm = new PreferenceForm();
		if ("request".equals(mapping.getScope()))
			request.setAttribute(mapping.getAttribute(), pForm);
		else
			session.setAttribute(mapping.getAttribute(), pForm);

		try {

			if ("update".equalsIgnoreCase(action)) {

				User user = (User)request.getSession().getAttribute("user");

				// Each preference value is stored on the form exactly as the User returns it.
				pForm.setDeviceIdFormat(user.getPreference("DeviceIdFormatPreference"));
				pForm.setListSize(user.getPreference("ListLengthPreference"));
				pForm.setMultiUserSignIn(user.getPreference("MultiUserSignInPreference"));
				pForm.setSessionTimeout(user.getPreference("SessionTimeoutPreference"));
			}

        } catch (Exception e) {

        	String errMsg = "Edit Preference: error occurred: " + e.toString();

        	logMessage(errMsg);
        }

		// The action is set after the try block, so it is recorded even when loading failed.
		pForm.setAction(action);

		// Report any errors we have discovered back to the original form
  		if (!errors.empty()) {
  			saveErrors(request, errors);
    		return (new ActionForward(mapping.getInput()));
  		}

  		// Forward control to the appropriate success URI
  		return (mapping.findForward("success"));
	}

	private void logRetrieveError(Exception e){
		String errMsg = "Service(s) could not be retrieved\n" + e.toString();
		logMessage( errMsg );
	}

	/**
	 * Uses the same two numeric arguments to Log.log as the retrieval-failure log in
	 * EditDeviceTypeAction.
	 */
	private void logMessage(String msg){
		Log.log(this, msg, 2,6144);
	}
}
