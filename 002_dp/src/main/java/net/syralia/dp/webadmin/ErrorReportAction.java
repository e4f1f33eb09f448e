package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Server error report action.
 */
public final class ErrorReportAction extends Action
{

// --------------------------------------------------------- Public Methods


	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it).
	 *
	 * @param mapping The ActionMapping used to select this instance
	 * @param actionForm The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
	public ActionForward perform(ActionMapping mapping, 
								 ActionForm actionForm,
								 HttpServletRequest request,
								 HttpServletResponse response)
		throws IOException, ServletException 
	{
	
		// Extract attributes we will need
		getLocale(request);
		getResources();
		HttpSession session = request.getSession();
		ActionErrors errors = new ActionErrors();

		// check if user is logged on
		SessionManager sm = SessionManager.getInstance();
		if (!sm.isLoggedOnUser(request))
			return servlet.findForward("logon");
		// The servers chosen on the request scope the report, using the same selection rule as the
		// activity report.
		int [] serverIDs=ActivityReportAction.getServerIDs(request);
		
		ErrorReport er = new ErrorReport(serverIDs);
		HashMap errMap = er.getErrors();
		// Any error map returned by the report is copied key by key into ActionErrors and stored
		// in the session as "err". When the report has no errors, an "err" left from an earlier
		// request remains in the session.
		if (errMap != null){		
			Set set = errMap.entrySet();	
			Map.Entry me;	
            Iterator i = set.iterator();
            while (i.hasNext()){
				me = (Map.Entry) i.next();
				ActionError err = (ActionError) me.getValue();
				errors.add((String) me.getKey(), err );
			}
			session.setAttribute("err", errors);
		}
		// The report itself is exposed to the page through the session, not the request.
		session.setAttribute("errorReport", er);
		return mapping.findForward("success");

	}

}
