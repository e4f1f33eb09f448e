/*
 * Guards the upload page: the user must be logged on and be authorized for the operation
 * AdminOperationFactory builds from 5. An UploadForm is then made available under the mapping's
 * attribute before forwarding to success.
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
 * Action that checks the user's access and prepares the upload form.
 */

public final class UploadFileAction extends Action {

	public ActionForward perform(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
								throws IOException, ServletException {

		getLocale(request);
		getResources();
		HttpSession session = request.getSession();
		ActionErrors errors = new ActionErrors();

		String action = request.getParameter("action");
		if( action == null ) {
			action = "create";
		}

		// check login credentials
		if (!SessionManager.getInstance().isLoggedOnUser(request)) {
			return (servlet.findForward("logon"));
		}

		try {
			// Before we do anything else, let's check that this user is authorized.
			// Create the AdminIdentity object.
			User user = (User) request.getSession().getAttribute("user");
			// With no user in the session this throws, and the catch below treats that like a
			// failed check.
			AdminIdentity adminIdentity = new AdminIdentity(user.getUsername(), user.getPassword());
			// Check the user's access level.
			if (!AuthenticationManager.getInstance().getAccessLevel(adminIdentity.getId())
					.isAuthorized(AdminOperationFactory.create(5))) {
				// Not authorized; report why.
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
                // Unauthorized users go to failure before any form is created.
                return (mapping.findForward("failure"));

			}
		} catch (Exception e) {
			// Any exception from the check is logged and leads to failure.
			Log.log(this, "InterruptedException: " + e.getMessage(), 4, 6144);
			return (mapping.findForward("failure"));
		}

		// When Struts supplied no form bean, a new UploadForm is stored under the mapping's
		// attribute so the success page finds one; any scope other than request means session.
		if (form == null) {
			UploadForm uploadForm = new UploadForm();
			if ("request".equals(mapping.getScope())) {
				request.setAttribute(mapping.getAttribute(), uploadForm);
			} else {
				session.setAttribute(mapping.getAttribute(), uploadForm);
			}
		}

		if (!errors.empty()) {
			saveErrors(request,errors);
			return (new ActionForward(mapping.getInput()));
		}

		return mapping.findForward("success");
	}
}
