package net.syralia.dp.webadmin.property;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxAgent;

import org.apache.struts.action.ActionMapping;

/**
 * Base action for the property pages saving operations
 *
 */
public abstract class AbstractSavePropertyAction extends AbstractPropertyAction
{
    /**
     * Execute the save portion of the action for a property page.
     * Sub-classes should override the <code>performPropertySave</code> instead of this method.
     *
     * <p>This is a convenience method.  Its function is synonymous with the perform() method
     * specified in <code>Action</code>.  Exceptions bubbled up through <code>performPropertySave</code>
     * will be managed by this method.</p>
     *
     * @param mapping The mapping used to select this instance, or null if the mapping is not used
     * @param form The optional ActionForm bean for this request, or null if this bean is not used
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @param action The action this request is requesting (e.g. save)
     * @param target The selected target server which can be null for default cases
     * @param server The server we're returning MBean data from
     * @param objectName The ObjectName for the standard property MBean
     *
     * @return The result message of the save.
     * @exception java.io.IOException if an input/output error occurs
     * @exception javax.servlet.ServletException if a servlet exception occurs
     */
    abstract String performPropertySave(ActionMapping mapping, AbstractPropertyForm form,
        HttpServletRequest request, HttpServletResponse response, String action, Server target,
        MBeanServer server, ObjectName objectName)
        throws IOException, ServletException;


    /**
     * Get the target server from the form.  This is
     * specific to the property save operation implementations.
     *
     * @param request The servlet request we are processing
     * @param form The form parameters
     *
     * @return The selected target server
    */
    Server getTargetServer(HttpServletRequest request, AbstractPropertyForm form)
    {
        // The target server has to be set in the form
        if ((form.getTargetServer() != null) && (form.getTargetServer().length() > 0))
        {
            // Unlike the edit action there is no session fallback; a save must name its server in
            // the form.
            String targetServerFullName = form.getTargetServer();
            // A null form throws NullPointerException on the check above, which perform catches as
            // a general failure.
            ClusterManager manager = ClusterManager.getInstance();

            // Returns null if the name is unknown, and perform then uses the local agent.
            return (manager.getServer(targetServerFullName));
        }

        // Can't return anything if this is case
        return (null);
    }


    /**
     * Execute the save action for a property page and then store the property.
     * Sub-classes should override the <code>performPropertySave</code> instead of this method.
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
     * @return The result message of <code>performPropertySave</code>.
     * @exception java.io.IOException if an input/output error occurs
     * @exception javax.servlet.ServletException if a servlet exception occurs
     */
    String performPropertyAction(ActionMapping mapping, AbstractPropertyForm form,
        HttpServletRequest request, HttpServletResponse response, String action, Server target,
        MBeanServer server, ObjectName objectName)
        throws IOException, ServletException
    {
        // Perform the required steps to store the property
        String result = performPropertySave(mapping, form, request, response, action, target, server, objectName);

        // Log the fact that the operation was successful for debugging
        StringBuffer sb = new StringBuffer();
        sb.append(getDisplayName());
        sb.append(" properties update successful");
        if (target != null)
        {
            sb.append(" for server ");
            sb.append(target.getFullName());
        }
        sb.append(".");

        // Logged only after performPropertySave returns normally.
        logMessage(sb.toString());

        // After modifying the property, be sure to remove the old bean
        // so that fresh values will be forced to re-populate its properties
        // next time we view the property sheet
        if(mapping.getAttribute() != null)
        {
            // Removed from the same scope where the edit action stored it, so the next view builds
            // a fresh bean.
            if("request".equals(mapping.getScope()))
                request.removeAttribute(mapping.getAttribute());
            else
                request.getSession().removeAttribute(mapping.getAttribute());
         }

        return (result);
    }


    /**
     * Sets an Attribute value of an MBean for its value and all of its instances if
     * it's being managed by a cluster of several servers.
     *
     * @param server The server we are targeting / extracting configuration from
     * @param objectName The ObjectName for the standard property MBean
     * @param attributeName The name of the attribute to change
     * @param value The new value of the attribute
     *
     * @exception javax.servlet.ServletException if anything bad occurs
     */
    protected void setAttributeForClusterMembers(Server server, ObjectName objectName, String attributeName, Object value)
            throws ServletException
    {
        // The single-value form wraps the pair and shares the null checks of the overload below.
        Attribute attribute = new Attribute(attributeName, value);

        // Call through to the main setAttributeForClusterMembers method
        setAttributeForClusterMembers(server, objectName, attribute);
    }


