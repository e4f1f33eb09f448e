/*
 * Drives the log viewer pages. After the logon check it makes sure three session beans exist:
 * "logArchive", which wraps the first LogArchive registered with Log; "logFilter"; and "logList",
 * which pages through that archive using the filter. The "action" parameter then acts on them.
 * Navigation actions move or reset the list, report actions reset the filter and refill it from
 * request parameters, and the filter-setup and download actions forward at once. In every other
 * case the filter is reapplied, a page is prepared and list errors go to the session under "err".
 * getServerID is also called by other actions to map a cluster and server pair to a numeric id.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.Server;
import net.syralia.dp.db.ServerSQLObj;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogArchive;
import net.syralia.util.log.LogDestination;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * A class to handle setting up the data required for the view log pages.
 *
 */
public final class ViewLogAction extends Action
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
        String action = request.getParameter("action");

        if (action == null)
            action = "view";

        // erase earlier error messages
        if (session.getAttribute("err") != null) {
            // Errors stored by the previous request are dropped here, so messages appear once and
            // do not carry over to later pages.
            session.removeAttribute("err");
        }

        // Check for a valid logon
        SessionManager sessionManager = SessionManager.getInstance();
        if(!sessionManager.isLoggedOnUser(request)) {
            return servlet.findForward("logon");
        }

        LogArchiveBean logArchiveBean = (LogArchiveBean)
            session.getAttribute("logArchive");
        // The destinations are scanned in order and the first one that is a LogArchive is used.
        if (logArchiveBean == null) {

            // Retrieve the system LogArchive if we dont already have one
            Iterator it = Log.getInstance().getLogDestinations();
            LogArchive la = null;
            LogDestination ld;
            while (it.hasNext()) {
                ld = (LogDestination)it.next();
                if (ld instanceof LogArchive) {
                    la = (LogArchive)ld;
                    break;
                }
            }
            // Nothing is cached when no archive is found, so each later request repeats the search
            // and fails the same way until one is registered.
            if (la == null) {
                Log.log(this,
                        "ViewLogAction: No LogArchive is registered as a LogDestination",
                         4, 128);
                return (mapping.findForward("failure"));
            }
            logArchiveBean = new LogArchiveBean(la);
            session.setAttribute("logArchive", logArchiveBean);
        }
        LogFilterBean logFilterBean = (LogFilterBean)
            session.getAttribute("logFilter");
        if (logFilterBean == null) {
            logFilterBean = new LogFilterBean();
            session.setAttribute("logFilter", logFilterBean);
        }
        // When the request yields server ids, they replace the filter's displayed servers; a null
        // result leaves the earlier choice in place.
        int[] is = ActivityReportAction.getServerIDs(request);
        if (is != null) {
            logFilterBean.setServerDispI(is);
        }

        // The list bean is built once per session with the archive and filter; later requests move
        // or reset it instead of rebuilding it.
        LogListBean llb = (LogListBean) session.getAttribute("logList");
        if (llb == null) {
            llb = new LogListBean(logArchiveBean.getLogArchive(),
                                  logFilterBean);
            session.setAttribute("logList", llb);
        }
        // Filter setup forwards at once, so the list is neither moved nor prepared.
        if (action.equalsIgnoreCase("setup_filter")) {
            return mapping.findForward("filter");
        } else if (action.equalsIgnoreCase("next")) {
            llb.setForward();
        } else if (action.equalsIgnoreCase("previous")) {
            llb.setBackwards();
        } else if (action.equalsIgnoreCase("refresh")
                   || action.equalsIgnoreCase("view")) {
            // Refresh and view both return the list to its starting position with the current
            // filter.
            llb.reset();
        } else if (action.equalsIgnoreCase("session_report")) {
            // view log in a popup mode
            llb.reset();
            // The filter is reset first so that earlier criteria do not combine with the single
            // server and tag chosen for the popup.
            logFilterBean.reset();
            String cluster = request.getParameter("clusterId");
            String instance = request.getParameter("serverId");

            // set server id
            int[] i = new int[1];
            i[0] = getServerID(cluster, instance);
            logFilterBean.setServerDispI(i);

            String tag = request.getParameter("tag");
            logFilterBean.setTag(tag);
            // pop up mode is y
            llb.setPopupMode("y");
        } else if (action.equalsIgnoreCase("error_report")) {
        // view errors shown in dashboard
            llb.reset();
            logFilterBean.reset();
            // Severity is parsed as an integer, and the time bounds are millisecond values turned
            // into Dates; the value "0" leaves that bound unset.
            String severity = request.getParameter("Severity");
            logFilterBean.setServerDispI(is);
            logFilterBean.setSeverity(Integer.parseInt(severity));
            String sts = request.getParameter("timeStart");
            if (!sts.equals("0")) {
                logFilterBean.setStartTime(new Date(Long.parseLong(sts)));
            }
            sts = request.getParameter("timeEnd");
            if (!sts.equals("0")) {
                logFilterBean.setEndTime(new Date(Long.parseLong(sts)));
            }
            // pop up mode is n
            llb.setPopupMode("n");
        } else if (action.equalsIgnoreCase("clear_filter")) {
            // clear current filter
            logFilterBean.reset();
            // Clearing the filter also resets the list, leaves popup mode, and restores the
            // servers taken from the request.
            llb.reset();
            llb.setPopupMode("n");
          // any AppServer instance can be viewed
            logFilterBean.setServerDispI(is);
        } else if (action.equalsIgnoreCase("clear_log")) {
            // clear current log
            if (!logArchiveBean.getLogArchive().clear()) {
            // clear() returning false means the archive was not cleared; both outcomes are logged,
            // at levels 4 and 2, and put in the "LogListError" request attribute for the page.
            String message = "Unable to clear the Log";
            Log.log(this, message, 4, 544);
            request.setAttribute("LogListError", message);
        } else {
            String message = "Log cleared";
            Log.log(this, message, 2, 544);
            request.setAttribute("LogListError", message);
        }
            // The list is reset after clearing so that paging starts again on the emptied archive.
            llb.reset();
        } else if (action.equalsIgnoreCase("download")) {
            // The session flag records whether the download was asked for without the filter ("n")
            // or with it ("y"), and the request forwards to "download" without preparing a page.
            session.setAttribute("downloadFilter", "n");
            return mapping.findForward("download");
        } else if (action.equalsIgnoreCase("downloadFilter")) {
            session.setAttribute("downloadFilter", "y");
            return mapping.findForward("download");
        }

        // The filter is applied just before the page is prepared so that the changes made above
        // take effect; unknown actions fall through to here with the list unchanged.
        llb.setFilter(logFilterBean);
        llb.preparePage();
        // A null map means no errors; otherwise each key is cast to a String property name and
        // each value to an ActionError.
        HashMap h = llb.getErrors();
        if (h != null) {
            ActionError ae;
            for (Iterator i = h.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry e = (Map.Entry) i.next();
                ae = (ActionError) e.getValue();
                errors.add((String) e.getKey(), ae);
            }
            session.setAttribute("err", errors);
        }
        return mapping.findForward("success");
    }

    /**
     * Builds a lookup key from the cluster and server ids, queries the server table of a new
     * ConfigDB, and returns the matching server's numeric ID. It returns 0 when no record matches.
     */
    static public int getServerID(String cl, String ins) {
        ConfigDB cd = new ConfigDB();
        ServerSQLObj sso = new ServerSQLObj();

        sso.setClusterId(cl);
        sso.setServerId(ins);
        Server s = (Server)cd.server.get(sso);
        if (s != null) 
            return s.getID();
        else 
            return 0;
    }
}
