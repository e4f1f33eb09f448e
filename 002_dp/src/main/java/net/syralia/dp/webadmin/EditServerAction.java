package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.apisrvint.ServerList;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.db.Server;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that resolves which servers a server-level operation targets, stores them in the
 * session, and forwards to the page named by the "action" request parameter. Access needs a
 * logged-on user whose access level authorizes operation 5.
 */
public final class EditServerAction extends Action {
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
	public ActionForward perform(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// Extract attributes we will need
		getLocale(request);
		getResources();
		HttpSession session = request.getSession();
		String action = request.getParameter("action");
		// Without an "action" parameter the request is handled as "create", which matches none of
		// the branches below and ends at the "success" forward.
		if (action == null)
			action = "create";
		ActionErrors errors = new ActionErrors();
		// check if user is logged on
		SessionManager sm = SessionManager.getInstance();
		// An unauthenticated request goes to the global "logon" forward before the session user is
		// read, so the cast and dereference of "user" below rely on this check.
		if (!sm.isLoggedOnUser(request))
			return servlet.findForward("logon");
		// Tells the catch block whether the failure came before or after the authorization check.
		// A failure after authorization is reported on the input page.
		boolean authorized = false;
		try {

			// Assumes a logged-on session holds a User under "user". If it does not, the exception
			// is caught below and the request is sent to "failure".
			User u = (User) request.getSession().getAttribute("user");
			AdminIdentity aid = new AdminIdentity(u.getUsername(),
					u.getPassword());

			AuthenticationManager am = AuthenticationManager.getInstance();

			// check if user is authorized
			if (!am.getAccessLevel(aid.getId()).isAuthorized(AdminOperationFactory.create(5)))
			{
				// Report error and return
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
				// The error added above is never saved to the request, because this return comes
				// before saveErrors.
				return (mapping.findForward("failure"));
			}
			authorized = true;
			ServerForm serverForm = null;
			// With no form bean supplied, a fresh one is created and stored under the mapping's
			// attribute, in request or session scope as the mapping says. Any scope other than
			// "request" goes to the session.
			if (actionForm == null) {
				serverForm = new ServerForm();
				String scope = mapping.getScope();
				if ("request".equals(scope))
					request.setAttribute(mapping.getAttribute(), serverForm);
				else
					session.setAttribute(mapping.getAttribute(), serverForm);
			} else
				serverForm = (ServerForm) actionForm;

			ClusterManager clm = ClusterManager.getInstance();
			// Every action in this list needs a set of target servers. Keep it in step with the
			// forward chain at the end of the method, or a new page will find no "target_servers".
			if ("shutdown".equalsIgnoreCase(action)
					|| "restart".equalsIgnoreCase(action)
					|| "start".equalsIgnoreCase(action)
					|| "stop".equalsIgnoreCase(action)
					|| "sync_cluster".equalsIgnoreCase(action)
					|| "audit".equalsIgnoreCase(action)
					|| "delete".equalsIgnoreCase(action)
					|| "activityreport".equalsIgnoreCase(action)
					|| "devicereport".equalsIgnoreCase(action)
					|| "error_report".equalsIgnoreCase(action)
					|| "aic".equalsIgnoreCase(action)
					|| "clusterinfo".equalsIgnoreCase(action)
					|| "database".equalsIgnoreCase(action)
					|| "devprotosec".equalsIgnoreCase(action)
					|| "logreport".equalsIgnoreCase(action)
					|| "core".equalsIgnoreCase(action)
					|| "db".equalsIgnoreCase(action)
					|| "email".equalsIgnoreCase(action)
					|| "console".equalsIgnoreCase(action)
					|| "mdhserver".equalsIgnoreCase(action)
					|| "remoteapp".equalsIgnoreCase(action)
					|| "remotemgmt".equalsIgnoreCase(action)
					|| "replication".equalsIgnoreCase(action)
					|| "serverinfo".equalsIgnoreCase(action)
					|| "serverport".equalsIgnoreCase(action)
					|| "serverstat".equalsIgnoreCase(action)
					|| "smtpserver".equalsIgnoreCase(action)
					|| "ddns".equalsIgnoreCase(action)
					|| "webserver".equalsIgnoreCase(action)
					|| "sysperf".equalsIgnoreCase(action)) {
				// get a list of all the servers that are to take part in the
				// action
				ServerList sl = (ServerList) session.getAttribute("server");
				// Targets are picked by precedence: checkboxes ID1..IDn on the current page first,
				// then the form's target cluster, then the form's single target server. A later
				// source is used only when the earlier ones yielded nothing.
				ArrayList targetServers = new ArrayList();

				// first check to see if any individual server was selected on
				// the page
				if (sl != null)
					for (int i = 1; i <= sl.getPageSize(); i++) {
						// Parameter names run from "ID1" to "ID" + page size, e.g. "ID1".."ID20"
						// for a page size of 20. A value that is not an integer throws
						// NumberFormatException, which is logged by the catch block.
						String serverID = request.getParameter(new StringBuffer(
								"ID").append(Integer.toString(i)).toString());

						if (serverID != null)
							targetServers.add(clm.getServer(Integer
									.parseInt(serverID)));
					}
				// if an individual selection has not been made, check if any
				// cluster selection
				// has been made
				if (targetServers.size() == 0)
					if (serverForm.getTargetCluster() != null
							&& serverForm.getTargetCluster().length() > 0)
						targetServers.addAll(clm.getServersInCluster(serverForm
								.getTargetCluster()));

					// lastly, if a cluster selection has not been made, check
					// if a single server
					// selection has been made
					else if (serverForm.getTargetServer() != null
							&& serverForm.getTargetServer().length() > 0)
						targetServers.add(clm.getServer(serverForm
								.getTargetServer()));

				// The IDs are recorded as strings so the form can mark the chosen servers. An
				// empty target list leaves an empty selection, and that is still stored in the
				// session.
				ArrayList selectedServers = new ArrayList();
				for (int i = 0; i < targetServers.size(); i++)
					selectedServers.add(String
							.valueOf(((Server) targetServers.get(i)).getID()));
				serverForm.setSelectedServers(selectedServers);

				// save the target servers in the session
				session.setAttribute("target_servers", targetServers);
			}

			// Choosing a single server while in cluster view switches the form to server view and
			// clears the selection carried over from the cluster view.
			if ("viewcluster".equalsIgnoreCase(serverForm.getMode())
					&& "viewserver".equalsIgnoreCase(action)) {
				serverForm.setMode("viewserver");
				serverForm.setSelectedServers(new ArrayList());
			}

			if ("viewcluster".equalsIgnoreCase(serverForm.getMode()))
				session.setAttribute("listMode", "viewcluster");
			else if ("viewserver".equalsIgnoreCase(serverForm.getMode())) {
				// In server view the selected cluster's name is kept in the session so the list
				// page can stay scoped to that cluster.
				session.setAttribute("listMode", "viewserver");
				if (serverForm.getSelectedCluster() != null)
					session.setAttribute("clusterID", serverForm
							.getSelectedCluster().getName());
			}
		} catch (Exception e) {
			// Exceptions are logged. Once authorization has passed, the error is shown on the input
			// page, so no action page runs on a target list left from an earlier request.
			e.printStackTrace();
			Log.log(this, "EditServerAction: " + e.getMessage(), 4, 6144);
			if (!authorized)
				return (mapping.findForward("failure"));
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.unknown", e.getMessage()));
		}

		if (!errors.empty()) {
			// Report error and return
			saveErrors(request, errors);
			// Forwarding to the input page lets it show the saved errors.
			return (new ActionForward(mapping.getInput()));
		}

		// Forward control to the specified success URI
		if ("shutdown".equalsIgnoreCase(action)
				|| "restart".equalsIgnoreCase(action)
				|| "start".equalsIgnoreCase(action)
				|| "stop".equalsIgnoreCase(action)
				|| "sync_cluster".equalsIgnoreCase(action)
				|| "audit".equalsIgnoreCase(action))
			return (mapping.findForward("shutdown"));
		else if ("activityreport".equalsIgnoreCase(action))
			return (mapping.findForward("activity"));
		else if ("devicereport".equalsIgnoreCase(action))
			return (mapping.findForward("device"));
		else if ("error_report".equalsIgnoreCase(action))
			return (mapping.findForward("error"));
		else if ("logreport".equalsIgnoreCase(action))
			return (mapping.findForward("log"));
		else if ("delete".equalsIgnoreCase(action))
			return (mapping.findForward("delete"));
		else if ("viewserver".equalsIgnoreCase(action))
			return (mapping.findForward("viewserver"));
		else if ("viewcluster".equalsIgnoreCase(action))
			return (mapping.findForward("viewcluster"));
		else if ("aic".equalsIgnoreCase(action))
			return (mapping.findForward("aic"));
		else if ("clusterinfo".equalsIgnoreCase(action))
			return (mapping.findForward("clusterinfo"));
		else if ("database".equalsIgnoreCase(action))
			return (mapping.findForward("database"));
		else if ("devprotosec".equalsIgnoreCase(action))
			return (mapping.findForward("devprotosec"));
		else if ("console".equalsIgnoreCase(action))
			return (mapping.findForward("console"));
		else if ("core".equalsIgnoreCase(action))
			return (mapping.findForward("core"));
		else if ("email".equalsIgnoreCase(action))
			return (mapping.findForward("email"));
		else if ("db".equalsIgnoreCase(action))
			return (mapping.findForward("db"));
		else if ("mdhserver".equalsIgnoreCase(action))
			return (mapping.findForward("mdhserver"));
		else if ("remoteapp".equalsIgnoreCase(action))
			return (mapping.findForward("remoteapp"));
		else if ("remotemgmt".equalsIgnoreCase(action))
			return (mapping.findForward("remotemgmt"));
		else if ("replication".equalsIgnoreCase(action))
			return (mapping.findForward("replication"));
		else if ("serverinfo".equalsIgnoreCase(action))
			return (mapping.findForward("serverinfo"));
		else if ("serverport".equalsIgnoreCase(action))
			return (mapping.findForward("serverport"));
		else if ("serverstat".equalsIgnoreCase(action))
			return (mapping.findForward("serverstat"));
		else if ("smtpserver".equalsIgnoreCase(action))
			return (mapping.findForward("smtpserver"));
		else if ("ddns".equalsIgnoreCase(action))
			return (mapping.findForward("ddns"));
		else if ("webserver".equalsIgnoreCase(action))
			return (mapping.findForward("webserver"));
		else if ("sysperf".equalsIgnoreCase(action))
			return (mapping.findForward("sysperf"));
		else
			return (mapping.findForward("success"));
	}

	private void logMessage(String message) {
		Log.log(this, message, 2, 6144);
	}
}
