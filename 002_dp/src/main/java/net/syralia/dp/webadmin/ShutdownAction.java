/*
 * Runs a server control operation (shutdown, restart, start, stop, audit or cluster sync) on the
 * servers the session lists under target_servers, after checking login and access level. Each
 * server goes to ServerStarter when it is the local one and to ClusterManager when it is remote,
 * and remote servers are handled first. Failures are counted instead of stopping the loop, and one
 * message goes into the session as successMessage or errorMessage before forwarding.
 */
package net.syralia.dp.webadmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminIdentity;
import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.db.Server;
import net.syralia.dp.main.ServerStarter;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class for server shutdown and restart
 *
 */

public final class ShutdownAction extends Action {

	/**
	 * File name looked up under the webadmin web application of the Tomcat home when the local
	 * server is shut down.
	 */
	private static final String SHUTDOWN_PAGE = "server_shutdown.html";

	public ActionForward perform(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
								 throws IOException, ServletException {
		
		boolean isLocal = false;			
		String message = "";
		int errorCount = 0;
		getLocale(request);
		getResources();
		HttpSession session = request.getSession();
		ActionErrors errors = new ActionErrors();

		// check login credentials
		if (!SessionManager.getInstance().isLoggedOnUser(request)) {
				return (servlet.findForward("logon"));
		}

        // The form's action field picks the operation; when it is absent the operation defaults to
        // restart.
        String operationMode = ((ServerForm) form).getAction();
		if ( operationMode == null ) {
			operationMode = "restart";
		} 

		
		try {


			// Before we do anything else, let's check that this user is authorized.
			// Create the AdminIdentity object.
            User user = (User) request.getSession().getAttribute("user");
            // A missing user attribute makes this throw, and the outer catch turns that into an
            // error message instead of a forward to logon.
            AdminIdentity adminIdentity = new AdminIdentity(user.getUsername(), user.getPassword());
	
			// Check the user's access level.
			if (!AuthenticationManager.getInstance().getAccessLevel(adminIdentity.getId())
					.isAuthorized(AdminOperationFactory.create(5))) {

                // Not authorized; report why.
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
                // Unauthorized users are forwarded to failure before any server is touched.
                return (mapping.findForward("failure"));
            }


			ServerStarter serverStarter = ServerStarter.getInstance();
			ClusterManager clusterManager = ClusterManager.getInstance();
			
			// Expected to be a list of Server objects stored in the session; null leaves the work
			// list empty, so the run reports success with nothing done.
			ArrayList servers= (ArrayList) request.getSession().getAttribute("target_servers");
			LinkedList serverList = new LinkedList();

			if (servers != null) {
				// Build ordered list of servers to process. Remote first, local last.
				for (int i = 0; i < servers.size(); i++) {
					Server server = (Server) servers.get(i);

					// Remote servers are pushed to the front and local ones to the back, so every
					// remote server is processed before the local one; for input [L, R1, R2] the
					// work list becomes [R2, R1, L].
					if (clusterManager.isLocalServer(server.getID())) {
						serverList.addLast(server);
					} else {
						serverList.addFirst(server);
					}
					
				}
			}

			for (int i = 0; i < serverList.size(); i++) {

				Server server = (Server) serverList.get(i);

				// A null entry aborts the whole run through the outer catch, leaving the remaining
				// servers unprocessed.
				if (server == null) {
					throw new RuntimeException("Error accessing target server information.");
				}

				if (operationMode.equals("shutdown")) {
					Log.log(this, "ShutdownAction: Shutting down server " + server.getFullName(), 2, 6144);
					try {
						// For the local server the shutdown page is written and the writer closed
						// before ServerStarter.shutdown is called, so the response is already
						// complete.
						if (clusterManager.isLocalServer(server.getID())) {
							isLocal = true;
							response.setContentType("text/html");
							PrintWriter out = response.getWriter();
							out.println(getShutdownPage());
							out.close();
							serverStarter.shutdown();
						} else {
							// update the server status before shutting it down
							ArrayList servers2 = new ArrayList();
							// A remote server has its status set first and is then sent the
							// shutdown as a one-element list built from its server info.
							servers2.add(clusterManager.getServerInfo(server));
							clusterManager.setStatus(server, 3);
							clusterManager.shutdownServers(servers2);
						}
					} catch (Exception e) {
						errorCount++;
						// A refused connection is reported as a non-responding target instead of
						// with the raw exception text.
						if (e.getMessage() != null && e.getMessage().startsWith("Connection refused:")) {
							message = "Target server not responding. Server may be already shutdown.";
						} else {
							message = "Error in server '" + operationMode + "'. " + e.getMessage();
						}
						logMessage(message);
					}
				} else if (operationMode.equals("restart")) {
					Log.log(this, "ShutdownAction: Restarting server " + server.getFullName(), 2, 6144);
					try {
						if (clusterManager.isLocalServer(server.getID())) {
							isLocal = true;
							serverStarter.restart();
						} else {
							ArrayList servers2 = new ArrayList();
							servers2.add(clusterManager.getServerInfo(server));
							clusterManager.restartServers(servers2);
						}
						// The restart flag is cleared only after the restart call returned without
						// throwing.
						clusterManager.setNeedsRestart(server, false);
					} catch (Exception e) {
						errorCount++;
						message = "Error in server '" + operationMode + "'. " + e.getMessage();
						logMessage(message);
					}
				} else if (operationMode.equals("start")) {
					Log.log(this, "ShutdownAction: Starting server  " + server.getFullName(), 2, 6144);
					try {
						if (clusterManager.isLocalServer(server.getID())) {
							isLocal = true;
							serverStarter.start();
						} else {
							ArrayList servers2 = new ArrayList();
							servers2.add(clusterManager.getServerInfo(server));
							clusterManager.startServers(servers2);
						}
						clusterManager.setNeedsRestart(server, false);
						// After a successful start the restart flag is cleared and the status
						// updated; an exception skips both.
						clusterManager.setStatus(server, 1);
					} catch (Exception e) {
						errorCount++;
						message = "Error in server '" + operationMode + "'. " + e.getMessage();
						logMessage(message);
					}
				} else if (operationMode.equals("stop")) {
					Log.log(this, "ShutdownAction: Stopping server  " + server.getFullName(), 2, 6144);
					try {
						if (clusterManager.isLocalServer(server.getID())) {
							isLocal = true;
							serverStarter.stop();
						} else {
							ArrayList servers2 = new ArrayList();
							servers2.add(clusterManager.getServerInfo(server));
							clusterManager.stopServers(servers2);
						}
						clusterManager.setStatus(server, 4);
					} catch (Exception e) {
						errorCount++;
						message = "Error in server '" + operationMode + "'. " + e.getMessage();
						logMessage(message);
					}
				} else if (operationMode.equals("audit")) {
					Log.log(this, "ClusterAction: Audit replication data on server  " + server.getFullName(), 2, 6144);
					try {
                        if(clusterManager.isLocalServer(server.getID())) {
							isLocal = true;
							serverStarter.auditServer();
						} else {
							ArrayList servers2  = new ArrayList();
							servers2.add(clusterManager.getServerInfo(server));
							clusterManager.auditServers(servers2);
						}
					} catch (Exception e) {
						errorCount++;
						message = "Error in server '" + operationMode + "'. " + e.getMessage();
						logMessage(message);
					}
				} else if (operationMode.equals("sync_cluster")) {
					try {
                        // Sync runs only from the local entry; remote entries in the list are
                        // passed over without counting an error.
                        if (clusterManager.isLocalServer(server.getID())) {
							Log.log(this, "ClusterAction: Synchronize replicated cluster data request from " + server.getFullName(), 2, 6144);
							isLocal = true;
							clusterManager.syncCluster();
						}
					} catch (Exception e) {
						errorCount++;
						message = "Error in server '" + operationMode + "'. " + e.getMessage();
						logMessage(message);
					}
				} else {
					// An unrecognized mode counts one error per server, so three servers give
					// errorCount 3.
					errorCount++;
					message = "Unknown action '" + operationMode + "'.";
					logMessage(message);
				}
			}
			if (errorCount>0) {
				// For shutdown, the last per-server message is kept (for example the
				// not-responding text) instead of the generic summary.
				if(!operationMode.equals("shutdown")) {
					message = "Operation '" + operationMode + "' failed for " + errorCount + " server(s). See the server log.";
				}
			} else {
				message  = "Server " + operationMode + " successful.";
				// After stopping the local server, the success message adds a reminder to start it
				// again.
				if (operationMode.equals("stop") && isLocal) {
					message = message + " Start the server(s) before  attempting any other operation.";
				}
			}
         
           
		} catch (Exception e) {
			errorCount++;
			message  = "Error in server '" + operationMode + "'. " + e.getMessage();
			logMessage(message);
         
		}
		
		// errorCount alone chooses between successMessage and errorMessage, so a single failed
		// server among many marks the whole run as failed.
		if (errorCount == 0) {
			// put the action result in the session
			session.setAttribute("successMessage", message);
		}
		else {
			session.setAttribute("errorMessage", message);
		}

		// Drops the form bean from the scope the mapping names, so the next visit starts with a
		// fresh form.
		if (mapping.getAttribute() != null) {
          if ("request".equals(mapping.getScope())) {
            request.removeAttribute(mapping.getAttribute());
          } else {
            session.removeAttribute(mapping.getAttribute());
          }
		}
		if(errorCount == 0) {
			// A successful local restart ends the user's session and goes to the restart forward
			// instead of the usual success page.
			if(operationMode.equals("restart") && isLocal) {
				// invalidate the user session
				session.removeAttribute("user");
				session.invalidate();
				return (mapping.findForward("restart"));
			}
			return (mapping.findForward("success"));
		}
		else {
       		// Any failure returns to the mapping's input page, with the error message left in the
       		// session.
       		return (new ActionForward(mapping.getInput()));
		}
	}

	private String getShutdownPage() {
		StringBuffer shutdownPageBuffer = new StringBuffer();
		// The path is built from the server.tomcat.home system property; if that property is
		// unset, the path begins with "null".
		String shutdownPage = System.getProperty("server.tomcat.home") + File.separator + "webapps" + File.separator + "webadmin" + File.separator + SHUTDOWN_PAGE;
		try {
			BufferedReader in 	= new BufferedReader(new FileReader(shutdownPage));
			String  line;
			// Lines are joined with no separator, so line breaks in the file are lost; on an I/O
			// error the text read so far, possibly empty, is returned.
			while ((line = in.readLine()) != null) {
				shutdownPageBuffer.append(line);
			}
		} catch (IOException e) {
			Log.log(this, "I/O error: " + e.getMessage(), 4, 6144);
		}	 

		return shutdownPageBuffer.toString();

	}

	private void logMessage(String message) {
		Log.log(this, "ShutdownAction: " + message, 4, 6144);
	}
}
