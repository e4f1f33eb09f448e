/*
 * Lists clusters, or the servers of one cluster, as a sorted page for the admin pages. After the
 * logon and access checks, perform builds a new ClusterList for "viewcluster" (the default) or a
 * ServerList for any other action. It applies the user's page size and the form's sort key and
 * order, takes the page named by the form's pageDirection, and copies the items, bounds and flags
 * into ServerForm. It forwards to the mapping forward whose name is the action itself, and passes
 * the request's "message" parameter on as "redirectedMessage".
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AbstractSortedList;
import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.ClusterList;
import net.syralia.dp.apisrvint.ServerList;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public final class ListServerAction extends Action {

	public ActionForward perform(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
		throws IOException, ServletException {

		// Extract attributes
		Locale locale = getLocale(request);
		MessageResources messages = getResources();
		HttpSession s = request.getSession();

		ActionErrors errors = new ActionErrors();
  
        String action = request.getParameter("action");
        String msg = request.getParameter("message");
        // Without an action parameter the cluster overview is shown.
        if (action == null) action = "viewcluster";

		if (! SessionManager.getInstance().isLoggedOnUser(request))  {
			return (servlet.findForward("logon"));
		}
    
        try {
			User user = (User) request.getSession().getAttribute("user");
			AdminIdentity ai = new AdminIdentity(user.getUsername(), user.getPassword());
			if (!(AuthenticationManager.getInstance().getAccessLevel(ai.getId()).isAuthorized(
					AdminOperationFactory.create(5)))) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("error.accesslevel"));
				return (mapping.findForward("failure"));
			}
		} catch (Exception ex) {
			Log.log(this, "InterruptedException: "+ex.getMessage(),4,6144);
			// An access refusal or any exception during the check, including a missing session
			// user, returns "failure".
			return (mapping.findForward("failure"));
		}

		if (form == null) {
			form = new ServerForm();
			if ("request".equals(mapping.getScope()))
				request.setAttribute(mapping.getAttribute(),form);
			else
				s.setAttribute(mapping.getAttribute(),form);
		}

		ServerForm serverForm = (ServerForm) form;

        AbstractSortedList list = null;
		
		List tmpList = new ArrayList();

        // A new list object is created on every request; the "server" session attribute set below
        // is not read back in this method.
        if ("viewcluster".equals(action)) {
            list = new ClusterList();
        } else {
            // The cluster name comes from the form; for "viewserver" an empty form value falls
            // back to the "cluster" request parameter, which may itself be null.
            String clName = serverForm.getTargetCluster();
            if ((clName == null || clName.length() ==0) && "viewserver".equalsIgnoreCase(action)) {
                clName = request.getParameter("cluster");
            }
            list = new ServerList(clName);
        }
        list.setPageSize(SessionManager.getInstance().getDisplayListLengthForUser(request));

		try {	
			String pageDirection = serverForm.getPageDirection();
			// initial view: start at the beginning of the list
			if (pageDirection == null || (pageDirection != null && pageDirection.length() == 0)) {
		        pageDirection = "forward";
				list.reset();
			}
			// order the list
			String sortKey = serverForm.getSortKey();
			// "none" is treated as "name". The sort key codes are name 0, type 1 and status 2, and
			// an unrecognized key leaves the list's own key in place.
			if ("none".equals(sortKey)) sortKey = "name";
			if ("name".equalsIgnoreCase(sortKey)) list.setSortKey(0);
            else if ("status".equalsIgnoreCase(sortKey)) list.setSortKey(2);
            else if ("type".equalsIgnoreCase(sortKey)) list.setSortKey(1);

	        boolean sortAscending = serverForm.isSortAscending();
			list.setSortAscending(sortAscending);
			
			// Sorting comes before paging so the page returned reflects the requested order.
			list.sort();
					
			if ("forward".equalsIgnoreCase(pageDirection)) {
				tmpList = list.next();
			} else if ("reverse".equalsIgnoreCase(pageDirection)) {
				tmpList = list.previous();
			} else {
                // Any other direction restarts at the first page.
                list.reset();
				tmpList = list.next();
			}


			int from = list.getFrom();
			int to = list.getTo();
			int total = list.getTotal();
			
			if (list.hasPrevious()) {
				serverForm.setStartOfList(false);
			} else {
				serverForm.setStartOfList(true);
			}
			if (list.hasNext()) {
				serverForm.setEndOfList(false);
			} else {
				serverForm.setEndOfList(true);
			}
			
			serverForm.setFirst(from);
			serverForm.setLast(to);
			serverForm.setTotal(total);
            serverForm.setSortKey(sortKey);
            serverForm.setSortAscending(sortAscending);
            // For "viewserver", the cluster's info and the server page go to the form and the list
            // is kept in the session as "server". Any other action sets the page as the cluster
            // list and removes that attribute.
            if ("viewserver".equals(action)) {
                serverForm.setSelectedCluster(((net.syralia.dp.apisrvint.ServerList)list).getClusterInfo());
                serverForm.setServerList(tmpList);
                s.setAttribute("server", list);
            } else {
                serverForm.setClusterList(tmpList);
                s.removeAttribute("server");
            }
		} catch (Exception ex) {
			logRetrieveError(ex);
		}
		
		serverForm.setAction(action);

		// Passes the incoming message on so the target page can show it.
		request.setAttribute("redirectedMessage", msg);

		// The forward name equals the action, so each action value in use needs a forward of the
		// same name in the mapping.
		return (mapping.findForward(action));
	}

	private void logRetrieveError(final Exception ex) {
		logMessage("Server list could not be retrieved\n"+ex.toString());
	}

	private void logMessage(String logStrg) {
		Log.log(this,logStrg,2,6144);
	}



}
