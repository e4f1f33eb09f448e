package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.apisrvint.UserList;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Fills the LogonForm with one page of the logged-on users for the multiple-logon warning page,
 * with paging and optional re-sorting.
 */
public final class LogonWarnAction extends Action {

    /*************************************************
                          Methods
    *************************************************/

    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    throws IOException, ServletException {

        // act as a controller to handle the session timeout event
        getLocale(request);
        getResources();

        // get session for affected user
        HttpSession session = request.getSession();

        // Create an ActionErrors object, to collect any form validation
        //  errors discovered
        ActionErrors errors = new ActionErrors();
        LogonForm logonForm;

        // Without a form the list cannot be shown, so control returns to logon.
        if (form == null) {

            Log.log(this, "LogonWarnAction: LogonForm is null!", 2, 6144);
            return (servlet.findForward("logon"));

        } else {

            logonForm = (LogonForm)form;
            List userList = new ArrayList();

            // try to retrieve list of logged on users
            try {
                // get browser's request for page movement and sorting
                String pageDirection = request.getParameter("pageDirection");
                String sortNeeded = request.getParameter("sortNeeded");

                // get previously established sort class and sort order
                boolean sortAscending = logonForm.isSortAscending();
                String sortKey = logonForm.getSortKey();

                // get logged on users
                userList = SessionManager.getInstance().getLoggedOnUsers();

                // get max size of displayed list for current user
                int listSize = SessionManager.getInstance().getDisplayListLengthForUser(request);

                // create UserList for paging and sorting; paging goes on through the list kept in
                // the session
                UserList ul = (UserList) session.getAttribute("logonWarnList");
                if (ul == null || pageDirection == null) {
                    ul = new UserList(userList, listSize);
                    session.setAttribute("logonWarnList", ul);

                    // apply previously established or default sort order
                    ul.sort();
                }

                // "forward" and "reverse" move one page; any other value restarts at the first
                // page.
                if ("forward".equalsIgnoreCase(pageDirection)) {
                    userList = ul.next();
                } else if ("reverse".equalsIgnoreCase(pageDirection)) {
                    userList = ul.previous();
                } else {
                    // reset to start of list
                    ul.reset();
                    userList = ul.next();
                }

                if ((sortNeeded != null) && (sortNeeded.equalsIgnoreCase("yes"))) {
                    // Key names map to column indexes 0 to 3. An unknown key leaves the UserList's
                    // default.
                    if ("name".equalsIgnoreCase(sortKey))
                        ul.setSortKey(0);
                    else if ("serverhost".equalsIgnoreCase(sortKey))
                        ul.setSortKey(1);
                    else if ("browserhost".equalsIgnoreCase(sortKey))
                        ul.setSortKey(2);
                    else if ("logintime".equalsIgnoreCase(sortKey))
                        ul.setSortKey(3);
                    ul.setSortAscending(sortAscending);
                    ul.sort();
                    // After re-sorting, the page shown is what next() returns on the re-sorted
                    // list.
                    userList = ul.next();

                    // set sort indicator
                    logonForm.setSortKey(sortKey);
                    logonForm.setSortAscending(sortAscending);
                }

                // set paging model for displaying list
                int rangeStart = ul.getFrom();
                int rangeEnd = ul.getTo();
                int total = ul.getTotal();

                if (ul.hasPrevious())
                    logonForm.setStartOfList(false);
                else
                    logonForm.setStartOfList(true);
                if (ul.hasNext())
                    logonForm.setEndOfList(false);
                else
                    logonForm.setEndOfList(true);
                logonForm.setFirst(rangeStart);
                logonForm.setLast(rangeEnd);
                logonForm.setTotal(total);
            } catch (Exception ex) {
                // On failure the list holds whatever was assigned last, possibly an empty list,
                // and the page is still shown.
                logRetrieveError(ex);
            }

            logonForm.setUserList(userList);
            return (mapping.findForward("success"));
        }
    }

    private void logRetrieveError(Exception ex) {
        logMessage("Logged on user list could not be retrieved" + "\n" + ex.toString());
    }

    private void logMessage(String msg) {
        Log.log(this, msg, 2, 6144);
    }
}
