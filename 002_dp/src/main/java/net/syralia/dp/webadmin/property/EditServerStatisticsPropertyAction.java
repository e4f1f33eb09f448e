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
 * Edit form data controller for Server Statistics Management form.
 */
public final class EditServerStatisticsPropertyAction extends AbstractEditPropertyAction 
        implements JmxMBeanConstants
{    
    /**
     * Return the default action text for this action.
     */
    String getDefaultAction() 
    { return "serverstat"; }
    
    /**
     * Return the display name text for this action.
     */
    String getDisplayName() 
    { return "Server Statistics"; }
    
    /**
     * Return the class type for the form associated with this action.
     */
    Class getFormClass() 
    { 
        // Lazily cached form class.
        if(formClass == null)
            formClass = classForName("net.syralia.dp.webadmin.property.ServerStatisticsPropertyForm");
        return formClass; 
    }
    static Class formClass;

    /**
     * Return the string representing the object name of the JMX
     * MBean exposing the targetted property object.
     */
    String getJmxObjectNameString() 
    { return "Configuration:name=Server"; }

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
            ServerStatisticsPropertyForm form = 
                (ServerStatisticsPropertyForm) rawForm;

            // Each value takes a separate getAttribute call; the first failure stops the rest and
            // leaves the form partly filled.
            form.setConnectionStatisticsInterval((Integer) p_mbeanServer.getAttribute(p_mbeanObjectName, "ConnectionStatReportInterval"));
            form.setConnectionStatisticsEnabled((Boolean) p_mbeanServer.getAttribute(p_mbeanObjectName, "ConnectionStatReportEnabled"));
            // Report generation times are passed through as strings, with no parsing here.
            form.setDeviceStatisticsReportingTime((String) p_mbeanServer.getAttribute(p_mbeanObjectName, "DeviceStatReportGenerationTime"));
            form.setDeviceStatisticsReportingEnabled((Boolean) p_mbeanServer.getAttribute(p_mbeanObjectName, "DeviceStatReportGenerationEnabled"));
            form.setServerStatisticsReportingTime((String) p_mbeanServer.getAttribute(p_mbeanObjectName, "ServerStatReportGenerationTime"));
            form.setServerStatisticsReportingEnabled((Boolean) p_mbeanServer.getAttribute(p_mbeanObjectName, "ServerStatReportGenerationEnabled"));

            // Connection record purge related Server config attributes.
            form.setConnectionRecordsRetentionDays((Integer) p_mbeanServer.getAttribute(p_mbeanObjectName, "ConnectionRecordsRetentionDays"));
            // The retention days and deletion flag are set separately, so the form may hold a
            // retention value even when deletion is disabled.
            form.setConnectionRecordsDeletionEnabled((Boolean) p_mbeanServer.getAttribute(p_mbeanObjectName, "ConnectionRecordsDeletionEnabled"));
        }
        catch(Exception ex)
        {
            String errorMessage = "Unable to retrieve server properties.";
            StringBuffer logMsg = new StringBuffer();
            // The stack trace goes only to the log; the client gets the generic message.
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
            // A missing class becomes NoClassDefFoundError.
            return Class.forName(p_typeName);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
