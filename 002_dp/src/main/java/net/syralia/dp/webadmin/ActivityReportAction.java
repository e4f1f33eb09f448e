package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.db.Server;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ActivityReportAction extends Action 
{
	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it). Return
	 * an <code>ActionForward</code> instance describing where and how control
	 * should be forwarded, or <code>null</code> if the response has already
	 * been completed.
	 *
	 * @param mapping The ActionMapping used to select this instance.
	 * @param form The optional ActionForm bean for this request (if any).
	 * @param req The HTTP request we are processing.
	 * @param resp The HTTP response we are creating.
	 *
	 * @exception IOException
	 *                if an input/output error occurs
	 * @exception ServletException
	 *                if a servlet exception occurs
	 */
	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException 
	{
		getLocale( req );
		getResources();

		HttpSession session = req.getSession();

		ActionErrors errors = new ActionErrors();

		// A user who is not logged on is sent to the logon page before any report is built.
		if (!SessionManager.getInstance().isLoggedOnUser(req) )
		{
			return servlet.findForward( "logon" );
		}
		else
		{
			// Determine the servers the report covers.

			int[] serverIds = getServerIDs(req);

			// A null filter gives the whole-system report, because genServersList treats a null or
			// empty list that way.
			ActivityReport report = new ActivityReport(serverIds);

			// The report is replaced in the session on every request.
			session.setAttribute("activityReport",report);

			// Get whatever errors may have occurred, and move them over
			// to an ActionErrors object so that the JSP can display them.

			HashMap errorMap = report.getErrors();
			if (errorMap != null)
			{
				Set errorSet = errorMap.entrySet();

				for (Iterator i = errorSet.iterator(); i.hasNext(); )
				{
					Map.Entry mapEntry = (Map.Entry) i.next();
					// Every value in the report's error map is expected to be an ActionError; any
					// other type fails this cast.
					ActionError errorTypeLabel = (ActionError) mapEntry.getValue();
					errors.add( (String)mapEntry.getKey(), errorTypeLabel);
				}

				// "err" is set only when the report has an error map; otherwise any value from an
				// earlier request is removed from the session.
				session.setAttribute("err", errors);		
			}
			else
			{
				session.removeAttribute("err");
			}
		}

		return mapping.findForward("success");
	}

	/**
	 * Obtain the IDs of the servers the report is restricted to.
	 * <ul>
	 * <li>If the Clear Filter button was pressed, the stored filter
	 * (CMCRepServers) is removed.</li>
	 * <li>If servers were selected (target_servers), their IDs become
	 * the stored filter.</li>
	 * </ul>
	 * Returns the stored filter, or <code>null</code> if there is none.
	 */
	public static int[] getServerIDs(HttpServletRequest req)
	{
		HttpSession session = req.getSession();
		// See if the Clear Filter button has been pressed, in which case
		// clear the filter.
		String action = req.getParameter("action");
		// The filter is cleared first, so a selection in the same request still becomes the new
		// filter.
		if( action != null && action.equals("clear_filter") )
		{
			session.removeAttribute("CMCRepServers");
		}

		// If servers have been selected, store their IDs as the filter
		// in CMCRepServers; otherwise keep whatever filter is stored there.

		ArrayList targetServers = (ArrayList)req.getSession().getAttribute("target_servers");
		if (targetServers != null)
		{
			int[] svIds = new int[targetServers.size()];
			for(int i = 0; i < targetServers.size(); i++)
			{
				Server svrVal = (Server)targetServers.get(i);
				if (svrVal != null)
				{
					// A null entry leaves its slot at 0, so the filter keeps the list's length.
					svIds[i] = svrVal.getID();
				}
			}
			// The selection is used once and then removed, so later requests reuse the stored
			// filter.
			session.removeAttribute("target_servers");
			session.setAttribute("CMCRepServers", svIds);
		}

		int[] serverIds = (int[]) session.getAttribute("CMCRepServers");

		return serverIds;
	}
}
