/*
 * Struts action for the admin home page. If SessionManager reports that the request's user is not
 * logged on, it returns the servlet-wide "logon" forward. Otherwise it returns this mapping's
 * "success" forward. The form is not read.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Default Action for the web admin home page; sends users that are not
 * logged on to the logon page.
 *
 */

public final class HomeAction extends Action 
{

    // --------------------------------------------------------- Public Methods
	public ActionForward perform(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
		throws IOException, ServletException
	{


		// Extract attributes
		Locale locale = getLocale(request);
		MessageResources messages = getResources();
		HttpSession s = request.getSession();
	

		ActionErrors errors = new ActionErrors();
	
		// The logon forward comes from the servlet rather than the mapping, so unauthenticated
		// users reach the logon page whatever this mapping defines.
		if (! SessionManager.getInstance().isLoggedOnUser(request))  {
			return (servlet.findForward("logon"));
		}

		
		
		return (mapping.findForward("success"));

	}


}
