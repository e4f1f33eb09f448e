package net.syralia.dp.webadmin.property;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.management.MBeanServer;
import javax.management.ObjectName;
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
import net.syralia.dp.mgmnt.ConnectorException;
import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.dp.mgmnt.MgmtOperationException;
import net.syralia.dp.webadmin.User;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Base action for all property pages
 *
 */
public abstract class AbstractPropertyAction extends Action
{
    //--< Override Section >------------------
    //---------------------------------------------

    /**
     * Process the specified HTTP request, and create the corresponding HTTP response
     * (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded.
     *
     * @param mapping The mapping used to select this instance
     * @param form The optional ActionForm bean for this request, or null if this bean is not used
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return The ActionForward instance describing where control should be forwarded
     * @exception java.io.IOException if an input/output error occurs
     * @exception javax.servlet.ServletException if a servlet exception occurs
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        // Extract attributes wea require
        getLocale(request);
        // Both return values are ignored.
        getResources();
        boolean updated = false;
        String mgrName = "";

        // Default attribute setup
        HttpSession session = request.getSession();
        // A request with no action parameter falls back to the subclass default.
        String action = request.getParameter("action");
        if(action == null)
            action = getDefaultAction();

        // Validate the request parameters specified by the user
        ActionErrors errors = new ActionErrors();
        // The error list is filled only on the access-denied path, and that path returns at once,
        // so the error check near the end never finds anything.
        String message = null;

        // Make sure user is logged on
        if(!SessionManager.getInstance().isLoggedOnUser(request))
            return (servlet.findForward("logon"));

        // Make sure we are allowed to access this property
        try
        {
            // A missing user attribute causes a NullPointerException, which is handled below as an
            // access failure.
            User user = (User)request.getSession().getAttribute("user");

            AdminIdentity adminIdentity = new AdminIdentity(user.getUsername(), user.getPassword());

            // Verify this user has access to this property
            if(!AuthenticationManager.getInstance().getAccessLevel(adminIdentity.getId())
                    .isAuthorized(AdminOperationFactory.create(5)))
            {
                // This error is added but never saved, because the method returns straight after.
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.accesslevel"));
                return (mapping.findForward("failure"));
            }
        }
        catch(Exception e)
        {
            logMessage(e.getMessage());
            message = getDisplayName() + " property access failed. Please check the server log.";

            // Edit pages read errorMessage and all other pages read errorPropMessage; the same
            // split is used further down.
            if(this instanceof AbstractEditPropertyAction)
                session.setAttribute("errorMessage", message);
            else
                session.setAttribute("errorPropMessage", message);

            return (mapping.findForward("failure"));
        }

        // Obtain the handle to our target server's MBean server
        Server target = getTargetServer(request, (AbstractPropertyForm)form);

        // A null target selects the local JMX agent in getMBeanServer.
        MBeanServer server = null;
        try
        {
            server = getMBeanServer(target);
            // A malformed name string throws here and is reported through the general catch.
            ObjectName objectName = new ObjectName(getJmxObjectNameString());

            // Verify the application has registered the standard property MBean
            if(!server.isRegistered(objectName))
                throw new MgmtOperationException("MBean \"" + objectName + "\" is not registered!");

            // Perform the specific view operation required by the sub-class
            message = performPropertyAction(mapping, (AbstractPropertyForm)form, request, response, action, target, server, objectName);
            // Set only when performPropertyAction returned normally; every exception leaves it
            // false.
            updated = true;
        }
        catch(MgmtOperationException excpt)
        {
            // Management errors show their own message to the user; other errors point to the
            // server log.
            message = getDisplayName() + " property access failed. " + excpt.getMessage();
            logMessage(getDisplayName() + " property access failed. - " + excpt.getMessage());
        }
        catch(Exception excpt)
        {
            message = getDisplayName() + " property access failed. Please check the server log.";
            logMessage(getDisplayName() + " property access failed. - " + excpt.getMessage());
        }

        // Set the session message depending upon the state
        // of the page we just updated
        if(updated)
            session.setAttribute("successMessage", message);
        else if(this instanceof AbstractEditPropertyAction)
            session.setAttribute("errorMessage", message);
        else
            session.setAttribute("errorPropMessage", message);

        // Report errors if there are any, otherwise continue with normal processing
        if(!errors.empty())
        {
            // Report any errors we have discovered back to the original form
            saveErrors(request, errors);
            // Only reached if errors is not empty.
            return (new ActionForward(mapping.getInput()));
        }
        else
        {
            // Forward control to the appropriate "success" URI
            if(updated)
                return (mapping.findForward("success"));
            else
                return (new ActionForward(mapping.getInput()));
        }
    }


    //--< Public Method Section >------------------
    //---------------------------------------------
    /**
     * Log a status message
     *
     * @param message The message we want to log
     */
    protected void logMessage(String message)
    {
        // Every log call in these actions uses the same two numeric arguments.
        Log.log(this, message, 2, 6144);
    }

    /**
     * Return the specified MBeanServer instance from JmxAgent or the remote server. Choose the server based
     * upon the value of the 'server' parameter.
     *
     * @param server The server we want the MBeans from.
     *
     * @return The appropriate MBeanServer handle to complete the property view.
     * @exception java.net.MalformedURLException if the server URL is malformed
     * @exception net.syralia.dp.mgmnt.ConnectorException if a connector exception occurs
     */
    public MBeanServer getMBeanServer(Server server)
        throws MalformedURLException, ConnectorException
    {
        MBeanServer mbeanServer = null;

        // A null server, or the local one, uses the in-process agent; any other server is reached
        // through its URL.
        if ((server == null) || (ClusterManager.getInstance().isLocalServer(server)))
            mbeanServer = JmxAgent.getInstance().getServer();
        else
        {
            // Throws MalformedURLException for a bad URL string; an empty URL is also malformed.
            URL url = new URL(server.getURL());
            mbeanServer = JmxAgent.getInstance().getRemoteServer(url);
        }

        return mbeanServer;
    }


    //--< Abstract Method Section >-----------------
    //---------------------------------------------
    /**
     * Get the default action for this instance.  A request for a new instance unaccompanied
     * by the action parameter will be assigned this value by the parent to request the
     * viewing of the property page.  This saves individuals from having to check for this
     * possibility.
     *
     * @return The action that a request for this property page unaccompanied by the action
     *                parameter will be turned into.
     */
    abstract String getDefaultAction();

    /**
     * Get the display name for this property, used in status messages.
     *
     * @return The display name of the property
     */
    abstract String getDisplayName();

    /**
     * Get the target server either from the form or session variable
     *
     * @param request The servlet request we are processing
     * @param form The form parameters
     *
     * @return The selected target server
     */
    abstract Server getTargetServer(HttpServletRequest request, AbstractPropertyForm form);

    /**
     * Return the ObjectName canonical name String for the managed entity.
     *
     * @return The ObjectName canonical name String for the managed entity.
     */
    abstract String getJmxObjectNameString();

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
     * @param action The action requested.
     * @param target The selected target server where the property resides.
     * @param mServer The MBeanServer instance with which the MBeans are registered.
     * @param objectName The ObjectName for the standard property MBean
     *
     * @return The message stored in the session as the success message
     * @exception java.io.IOException if an input/output error occurs
     * @exception javax.servlet.ServletException if a servlet exception occurs
     */
    abstract String performPropertyAction(ActionMapping mapping, AbstractPropertyForm form,
        HttpServletRequest request, HttpServletResponse response, String action, Server target,
        MBeanServer mServer, ObjectName objectName)
        throws IOException, ServletException;
}
