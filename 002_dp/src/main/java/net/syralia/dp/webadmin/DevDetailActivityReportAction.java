/*
 * Builds or pages the device detail activity report for a logged-on user. The report bean lives in
 * the session under "devDetReport". A Next or Prev request reuses that bean, and any other request
 * replaces it through createBean with the server ids taken from the request. The bean is handed
 * the request kind and an optional id, then process runs. Any errors it reports are copied into
 * the session under "err" before forwarding to "success".
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
* This is the main device activity report action.
**/

public class DevDetailActivityReportAction extends Action {


	public static final String CONNECTIONSPOPUP = "connectionsPopup";

	public ActionForward perform(ActionMapping mapping,
				ActionForm form,
				HttpServletRequest request,
				HttpServletResponse response)
	throws IOException, ServletException {

		getLocale(request);
		getResources();
		HttpSession session = request.getSession();

		ActionErrors errors = new ActionErrors();

		if (!SessionManager.getInstance().isLoggedOnUser(request)) {
			return servlet.findForward("logon");
		}
		//get server ids
		int serverIds[] = ActivityReportAction.getServerIDs(request);

		DevDetailActivity bean= (DevDetailActivity) session.getAttribute("devDetReport");
		String next = request.getParameter("next.x");
		String prev = request.getParameter("prev.x");
		String req = request.getParameter("req");
		// The image buttons submit "next.x" and "prev.x" coordinates and override the req
		// parameter. Prev is checked last, so it wins when both are present.
		if (next != null )
			req = "Next";
		if (prev != null)
			req="Prev";

		//anything other than paging starts a new report
		if (bean ==null || !"Next".equals(req) && !"Prev".equals(req)) {
			// The cast relies on createBean returning a DevDetailActivity, including in subclasses
			// that override it.
			bean = (DevDetailActivity) createBean(serverIds);
			session.setAttribute("devDetReport", bean);
		}

		// For a fresh report req may be null; it is passed to the bean unchanged.
		bean.setRequest(req);
		String id = request.getParameter("id");
		if (id != null) {
			bean.setId(id);
		}
		bean.process();

		//transfer errors from bean to action and let the page show them
        HashMap hm = bean.getErrors();
        // When getErrors returns null, the session's existing "err" attribute is left as it was.
        if (hm != null) {
        	for (Iterator iter = hm.entrySet().iterator(); iter.hasNext();) {
				Map.Entry item = (Map.Entry)iter.next();
				ActionError err = (ActionError)item.getValue();
				errors.add((String)item.getKey(), err);
			}
	        session.setAttribute("err", errors);
        }
        return mapping.findForward("success");
	}

	/**Creates the report bean. Subclasses may override this to provide a different bean
	 */
	protected Object createBean(int serverIds[]) {
		// The server ids parsed from the request are passed to the bean's constructor.
		return new DevDetailActivity(serverIds);
	}

}
