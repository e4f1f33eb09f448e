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
 * Edit form data controller for the MDH Server form.
 */
public final class EditMdhServerPropertyAction extends AbstractEditPropertyAction 
    implements JmxMBeanConstants
{
    /**
     * Return the default action text for this action.
     */
    String getDefaultAction() 
    { return "mdhserver"; }
    
    /**
     * Return the display name text for this action.
     */
    String getDisplayName() 
    { return "MDH Server"; }
    
    /**
     * Return the class type for the form associated with this action.
     */
    Class getFormClass() 
    { 
        // The form class is resolved lazily and cached in a static field; no locking is used, so
        // concurrent first calls may each resolve it, which is harmless since Class.forName
        // returns the same Class.
        if(formClass == null)
            formClass = classForName("net.syralia.dp.webadmin.property.MdhServerPropertyForm");
        return formClass; 
    }
    static Class formClass;

    /**
     * Return the string representing the object name of the JMX
     * MBean exposing the targetted property object.
     */
    String getJmxObjectNameString() 
    { return "Configuration:name=MiniWebserver"; }

    /**
     * Gets the MDHServer property values and updates them onto the form object.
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
            MdhServerPropertyForm form = 
                (MdhServerPropertyForm) rawForm;

            // The attributes are read back by position, so this name array and the get(0)..get(5)
            // indexes below must stay in the same order.
            AttributeList attrListElem = p_mbeanServer.getAttributes(p_mbeanObjectName, 
                        new String[]{ "PortNumber" , 
                                      "Enabled", 
                                      "BindIPAddress", 
                                      "ConnectionPoolNumber",
                                      "RedirectionPortNumber", 
                                      "ReadTimeout"
						});
            // JMX getAttributes omits attributes it cannot read, so a shorter list shifts every
            // later index, and the resulting cast or index error lands in the catch below.
            Integer portNumber = (Integer) ((Attribute)attrListElem.get(0)).getValue();
            Boolean enabled = (Boolean) ((Attribute)attrListElem.get(1)).getValue();
            String bindIpAddress = (String) ((Attribute)attrListElem.get(2)).getValue();
            Integer connectionPoolSize = (Integer) ((Attribute)attrListElem.get(3)).getValue();
            Integer redirectionPortnumber = (Integer) ((Attribute)attrListElem.get(4)).getValue();
            Integer readTimeout = (Integer) ((Attribute)attrListElem.get(5)).getValue();
        
            /*
            ** Setup MDHServer property form data 
            ** variables with retrieved values.
            */
            form.setPort(portNumber);
            form.setEnabled(enabled);
            form.setBindIpAddress(bindIpAddress);
            form.setConnectionPoolSize(connectionPoolSize);
            form.setRedirectionPort(redirectionPortnumber);
            form.setReadTimeout(readTimeout);

        } catch (Exception ex) {
            // The cause is neither logged nor chained; only this fixed message reaches the log and
            // the ServletException.
            String errorMessage = "Unable to get attributes.";
            logMessage(errorMessage);
            throw new ServletException(errorMessage);
        }
        // Returning null leaves the choice of forward to the caller.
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
            // A missing form class is turned into an Error, so it escapes catch(Exception) blocks
            // rather than being handled as a request failure.
            return Class.forName(p_typeName);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
