/*
 * Saves an SNMP target configuration taken from a web form by copying its five fields into JMX
 * attributes and applying them through the inherited setAttributesForClusterMembers. The three
 * string getters supply the action name, display label and JMX object name string. After the
 * attributes are set, the SNMP manager extension, if one is registered, is told that the "default"
 * target was updated. Any failure is logged and rethrown as a ServletException.
 */
package net.syralia.dp.webadmin.property;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.SnmpManager;
import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;

import org.apache.struts.action.ActionMapping;

/**
 * Support for SNMP target property update.
 */
public final class SaveSnmpTargetPropertyAction extends AbstractSavePropertyAction implements JmxMBeanConstants
{
    String getDefaultAction()
    {
        return("snmptarget");
    }
    
    String getDisplayName()
    {
        return("SNMP Target");
    }
    
    String getJmxObjectNameString()
    {
        return("Configuration:name=Server");
    }
    
    String performPropertySave(ActionMapping mapping,
    		AbstractPropertyForm form,
            HttpServletRequest request,
            HttpServletResponse response,
            String localIPAddress,
            Server databaseServer,
            MBeanServer mbsc,
            ObjectName objectName) throws IOException, ServletException
    {
        try
        {
            // The cast expects an SnmpTargetPropertyForm; any other form type throws
            // ClassCastException, which the catch below turns into a ServletException.
            SnmpTargetPropertyForm snmpTargetPropertyForm = (SnmpTargetPropertyForm)  form;

            AttributeList attributes = new AttributeList();
            
            String snmpTargetHostIPAddress = snmpTargetPropertyForm.getHostIpAddr();
            attributes.add(new Attribute("SnmpTargetHostIpAddress", snmpTargetHostIPAddress));
            
            // The int form values are boxed to Integer because a JMX Attribute holds an Object
            // value.
            Integer snmpTargetHostPort = new Integer(snmpTargetPropertyForm.getHostPort());
            attributes.add(new Attribute("SnmpTargetHostPort", snmpTargetHostPort));
            
            Integer snmpTargetProtocol = new Integer(snmpTargetPropertyForm.getProtocol());
            attributes.add(new Attribute("SnmpTargetProtocol", snmpTargetProtocol));
        
            String snmpTargetTransport = snmpTargetPropertyForm.getTransport();
            attributes.add(new Attribute("SnmpTargetTransport", snmpTargetTransport));
            
            String snmpTargetCommunity = snmpTargetPropertyForm.getCommunity();
            attributes.add(new Attribute("SnmpTargetCommunity", snmpTargetCommunity));
            
            // This runs before the notification, so the manager is only notified after the
            // attributes were set without throwing.
            setAttributesForClusterMembers(databaseServer, objectName, attributes);
            
            if (isTargetChanged())
            {
                SnmpManager snmpManager = 
                        (SnmpManager)ServerInfo.getInstance().getExtension("SnmpManager");
                // The extension lookup can return null, in which case the save still succeeds
                // without any notification.
                if (snmpManager != null)
                    snmpManager.notifyTargetUpdated("default");
            }
            
            return(getDisplayName() + " properties update successful.");
        }
        catch(Exception e)
        {
            logMessage(getDisplayName() + " property update failed: " + e.getMessage());
            // Only the log line keeps the cause's message; the thrown exception carries generic
            // text and no cause.
            throw new ServletException(getDisplayName() + " properties update failed.");
        }
    }

    /**
     * Returns a constant true, so every successful save triggers the notification.
     */
    private boolean isTargetChanged()
    {
        return(true);
    }
}
