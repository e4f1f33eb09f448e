/*
 * Saves the remote management settings to the "Configuration:name=Server" MBean, the same MBean
 * the dynamic DNS save writes. performPropertySave checks the console hostname first. It then
 * sends hostname, heartbeat interval and the managed flag as one AttributeList through the
 * inherited setAttributesForClusterMembers. Failures, including a failed check, are logged and
 * rethrown as a ServletException.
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

import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;

import org.apache.struts.action.ActionMapping;

public final class SaveRemoteManagementPropertyAction 
    extends AbstractSavePropertyAction implements JmxMBeanConstants {

    String getDefaultAction() {
        return "remotemgmt";
    }

    String getDisplayName() {
        return "Remote Management";
    }

    String getJmxObjectNameString() {
        return "Configuration:name=Server";
    }

    String performPropertySave(ActionMapping mapping,
                               AbstractPropertyForm form,
                               HttpServletRequest request,
                               HttpServletResponse response,
                               String action,
                               Server targetServer,
                               MBeanServer server,
                               ObjectName propertyMBean) throws IOException, ServletException {

        try {
            RemoteManagementPropertyForm theForm = (RemoteManagementPropertyForm) form;
            
            // A missing or empty console hostname is rejected only when the server is managed
            // remotely. The RuntimeException is caught below, so the caller gets the generic
            // failure ServletException and the hostname text appears only in the log. Nothing is
            // sent when this check fails.
            if (theForm.isManagedRemotely() && 
               (theForm.getManagementConsoleHostname() == null || theForm.getManagementConsoleHostname().length() == 0)) {
                throw new RuntimeException("Management Console Hostname can not be empty when server is being managed remotely.");
            }

            AttributeList attrList = new AttributeList();

            // When the server is not managed remotely, the hostname is sent as the form holds it,
            // empty or null included.
            String mgmtConsoleHostname = theForm.getManagementConsoleHostname();
            attrList.add(new Attribute("ManagementConsoleHostname", mgmtConsoleHostname));

            // The heartbeat interval is boxed as Integer and written even when remote management
            // is off.
            Integer hbInterval = new Integer(theForm.getManagementConsoleHeartbeatInterval());
            attrList.add(new Attribute("ManagementConsoleHeartbeatInterval", hbInterval));

            Boolean managedRemotely = new Boolean(theForm.isManagedRemotely());
            attrList.add(new Attribute("ManagedRemotely", managedRemotely));

            // set properties on all members of the cluster
            setAttributesForClusterMembers(targetServer, propertyMBean, attrList);

            String message = getDisplayName() + " properties update successful.";
            return message;
        }
        catch (Exception e) {
            logMessage(getDisplayName() + " property update failed: " + e.getMessage());
            throw new ServletException(getDisplayName() + " property update failed.");
        }
    }
}
