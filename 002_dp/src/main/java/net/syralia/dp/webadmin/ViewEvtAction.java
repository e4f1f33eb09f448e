/*
 * Builds the events report for the admin pages. After the logon check it reuses the EventsReport
 * kept in the session under "eventsReport", or creates and stores one, then passes it the
 * requested action. For "session_report" the report is narrowed to one server and one session id
 * before process() runs; other actions build it without that narrowing. The "action" parameter
 * defaults to "view", and server ids come from ViewLogAction.getServerID.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;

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

/**
 * The ActionServlet basis for doing a report on the events
 */
public final class ViewEvtAction extends Action
{
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws IOException, ServletException 
    {
        // Extract attributes we will need
        getLocale(request);
        getResources();
        ActionErrors errors = new ActionErrors();
        String action = request.getParameter("action");
        if (action == null) {
            // A request with no action parameter is treated as a plain view of the report.
            action = "view";
        }
        HttpSession session = request.getSession();

        // Check for a valid logon
        SessionManager sessionManager = SessionManager.getInstance();
        // Users who are not logged on go to the global "logon" forward before any session state is
        // read or created.
        if (!sessionManager.isLoggedOnUser(request)) {
            return servlet.findForward("logon");                                      
        }
        // If any errors were found, go back to original page
        if (!errors.empty()) {
            saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }

        // The report object is kept in the session, so it is created on the first visit and reused
        // by later requests in the same session.
        EventsReport er = (EventsReport)
            session.getAttribute("eventsReport");
        if (er == null) {
            er = new EventsReport();
            session.setAttribute("eventsReport", er);
        }
        // The action is recorded on the report before any narrowing, so process() sees the current
        // request type.
        er.setRequest(action);

        // AppServer instance report to see current session
        if (action.equalsIgnoreCase("session_report")) {
            String cluster = request.getParameter("clusterId");
            String instance = request.getParameter("serverId");
            String id = 
                request.getParameter("sessId");

            // setServers takes an array, so the single server is wrapped in a one-element array;
            // getServerID yields 0 when no server matches the cluster and server pair.
            int[] is = new int[1];
            is[0] = ViewLogAction.getServerID(cluster, instance);
            er.setServers(is);
            er.setSessId(id);
        } 

        // Build the Activity report
        er.process();

        return mapping.findForward("success");
    }

}
