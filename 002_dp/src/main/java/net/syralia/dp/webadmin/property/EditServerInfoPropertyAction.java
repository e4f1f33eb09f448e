package net.syralia.dp.webadmin.property;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;
import net.syralia.util.lang.ThrowableUtil;

import org.apache.struts.action.ActionMapping;

/**
 * Edit form data controller for Server Info form.
 */
public final class EditServerInfoPropertyAction extends AbstractEditPropertyAction 
        implements JmxMBeanConstants
{    
    /**
     * Return the default action text for this action.
     */
    String getDefaultAction() 
    { return "serverinfo"; }
    
    /**
     * Return the display name text for this action.
     */
    String getDisplayName() 
    { return "Server Info"; }
    
    /**
     * Return the class type for the form associated with this action.
     */
    Class getFormClass() 
    { 
        // Lazily cached form class.
        if( formClass == null)
            formClass = classForName("net.syralia.dp.webadmin.property.ServerInfoPropertyForm");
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
        
        try {
            // Setup properties
            ServerInfoPropertyForm form = 
                (ServerInfoPropertyForm) rawForm;
            
            // The servers to report on come from the form itself, not from the server passed in;
            // an empty list yields an empty item list.
            List serverNames = form.getServerNames();

            ArrayList serverData = new ArrayList();
            
            for( int i=0; i<serverNames.size(); i++ )
            {
                ArrayList pluginNames = new ArrayList();
                Server server1 = null;
                String serverName = (String) serverNames.get(i);
                
                // Any unknown name aborts the whole page, because this exception is thrown outside
                // the per-server try and reaches the outer catch.
                server1 = ClusterManager.getInstance().getServer( serverName );
                
                if( server1 == null )
                    throw new RuntimeException( "Can't locate Server object for '" +
                        serverName + "'." );
                
                try
                {
                    // Each server is queried through its own MBean server, while p_mbeanObjectName
                    // is the name resolved for the current action.
                    MBeanServer mbeanServer = getMBeanServer( server1 );
                    
                    // The invoke result is cast to ArrayList, so the MBean must return exactly
                    // that type; anything else fails in the per-server catch.
                    ArrayList pluginDataA = (ArrayList)mbeanServer
                        .invoke( p_mbeanObjectName, "getPluginApplicationNames", null, 
                            null );
                    
                    // Type 1 marks an application plugin.
                    for( int j=0; j<pluginDataA.size(); j++ )
                    {
                        PluginInfo pi = new PluginInfo();
                        pi.setName( (String)pluginDataA.get(j) );
                        pi.setType( 1 );
                        pluginNames.add( pi );
                    }
                    
                    pluginDataA = (ArrayList)mbeanServer
                        .invoke( p_mbeanObjectName, "getPluginExtensionNames", null, 
                            null );     
                    
                    // Type 0 marks an extension plugin.
                    for( int j=0; j<pluginDataA.size(); j++ )
                    {
                        PluginInfo pi = new PluginInfo();
                        pi.setName( (String)pluginDataA.get(j) );
                        pi.setType( 0 );
                        pluginNames.add( pi );
                    }

                    //Sort plugin name list in ascending order.
                    Collections.sort(pluginNames, new Comparator() 
                    {
                        // Entries are sorted by name only, so applications and extensions are
                        // interleaved, and a null name throws inside the sort.
                        public int compare(Object o1, Object o2) 
                        {
                            PluginInfo pi1 = (PluginInfo)o1;
                            PluginInfo pi2 = (PluginInfo)o2;
                            return pi1.getName().compareTo( pi2.getName() );
                        }
                    });
                    
                    //Get Version attribute from each server instance.
                    String version = null;
                    try
                    {
                        ObjectName on = 
                            new ObjectName("Configuration:name=Server");
                        // A failed Version read falls back to "unavailable" instead of dropping
                        // the server from the list.
                        version = (String) mbeanServer.getAttribute(on, "Version");
                    }
                    catch( Exception ex )
                    {
                        version = "unavailable";
                    }
                    
                    ServerInfoPropertyItem item = new ServerInfoPropertyItem();
                    item.setName( serverName );
                    item.setVersion( version );
                    item.setPlugins( pluginNames );
                    
                    serverData.add( item );
                }
                catch( Exception ex )
                {
                    // A failure for one server is logged and that server is left out; the other
                    // servers are still listed.
                    logMessage( "Unable to retrieve server properties for '" 
                        + serverName + "'.");
                }
            }
            
            form.setItems( serverData );
        } catch (Exception ex) {
            String errorMessage = "Unable to retrieve server properties.";
            StringBuffer logMsg = new StringBuffer();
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
            // ClassNotFoundException is wrapped as NoClassDefFoundError.
            return Class.forName(p_typeName);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
