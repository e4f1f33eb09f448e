package net.syralia.dp.webadmin.property;

import java.io.IOException;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.db.Server;

import org.apache.struts.action.ActionMapping;

/**
 * Base action for property pages which support individual server editing
 */
public abstract class AbstractEditPropertyAction extends AbstractPropertyAction
{
    /**
     * Get the non-null form bean class for this property action.  This facilitates
     * pre-populating the form with default property values when necessary.
     *
     * @return The non-null form bean class.
     */
    abstract Class getFormClass();

    /**
     * Get the target server either from the form or session variable
     *
     * @param request The servlet request we are processing
     * @param form The form parameters
     *
     * @return The selected server
    */
    Server getTargetServer(HttpServletRequest request, AbstractPropertyForm form)
    {
        // Stays null when neither the form nor the session names a server.
        Server server = null;

        // Having form and the value set for the target server is the preferred first choice
        if ((form != null) && (form.getTargetServer() != null) && (form.getTargetServer().length() > 0))
        {
            // A non-empty form value always wins over the session, even if the name resolves to no
            // server.
            String targetServerFullName = form.getTargetServer();
            ClusterManager manager = ClusterManager.getInstance();

            // Get server by its fully specified name
            server = manager.getServer(targetServerFullName);
        }
        else
        {
            // The target server name isn't being passed in as a form parameter so get it from session. Get the first server.
            ArrayList serverList = (ArrayList)request.getSession().getAttribute("target_servers");
            // The session list only needs to be present and non-empty; its first entry is used.
            if( (serverList != null) && (serverList.size() > 0) )
                server = (Server) serverList.get(0);
        }

        return server;
    }


    /**
     * Execute the action specific to a property page.  This method should use its types to
     * exercise any of the helper methods defined in <code>AbstractPropertyAction</code>.
     *
     * <p>This is a convenience method.  Its function is synonymous with the perform() method
     * specified in <code>Action</code>.  Exceptions should be allowed to bubble up.
     *
     * @param mapping The mapping used to select this instance, or null if the mapping is not used.
     * @param form The optional ActionForm bean for this request, or null if this bean is not used
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @param action The action this request is requesting (i.e. view, edit, save)
     * @param target The selected target server which can be null for default cases
     * @param server The server we're returning MBean data from
     * @param objectName The ObjectName for the standard property MBean
     *
     * @return A result message.
     *
     * @exception java.io.IOException if an input/output error occurs
     * @exception javax.servlet.ServletException if a servlet exception occurs
     */
    abstract String performPropertyEdit(ActionMapping mapping, AbstractPropertyForm form,
        HttpServletRequest request, HttpServletResponse response, String action, Server target,
        MBeanServer server, ObjectName objectName)
        throws IOException, ServletException;


    /**
     * Execute the action for any property page which supports individual server editing.
     * Sub-classes should override the <code>performPropertyEdit</code> instead of this method.
     *
     * <p>This is a convenience method.  Its function is synonymous with the perform() method
     * specified in <code>Action</code>.</p>
     *
     * @param mapping The mapping used to select this instance, or null if the mapping is not used
     * @param form The optional ActionForm bean for this request, or null if this bean is not used
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @param action The action this request is requesting (i.e. view, edit, save)
     * @param target The selected target server which can be null for default cases
     * @param server The server we're returning MBean data from
     * @param objectName The ObjectName for the standard property MBean
     *
     * @return Always null.
     * @exception java.io.IOException if an input/output error occurs
     * @exception javax.servlet.ServletException if a servlet exception occurs
     */
    String performPropertyAction(ActionMapping mapping, AbstractPropertyForm form,
        HttpServletRequest request, HttpServletResponse response, String action, Server target,
        MBeanServer server, ObjectName objectName)
        throws IOException, ServletException
    {
        // A missing form bean is created from getFormClass and stored under the mapping's
        // attribute, so that the view can find it.
        if(form == null)
        {
            // Try to create a default instance from the form class specified by the sub-class
            try
            {
                form = (AbstractPropertyForm) getFormClass().newInstance();
            }
            catch(Exception excpt)
            {
                // Both a failed instantiation and a failed cast end here.
                logMessage("Bad form bean class \"" + getFormClass() + "\" for property " + getDisplayName() + ".");

                String message = getDisplayName() + " property access failed. Please check the server log.";
                throw new ServletException(message);
            }

            // Store the new form bean in the request or session, depending on the mapping's scope.
            if("request".equals(mapping.getScope()))
                request.setAttribute(mapping.getAttribute(), form);
            else
                request.getSession().setAttribute(mapping.getAttribute(), form);
        }

        // Fetch the target server from session if not passed as a form parameter
        Server targetServer = getTargetServer(request, form);
        // This lookup is repeated on purpose: the server found by perform is replaced by the one
        // picked here.
        if( targetServer != null )
        {
            form.setTargetServer(targetServer.getFullName());

            // Fetch the MBean server of the target server
            try
            {
                // The MBean server passed in is replaced with the one for the resolved target.
                server = getMBeanServer(targetServer);
            }
            catch( Exception e )
            {
                // Wrapped unchecked; perform's general catch turns it into the failure message.
                throw new RuntimeException(e.getMessage());
            }

            // Populate form with data from one or multiple if clustered
            ArrayList serverNamesList = new ArrayList();
            // A server in a cluster shows every cluster member; one with an empty or null cluster
            // id shows only itself.
            if ((targetServer.getClusterId() != null) && (targetServer.getClusterId().length() > 0))
            {
                ArrayList members = ClusterManager.getInstance().getServersInCluster(targetServer.getClusterId());
                for (int i = 0; i < members.size(); i++)
                {
                    serverNamesList.add(((Server)members.get(i)).getFullName());
                }
            }
            else
                serverNamesList.add(targetServer.getFullName());

            // The names are set before performPropertyEdit, so subclasses can use them.
            form.setServerNames(serverNamesList);

            // Perform the view operation with hooks to sub-class specific methods
            performPropertyEdit(mapping, form, request, response, action, targetServer, server, objectName);

            // The result of the edit is not passed on
            return null;
        }

        // No target server could be determined
        throw new RuntimeException("Target server is not specified!");
    }
}
