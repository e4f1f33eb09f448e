package net.syralia.dp.webadmin.property;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;

import org.apache.struts.action.ActionMapping;

/**
 * Edit form data controller for Remote Management form.
 */
public final class EditRemoteManagementPropertyAction extends AbstractEditPropertyAction 
        implements JmxMBeanConstants
{    
    /**
     * Return the default action text for this action.
     */
    String getDefaultAction() 
    { return "remotemgmt"; }
    
    /**
     * Return the display name text for this action.
     */
    String getDisplayName() 
    { return "Remote Management"; }
    
    /**
     * Return the class type for the form associated with this action.
     */
    Class getFormClass() 
    { 
        // Lazily cached form class; an unsynchronized race only repeats the same lookup.
        if(formClass == null)
            formClass = classForName("net.syralia.dp.webadmin.property.RemoteManagementPropertyForm");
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
     * Gets the RemoteManagement property values and updates them onto the form object.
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
        
        try {
            // Setup properties
            RemoteManagementPropertyForm form = 
                (RemoteManagementPropertyForm) rawForm;

            // The three names here are read back by position as get(0), get(1) and get(2), so
            // their order must not change; any unreadable attribute shifts the indexes.
            AttributeList attrListElem = p_mbeanServer.getAttributes(p_mbeanObjectName, new String[]{ "ManagementConsoleHostname", "ManagementConsoleHeartbeatInterval", "ManagedRemotely" });
            String    managementConsoleHostname  = (String) ((Attribute)attrListElem.get(0)).getValue();
            Integer   managementConsoleHeartbeatInterval = (Integer) ((Attribute)attrListElem.get(1)).getValue();
            Boolean   managedRemotely = (Boolean) ((Attribute)attrListElem.get(2)).getValue();
        
            /*
            ** Setup property form data 
            ** variables with retrieved values.
            */
            
            form.setManagementConsoleHostname(managementConsoleHostname);
            
            form.setManagementConsoleHeartbeatInterval(managementConsoleHeartbeatInterval);
            
            form.setManagedRemotely(managedRemotely);
            
        } catch (Exception ex) {
            // Any cast or index failure ends up here, with the cause neither logged nor chained.
            String errorMessage = "Unable to get attribute.";
            logMessage(errorMessage);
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
            // ClassNotFoundException is rethrown as an Error so callers need not declare it.
            return Class.forName(p_typeName);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
