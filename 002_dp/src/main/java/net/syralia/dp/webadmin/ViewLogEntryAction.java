/*
 * Shows one log entry picked by id. It needs the "logArchive" and "logFilter" beans that
 * ViewLogAction puts in the session, and forwards to "failure" when either bean or the "idField"
 * parameter is missing. The filter is set to the requested server and to the entry id, a new
 * LogListBean prepares a page, and the id is set back to the empty string once the items are read.
 * The first item found is passed to the page as a LogEntryBean under "LogEntry". An empty result
 * adds the "error.log.logIdNotFound" error.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogArchive;
import net.syralia.util.log.LogArchiveFilter;
import net.syralia.util.log.LogEntry;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * A class to handle setting up the data required for View Log Entry page.
 *
 */
public final class ViewLogEntryAction extends Action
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
        HttpSession session = request.getSession();
        ActionErrors errors = new ActionErrors();

        // Check for a valid logon
        SessionManager sessionManager = SessionManager.getInstance();
        if(!sessionManager.isLoggedOnUser(request)) {
            // This page uses "session_timeout" instead of "logon" when the user is not logged on.
            return servlet.findForward("session_timeout");
        }

        LogArchiveBean logArchiveBean = (LogArchiveBean)
            session.getAttribute("logArchive");
        LogFilterBean logFilterBean = (LogFilterBean)
            session.getAttribute("logFilter");
        // Both beans are required because the entry is read from the archive through the filter.
        if (logArchiveBean == null || logFilterBean == null) {
            Log.log(this,
                    "ViewLogEntryAction: Missing session beans logArchive and logFilter",
                    4, 128);
            return (mapping.findForward("failure"));
        }
        String id = request.getParameter("idField");
        // Both a missing id and an empty id end in "failure".
        if (id == null || id.equals("")) {
            Log.log(this,
                    "ViewLogEntryAction: Missing argument idField",
                    4, 128);
            return (mapping.findForward("failure"));
        }

        String cluster = request.getParameter("clusterId");
        String instance = request.getParameter("serverId");

        // set server id
        int[] i = new int[1];
        // The server choice stays on the filter bean from the session; an unmatched cluster and
        // server pair gives id 0.
        i[0] = ViewLogAction.getServerID(cluster, instance);
        logFilterBean.setServerDispI(i);

        LogArchiveFilter logArchiveFilter = logFilterBean.getLogArchiveFilter();
        LogArchive logArchive = logArchiveBean.getLogArchive();
        logArchiveFilter.setId(id);
        // A new list bean is built for each request, so the paged "logList" bean in the session is
        // not moved.
        LogListBean llb = new LogListBean(logArchive,
                                          logFilterBean);
        llb.setFilter(logFilterBean);
        llb.preparePage();
        HashMap h = llb.getErrors();
        if (h != null) {
            ActionError ae;
            for (Iterator j = h.entrySet().iterator(); j.hasNext(); ) {
                Map.Entry e = (Map.Entry) j.next();
                ae = (ActionError) e.getValue();
                errors.add((String) e.getKey(), ae);
            }
            // List errors go to the session under "err", the same key that ViewLogAction clears at
            // the start of its next request.
            session.setAttribute("err", errors);
        } 
        ArrayList l = (ArrayList) llb.getLogItems();
        // The id is set back to the empty string once the items are read, so the filter no longer
        // limits results to this entry.
        logArchiveFilter.setId("");
        if (l.size() == 0) {
            String message = "Unable to find Log record for id = " + id;
            errors.add("LogError",
                       new ActionError("error.log.logIdNotFound",
                                       new Integer(id)));
        } else {
            // When several entries are returned, only the first is shown.
            LogEntry le = (LogEntry) l.get(0);
            request.setAttribute("LogEntry", new LogEntryBean(le));
        }

        // saveErrors runs on every path that reaches here, including the case with no errors.
        saveErrors(request, errors);
        return (mapping.findForward("success"));
    }
}
