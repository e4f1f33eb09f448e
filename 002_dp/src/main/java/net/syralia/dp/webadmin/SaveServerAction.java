/*
 * Handles a Struts form submission that adds one server to a cluster or removes a list of servers
 * held in the session. A request must first pass the session manager's logon check and then the
 * user's access-level check against the operation built by AdminOperationFactory.create(5). The
 * form's action string then picks the branch that calls the ClusterManager singleton. The outcome
 * text goes into a session attribute chosen by success and action. Control returns to the input
 * page after a failed create and otherwise goes to the success forward.
 */
package net.syralia.dp.webadmin;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.AdminOperationFactory;
import net.syralia.dp.apisrvint.AuthenticationManager;
import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.db.Server;
import net.syralia.util.db.ServerIdentificationImpl;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> that adds
 * or deletes cluster servers.
 */

public class SaveServerAction extends Action 
{
    public ActionForward perform(   ActionMapping mapping,
                                    ActionForm form,
                                    HttpServletRequest request,
                                    HttpServletResponse response )
        throws IOException, ServletException 
    {
        // Extract attributes we will need

        getLocale(request);
        getResources();
        HttpSession session = request.getSession();

        ServerForm serverForm = (ServerForm) form;
        ActionForward forward = null;
        String errMsg = "";
        boolean success = false;

        // A missing action defaults to create, so a form posted without that field adds a server.
        String action = serverForm.getAction();
        if (action == null) {
            action = "create";
        }

        // Is there a valid user logged on?  If not, forward to the login page

        if (!SessionManager.getInstance().isLoggedOnUser(request)) {
            // Returning here, before the access check, means a request without a logged-on user
            // never reaches the cluster manager.
            forward = servlet.findForward("logon");
            return (forward);
        }

        // Perform access right check.  If access is denied, forward to the failure page.
        try {
            // A missing "user" attribute makes the next line throw a NullPointerException, which
            // the catch turns into the failure forward.
            User user = (User) session.getAttribute("user");
            // A denial returns the failure forward without setting any session message.
            if (!AuthenticationManager.getInstance().getAccessLevel(user.getUsername()).isAuthorized(AdminOperationFactory.create(5)))
                return (mapping.findForward("failure"));
        } catch (Exception ex) {
            logMessage("SaveServerAction: " + ex.getMessage());
            return (mapping.findForward("failure"));
        }
		
        ClusterManager clusterMgr = ClusterManager.getInstance();
                
        try {
            // Matching ignores case. For "view" or any unmatched action, success stays false, so
            // an empty errorMessage is stored and control still reaches the success forward.
            if ("create".equalsIgnoreCase(action)) {
                                    
                clusterMgr.addServer(   new ServerIdentificationImpl(  serverForm.getClusterID(), 
                                                serverForm.getServerID()),
                                        serverForm.getName(), 
                                        serverForm.getType()     );
                                                
                
                success = true;
                
                errMsg = "Server '" + serverForm.getName() + "' added successfully.";
            }
            else if ("view".equalsIgnoreCase(action)) {
            }
            else if ( ("delete").equalsIgnoreCase(action) ) {
                                
                // The list must already be in the session under "target_servers". When it is null,
                // the exception thrown below is caught and reported as a failed delete in
                // navErrorMessage.
                ArrayList servers = (ArrayList) request.getSession().getAttribute("target_servers");
                        
                if ( servers == null)
                    throw new IllegalStateException( "Server list is null!");
                                
                ArrayList ids = new ArrayList();
                for ( int ii=0; ii<servers.size(); ii++) { 
                    Server aServer = (Server) servers.get(ii);
                    // Null entries are skipped, so the count covers only real servers: a list of
                    // three with one null removes two and reports "Deleted 2 server(s)
                    // successfully."
                    if ( aServer != null )
                        ids.add( new Integer( aServer.getID() ) );
                }
                                
                // An empty id list skips the removal call but still counts as success, reporting
                // "Deleted 0 server(s) successfully."
                if ( !ids.isEmpty() )
                    clusterMgr.removeServers( ids );
                                
                success = true;
                                
                errMsg = "Deleted " + ids.size() + " server(s) successfully.";
            }
            
            logMessage(errMsg);                        
            
        } catch( Exception e ) {            
            // Create is reported as "add"; a failed delete gives "Server delete failed. " followed
            // by the exception message.
            errMsg = "Server " + ("create".equalsIgnoreCase(action)? "add": action ) + " failed. " + e.getMessage();
            logMessage("SaveServerAction: Server " + action + " failed \n" + e.getMessage());    
            
            success = false;
        } finally {
            clusterMgr = null;
        }

        // Set the success or error message in the session.

        if ( success ) {
            session.setAttribute("successMessage", errMsg);
        } else {
            // Delete failures use navErrorMessage, while every other failure uses errorMessage.
            if ( ("delete").equalsIgnoreCase(action) )
                session.setAttribute("navErrorMessage", errMsg);
            else
                session.setAttribute("errorMessage", errMsg);
        }
        
        // Returning before the removal below keeps the form bean, so the input page can show the
        // entered values again.
        if ( !success && ("create").equalsIgnoreCase(action) )
            return new ActionForward(mapping.getInput());
        
        // Remove the obsolete form bean
                            
        if (mapping.getAttribute() != null) {
            // Any scope other than "request" is treated as session when the form bean is removed.
            if ("request".equals(mapping.getScope()))
                request.removeAttribute(mapping.getAttribute());
            else
                session.removeAttribute(mapping.getAttribute());
        }

        // Forward control to the specified success URI
    
        return (mapping.findForward("success"));
    }

    /**
     * Log message
     */

    private void logMessage(String errMsg) {
        // Every message from this action, success or failure, goes through this single Log call
        // with fixed arguments.
        Log.log(this, errMsg, 2, 6144);
    }
}
