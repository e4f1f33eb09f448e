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
 * Edit form data controller for Remote Application Management form.
 */
public final class EditRemoteApplicationPropertyAction extends AbstractEditPropertyAction 
        implements JmxMBeanConstants
{    
    /**
     * Return the default action text for this action.
     */
    String getDefaultAction() 
    { return "remoteapp"; }
    
    /**
     * Return the display name text for this action.
     */
    String getDisplayName() 
    { return "Remote Application"; }
    
    /**
     * Return the class type for the form associated with this action.
     */
    Class getFormClass() 
    { 
        // Lazily cached form class, same pattern as the other edit actions.
        if(formClass == null)
            formClass = classForName("net.syralia.dp.webadmin.property.RemoteApplicationPropertyForm");
        return formClass; 
    }
    static Class formClass;

    /**
     * Return the string representing the object name of the JMX
     * MBean exposing the targetted property object.
     */
    String getJmxObjectNameString() 
    { return "Configuration:name=RemoteApp"; }

    /**
     * Gets the RemoteApplication property values and updates them onto the form object.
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
            RemoteApplicationPropertyForm form = 
                (RemoteApplicationPropertyForm) rawForm;

            // Values are read back by index, so this array order must match get(0)..get(3) below;
            // an unreadable attribute is left out of the list and shifts the later indexes.
            AttributeList attrListElem = p_mbeanServer.getAttributes(p_mbeanObjectName, 
                        new String[]{ "PortNumber" , 
                                      "SslEnabled", 
                                      "KeystoreFilePath", 
                                      "TruststoreFilePath" });
            Integer    portNumber           = (Integer) ((Attribute)attrListElem.get(0)).getValue();
            Boolean    useSsl               = (Boolean) ((Attribute)attrListElem.get(1)).getValue();
            String     sslKeystoreFilePath  = (String) ((Attribute)attrListElem.get(2)).getValue();
            String     sslTruststoreFilePath = (String) ((Attribute)attrListElem.get(3)).getValue();
        
            /*
            ** Setup property form data 
            ** variables with retrieved values.
            */
            form.setPortNumber(portNumber);
            
            // SslEnabled is stored on the form as useSsl.
            form.setUseSsl(useSsl);
            form.setSslKeystoreFilePath(sslKeystoreFilePath);
            form.setSslTruststoreFilePath(sslTruststoreFilePath);
            
            //The keystore password fields are filled with a fixed
            //placeholder instead of the actual password.
            form.setSslKeystoreNewPassword("     ");
            // Both password fields get the same placeholder, so the confirm check matches when the
            // user leaves them unchanged; the real password is never read from the MBean.
            form.setSslKeystoreConfirmPassword("     ");

        } catch (Exception ex) {
            // The exception detail is dropped; only this fixed message is logged and rethrown.
            String errorMessage = "Unable to get attributes.";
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
            // A missing class becomes NoClassDefFoundError, an Error that bypasses
            // catch(Exception) handlers.
            return Class.forName(p_typeName);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