    /**
     * Sets an Attribute value of an MBean for its value and all of its instances if
     * it's being managed by a cluster of several servers.
     *
     * @param server The server we are targeting / extracting configuration from
     * @param objectName The ObjectName for the standard property MBean
     * @param attribute The attribute we want to change
     *
     * @exception javax.servlet.ServletException if anything bad occurs
     */
    protected void setAttributeForClusterMembers(Server server, ObjectName objectName, Attribute attribute)
        throws ServletException
    {
        // Check for nulls
        if((server == null) || (objectName == null) || (attribute == null))
        {
            // Builds a list naming every null argument, for example "Null was passed for
            // parameter(s): Server Attribute ".
            String message = "Null was passed for parameter(s): ";
            if(server == null)
                message += "Server ";
            if(objectName == null)
                message += "ObjectName ";
            if(attribute == null)
                message += "Attribute ";

            throw new ServletException(message);
        }

        // Set the attribute for this MBean and all of its cluster siblings if there are any
        String clusterName = server.getClusterId();

        try
        {
            // A non-empty cluster id means every member gets the attribute, not just the selected
            // server.
            if((clusterName != null) && (clusterName.length() > 0))
            {
                // Setting MBean attributes against each server
                ArrayList siblingList = ClusterManager.getInstance().getServersInCluster(clusterName);
                for(int i = 0; i < siblingList.size(); i++)
                {
                    // Each server in the cluster
                    Server target = (Server)siblingList.get(i);

                    // Skip servers that have no URL or are inactive
                    if((target.getURL().length() == 0) || (target.getStatus() == Server.STATUS_INACTIVE))
                        continue;

                    MBeanServer targetMBeanServer = null;
                    if(ClusterManager.getInstance().isLocalServer(target))
                    {
                        targetMBeanServer = JmxAgent.getInstance().getServer();
                    }
                    else
                    {
                        URL targetURL = new URL(target.getURL());
                        targetMBeanServer = JmxAgent.getInstance().getRemoteServer(targetURL);
                    }

                    // Members are updated one by one, with no rollback if a later member fails.
                    targetMBeanServer.setAttribute(objectName, attribute);
                }
            }
            else
            {
                // Set the MBean attribute for this server
                MBeanServer mServer = getMBeanServer(server);
                mServer.setAttribute(objectName, attribute);
            }
        }
        catch(Exception excpt)
        {
            // Every failure is turned into a ServletException that carries only the cause's
            // message.
            throw new ServletException("Set attibute failed - " + excpt.getMessage());
        }
    }


    /**
     * Sets the MBean attributes for the MBean and all of its cluster members if
     * it should be managed by several servers.
     *
     * @param server The server we are targeting / extracting configuration from
     * @param objectName The ObjectName for the standard property MBean
     * @param attributeList A list of Attribute instances describing the properties we want to set
     *
     * @exception javax.servlet.ServletException if anything bad occurs
     */
    protected void setAttributesForClusterMembers(Server server, ObjectName objectName, AttributeList attributeList)
        throws ServletException
    {
        // Set the attributeList for this MBean and all of its cluster siblings if there are any
        String clusterName = server.getClusterId();

        try
        {
            if((clusterName != null) && (clusterName.length() > 0))
            {
                // Setting MBean attributeList against each server
                ArrayList siblingList = ClusterManager.getInstance().getServersInCluster(clusterName);
                for(int i = 0; i < siblingList.size(); i++)
                {
                    // Each server in the cluster
                    Server target = (Server)siblingList.get(i);

                    // Skip servers that have no URL or are inactive
                    if((target.getURL().length() == 0) || (target.getStatus() == Server.STATUS_INACTIVE))
                        continue;

                    MBeanServer targetMBeanServer = null;
                    if(ClusterManager.getInstance().isLocalServer(target))
                    {
                        targetMBeanServer = JmxAgent.getInstance().getServer();
                    }
                    else
                    {
                        URL targetURL = new URL(target.getURL());
                        targetMBeanServer = JmxAgent.getInstance().getRemoteServer(targetURL);
                    }

                    // The returned list holds only the attributes the MBean actually applied.
                    AttributeList applied = targetMBeanServer.setAttributes(objectName, attributeList);
                    if((applied == null) || (applied.size() < attributeList.size()))
                        throw new ServletException("Not all attributes were applied");
                }
            }
            else
            {
                // Set the MBean attributes for this server
                AttributeList applied = getMBeanServer(server).setAttributes(objectName, attributeList);
                if((applied == null) || (applied.size() < attributeList.size()))
                    throw new ServletException("Not all attributes were applied");
            }
        }
        catch(Exception excpt)
        {
            // As in the single-attribute version, members updated before a failure keep their new
            // values.
            throw new ServletException("Set attribute failed - " + excpt.getMessage());
        }
    }
}
