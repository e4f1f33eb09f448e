/*
 * Fills the server port form from three JMX MBeans: the management console settings come from the
 * MBean given by the caller, and the device protocol and remote application settings come from
 * MBeans named here. It then adds the IP addresses of the local host. Attributes are matched by
 * name, so the order in which they come back does not matter. The console port can only be chosen
 * once the whole first attribute list has been read.
 */
package net.syralia.dp.webadmin.property;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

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
 * Edit form data controller for Server Port Configuration.
 */
public final class EditServerPortsPropertyAction extends AbstractEditPropertyAction 
    implements JmxMBeanConstants
{ 
    /**
     * Return the default action text for this action.
     */
    String getDefaultAction() 
    { return "serverport"; }
    
    /**
     * Return the display name text for this action.
     */
    String getDisplayName() 
    { return "Server Port Configuration"; }
    
    /**
     * Return the class type for the form associated with this action.
     */
    Class getFormClass() 
    { 
        // The form class is loaded on the first call and kept in the static field, so later calls
        // skip the reflective lookup.
        if( formClass == null )
            formClass = classForName("net.syralia.dp.webadmin.property.ServerPortsPropertyForm");
        return formClass; 
    }
    /**
     * This field is shared by all instances of this action and stays null until getFormClass first
     * runs.
     */
    static Class formClass;

    /**
     * Return the string representing the object name of the JMX
     * MBean exposing the targetted property object.
     */
    String getJmxObjectNameString() 
    { return "Configuration:name=WebServer"; }

    /**
     * Gets the property values and updates the form object.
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
       
        // Any failure below, including a bad cast or a malformed object name, ends in the outer
        // catch and becomes a ServletException.
        try
        {
            ServerPortsPropertyForm form = 
                (ServerPortsPropertyForm)rawForm;
      
            //General default port numbers.
            int ncMgmtConsPort = 8080;
            // These defaults stay in effect when getAttributes leaves out a port attribute, for
            // example because it could not be read.
            int cMgmtConsPort = 8443;
            String[] attributes = new String[]{ "ManagementConsoleAccessProtocol", "SecureManagementConsolePort", "NonSecureManagementConsolePort", "ManagementConsoleBindIPAddress" };
            
            AttributeList attrListElem = p_mbeanServer.getAttributes(p_mbeanObjectName, 
                        attributes );
            
            // The attributes are matched by name, not by position, because getAttributes returns
            // only the attributes it could read, so indexes are not fixed.
            for( int i=0; i<attrListElem.size(); i++ )
            {
                Attribute attribute = (Attribute)attrListElem.get(i);
          
                if( attribute.getName().equals("ManagementConsoleAccessProtocol") )
                {
                    String protocol = (String)attribute.getValue();
                    // The constant is the receiver of the call, so a null protocol gives false
                    // instead of throwing; "HTTPS" gives true.
                    boolean managementConsoleUseSsl = "https".equalsIgnoreCase( protocol );
                    form.setManagementConsoleUseSsl( managementConsoleUseSsl ); 
                }
                else if( attribute.getName().equals("SecureManagementConsolePort") )
                {
                    // Auto-unboxing means a null value throws a NullPointerException, which the
                    // outer catch handles.
                    cMgmtConsPort = (Integer)attribute.getValue();
                }
                else if( attribute.getName().equals("NonSecureManagementConsolePort") )
                {
                    ncMgmtConsPort = (Integer)attribute.getValue();
                }
                else if( attribute.getName().equals("ManagementConsoleBindIPAddress") )
                {
                    String managementConsoleBindIPAddress = (String)attribute.getValue();
                    form.setManagementConsoleBindIPAddress( managementConsoleBindIPAddress ); 
                }
                else
                {
                    // A name that was not requested is only logged and does not stop the loop.
                    logMessage("Unknown MBean attribute '" + 
                        attribute.getName() + "'.");
                }
            }
 
            // The choice waits until after the loop because the protocol may come back after the
            // port attributes. Example: protocol "https" and secure port 9443 give 9443. If the
            // protocol is missing, the flag keeps whatever value the form already had.
            if(form.isManagementConsoleUseSsl())
              form.setManagementConsolePort(cMgmtConsPort);
            else
              form.setManagementConsolePort(ncMgmtConsPort);

            attributes = new String[]{ "MdhPort", "MdhBindIPAddress", "MtPort", "MtBindIPAddress" };
            
            // This object name is fixed here and does not come from getJmxObjectNameString, so it
            // does not change with the MBean the caller passes in.
            attrListElem = p_mbeanServer.getAttributes(new ObjectName("Configuration:name=DeviceProtocol"),
                attributes );
            
            for( int i=0; i<attrListElem.size(); i++ )
            {
                Attribute attribute = (Attribute)attrListElem.get(i);
          
                if( attribute.getName().equals("MdhPort") )
                {
                    Integer mdhPort = (Integer)attribute.getValue();
                    form.setMdhPort( mdhPort ); 
                }
                else if( attribute.getName().equals("MdhBindIPAddress") )
                {
                    String mdhBindIPAddress = (String)attribute.getValue();
                    form.setMdhBindIPAddress( mdhBindIPAddress ); 
                }
                else if( attribute.getName().equals("MtPort") )
                {
                    Integer mtPort = (Integer)attribute.getValue();
                    form.setMtPort( mtPort ); 
                }
                else if( attribute.getName().equals("MtBindIPAddress") )
                {
                    String mtBindIPAddress = (String)attribute.getValue();
                    form.setMtBindIPAddress( mtBindIPAddress ); 
                }
                else
                {
                    logMessage("Unknown MBean attribute '" + 
                        attribute.getName() + "'.");
                }
            }
              
            attributes = new String[]{ "PortNumber", "SslEnabled", "BindIPAddress" };
      
            // The remote application settings come from a third fixed MBean; a missing attribute
            // simply leaves its form field unchanged.
            attrListElem = p_mbeanServer.getAttributes(new ObjectName("Configuration:name=RemoteApp"), 
                        attributes );
            
            for( int i=0; i<attrListElem.size(); i++ )
            {
                Attribute attribute = (Attribute)attrListElem.get(i);
          
                if( attribute.getName().equals("SslEnabled") )
                {
                    Boolean rmgmtSslEnabled = (Boolean)attribute.getValue();
                    form.setRemoteAppUseSsl( rmgmtSslEnabled ); 
                }
                else if( attribute.getName().equals("PortNumber") )
                {
                    Integer rmgmtPort = (Integer)attribute.getValue();
                    form.setRemoteAppPort( rmgmtPort ); 
                }
                else if( attribute.getName().equals("BindIPAddress") )
                {
                    String bindIPAddress = (String)attribute.getValue();
                    form.setRemoteAppBindIPAddress( bindIPAddress ); 
                }
                else
                {
                    logMessage("Unknown MBean attribute '" + 
                        attribute.getName() + "'.");
                }
            }

            // This list gives the addresses the user can choose from as bind addresses; it stays
            // empty if the lookup fails.
            ArrayList ipAddrs = new ArrayList();
            try
            {
                // The local host name is resolved back into every address it maps to, which can be
                // more than one on a host with several interfaces.
                InetAddress hostIP = InetAddress.getLocalHost();
                String hostName = hostIP.getHostName();
      
                InetAddress[] addrs = InetAddress.getAllByName( hostName );

                for( int i=0; i<addrs.length; i++ )
                  ipAddrs.add( addrs[i].getHostAddress() );
            }
            catch( UnknownHostException ex )
            {
              // A lookup failure is only logged, so the rest of the form is still filled and gets
              // an empty address list.
              logMessage("Failed to get list of available IP addresses - " + ex);
            }
      
            form.setAvailableIPAddr( ipAddrs );
        }
        catch (Exception ex)
        {
            // Unlike the messages logged inside the loops, this message includes the exception
            // text and is passed on to the ServletException.
            String errorMessage = "Unable to get attributes - " + ex;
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
        // The checked ClassNotFoundException is turned into an Error, so getFormClass needs no
        // throws clause.
        try
        {
            return Class.forName(p_typeName);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
