package net.syralia.dp.webadmin.property;

import java.io.IOException;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;
import net.syralia.util.lang.ThrowableUtil;

import org.apache.struts.action.ActionMapping;

/**
 * Edit form data controller for Replication Management form.
 *
 */
public final class EditReplicationPropertyAction extends AbstractEditPropertyAction 
        implements JmxMBeanConstants
{    
    /**
     * Return the default action text for this action.
     */
    String getDefaultAction() 
    { return "replication"; }
    
    /**
     * Return the display name text for this action.
     */
    String getDisplayName() 
    { return "Replication"; }
    
    /**
     * Return the class type for the form associated with this action.
     */
    Class getFormClass() 
    { 
        // Lazily cached form class, resolved by name on first use.
        if(formClass == null)
            formClass = classForName("net.syralia.dp.webadmin.property.ReplicationPropertyForm");
        return formClass; 
    }
    static Class formClass;

    /**
     * Return the string representing the object name of the JMX
     * MBean exposing the targetted property object.
     */
    String getJmxObjectNameString() 
    { return "Plugin:type=extension,name=Replicator"; }

    /**
     * Gets the property values and updates them onto the form object.
     */
    String performPropertyEdit(
        ActionMapping mapping, 
        AbstractPropertyForm rawForm, 
        HttpServletRequest request, 
        HttpServletResponse response,
        String action, 
        Server server,
        MBeanServer p_mbeanServer,
        ObjectName p_mbeanObjectName)
            throws IOException, ServletException {
        
        try
        {
            // Setup properties
            ReplicationPropertyForm form = 
                (ReplicationPropertyForm) rawForm;

            // Each attribute is fetched in its own MBean call, so a failure on any one skips the
            // setters that follow and leaves the form partly filled before the ServletException.
            form.setPublisher((Boolean) p_mbeanServer.getAttribute(p_mbeanObjectName, "Publisher"));
            // The MBean attribute RequestQSize feeds the form's requestMaximum field.
            form.setRequestMaximum((Integer) p_mbeanServer.getAttribute(p_mbeanObjectName, "RequestQSize"));
            form.setTargetScanInterval((Integer) p_mbeanServer.getAttribute(p_mbeanObjectName, "TargetScanInterval"));
            form.setQueueScanInterval((Integer) p_mbeanServer.getAttribute(p_mbeanObjectName, "QScanInterval"));
            form.setErrorQueueInterval((Integer) p_mbeanServer.getAttribute(p_mbeanObjectName, "ErrorScanInterval"));
        }
        catch(Exception ex)
        {
            String errorMessage = "Unable to retrieve server properties.";
            StringBuffer logMsg = new StringBuffer();
            // Unlike the simpler actions, the full exception and stack trace are logged, while the
            // client only sees the generic message.
            logMsg.append(getDisplayName()).append(" property access failed.\n") 
                  .append("Exception: ").append(ex)
                  .append("\nStack trace: ").append(ThrowableUtil.getStackTrace(ex));
            
            logMessage(logMsg.toString());
            throw new ServletException(errorMessage);
        }
        
        return null;
    }

    /**
     * Converts the class name passed in to a Class object.
     *
     * @param p_typeName Fully qualified class name.
     *
     * @return The Class object representing the class name passed in.
     * @exception NoClassDefFoundError is thrown if the class is not found.
     */
    static Class classForName(String p_typeName)
    {
        try
        {
            // A missing class surfaces as NoClassDefFoundError.
            return Class.forName(p_typeName);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
