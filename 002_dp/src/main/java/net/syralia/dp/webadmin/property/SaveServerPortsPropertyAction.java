/*
 * Saves the port and bind-address settings from the server ports form across three configuration
 * MBeans: the device protocol, the remote app, and the MBean passed in as objectName, which holds
 * the management console settings. For each group, performPropertySave reads the current values,
 * compares them field by field with the form, and sends only the changed ones in one setAttributes
 * call. Any write appends a restart notice to the success message and marks this web server as
 * needing a restart through the ClusterManager singleton. The three small methods return the fixed
 * action name, display text and object name string for this page.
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

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;

import org.apache.struts.action.ActionMapping;

/**
 * <p>Implementation of <strong>Action</strong> that processes a
 * submission of ServerPorts form in the Property menu of the WebAdmin.</p>
 *
 *
 */

public final class SaveServerPortsPropertyAction extends AbstractSavePropertyAction implements JmxMBeanConstants {
    
    /**
     * Get the default action.
     *
     * @return The default action.
     */
    String getDefaultAction() {
        return "serverport";
    }
    
    /**
     * Get the display name for the action.
     *
     * @return The display name for this action
     */
    String getDisplayName() {
        return "Server Port Configuration";
    }
    
    /**
     * Get the object name for the property this
     * action operates on.
     *
     * @return The object name for the property this action
     *     operates on.
     */
    String getJmxObjectNameString() {
        return "Configuration:name=WebServer";
    }
    
    /**
     * Returns the success text, with a restart notice added when any MBean was written. The groups
     * run in a fixed order (device protocol, remote app, management console), so a failure in a
     * later group leaves the earlier groups already written. Every exception, including a
     * ClassCastException from the form cast, is logged with its detail and rethrown as a
     * ServletException.
     */
    String performPropertySave(ActionMapping mapping,
                               AbstractPropertyForm form,
                               HttpServletRequest request,
                               HttpServletResponse response,
                               String username,
                               Server webServer,
                               MBeanServer mbeanServer,
                               ObjectName objectName)
    throws IOException, ServletException {
        String saveSuccessful = getDisplayName() + " properties update successful.";
        // Stays empty unless a write happens; whether it is empty later decides both the returned
        // suffix and the restart flag.
        String restartRequired = "";
        
        try {
            ServerPortsPropertyForm serverForm = (ServerPortsPropertyForm) form;
            
            /**
             * These ports are set on the Device Protocol.
             */
            AttributeList attributeList = null;
            String deviceProtocolAttributes[] = {
                "MtBindIPAddress",
                "MdhPort",
                "MdhBindIPAddress"
            };
            ObjectName deviceProtocolObjName = new ObjectName("Configuration:name=DeviceProtocol");
            // JMX getAttributes returns only the attributes it could read, so a missing one is
            // simply absent from the list and its old value below keeps its default of 0 or null.
            attributeList = mbeanServer.getAttributes(deviceProtocolObjName,
                                                      deviceProtocolAttributes);
            int oldMdhPort = 0;
            String oldMdhBindIPAddress = null;
            String oldMtBindIPAddress = null;
            
            // Attributes are matched by name, not by position, because the returned list need not
            // follow the order of the requested names.
            for (int i = 0; i < attributeList.size(); i++) {
                Attribute attr = (Attribute) attributeList.get(i);
                
                if (attr.getName().equals("MtBindIPAddress")) {
                    oldMtBindIPAddress = (String) attr.getValue();
                } else if (attr.getName().equals("MdhPort")) {
                    oldMdhPort = ((Integer) attr.getValue()).intValue();
                } else if (attr.getName().equals("MdhBindIPAddress")) {
                    oldMdhBindIPAddress = (String)attr.getValue();
                } else {
                    // An unexpected name is only logged, and the save carries on.
                    logMessage("Unknown MBean attribute '" + attr.getName() + "'.");
                }
            }
            
            AttributeList modifiedList = new AttributeList();
            
            // The comparison starts from the form side. A null old value never equals the form
            // string, so it is written. A null form value throws NullPointerException, which the
            // catch turns into a failed update.
            if (serverForm.getMtBindIPAddress().equals(oldMtBindIPAddress) == false) {
                modifiedList.add(new Attribute("MtBindIPAddress", serverForm.getMtBindIPAddress()));
                restartRequired = " Restart the server for the update to take effect.";
            }
            
            // Plain int comparison against the value read above. For example, form 2200 against
            // old 2100 adds MdhPort=2200; equal values add nothing.
            if (serverForm.getMdhPort() != oldMdhPort) {
                modifiedList.add(new Attribute("MdhPort",
                                               new Integer(serverForm.getMdhPort())));
            }
            
            if (serverForm.getMdhBindIPAddress().equals(oldMdhBindIPAddress) == false) {
                modifiedList.add(new Attribute("MdhBindIPAddress", serverForm.getMdhBindIPAddress()));
            }
            
            // Only changed attributes are sent, all in one call, so a group with no changes makes
            // no JMX write at all.
            if (modifiedList.size() > 0) {
                mbeanServer.setAttributes(deviceProtocolObjName, modifiedList);
                restartRequired = " Shutdown then startup the server for the update to take effect.";
            }
            
            /**
             * These ports are set on the Remote App.
             */
            int oldRemoteAppPort = 0;
            boolean oldRemoteAppSslEnabled = false;
            String oldRemoteAppBindIPAddress = null;
            String remoteAppAttributes[] = {
                "PortNumber",
                "SslEnabled",
                "BindIPAddress"
            };
            ObjectName remoteAppObjName = new ObjectName("Configuration:name=RemoteApp");
            attributeList = mbeanServer.getAttributes(remoteAppObjName,
                                                      remoteAppAttributes);
            // The casts expect Boolean and Integer values; a value of another type throws
            // ClassCastException and fails the whole save after the device protocol writes are
            // already done.
            for (int i = 0; i < attributeList.size(); i++) {
                Attribute attr = (Attribute) attributeList.get(i);
                
                if (attr.getName().equals("SslEnabled")) {
                    oldRemoteAppSslEnabled = ((Boolean) attr.getValue()).booleanValue();
                } else if(attr.getName().equals("PortNumber")) {
                    oldRemoteAppPort = ((Integer) attr.getValue()).intValue();
                } else if(attr.getName().equals("BindIPAddress")) {
                    oldRemoteAppBindIPAddress = (String) attr.getValue();
                } else {
                    logMessage("Unknown MBean attribute '" + attr.getName() + "'.");
                }
            }
            
            // A fresh list, so the device protocol changes written above are not sent again to the
            // remote app MBean.
            modifiedList = new AttributeList();
            if (serverForm.isRemoteAppUseSsl() != oldRemoteAppSslEnabled) {
                modifiedList.add(new Attribute("SslEnabled", new Boolean(serverForm.isRemoteAppUseSsl())));
            }
            
            if (serverForm.getRemoteAppPort() != oldRemoteAppPort) {
                modifiedList.add(new Attribute("PortNumber",
                                               new Integer(serverForm.getRemoteAppPort())));
            }
            
            if (serverForm.getRemoteAppBindIPAddress().equals(oldRemoteAppBindIPAddress) == false) {
                modifiedList.add(new Attribute("BindIPAddress", serverForm.getRemoteAppBindIPAddress()));
            }
            
            if (modifiedList.size() > 0) {
                mbeanServer.setAttributes(remoteAppObjName, modifiedList);
                restartRequired = " Shutdown then startup the server for the update to take effect.";
            }
            
            int oldSecureManagementConsolePort = 0;
            int oldNonSecureManagementConsolePort = 0;
            boolean oldManagementConsoleSsl = false;
            String oldManagementConsoleBindIPAddress = null;
            String attributes[] = new String[] {
                "ManagementConsoleAccessProtocol",
                "SecureManagementConsolePort",
                "NonSecureManagementConsolePort",
                "ManagementConsoleBindIPAddress"
            };
            
            AttributeList list = mbeanServer.getAttributes(objectName,
                                                           attributes);
            
            // The stored protocol and the two port attributes are read together, because which
            // port gets compared below depends on the protocol chosen on the form.
            for (int i = 0; i < list.size(); i++) {
                Attribute attr = (Attribute) list.get(i);
                if (attr.getName().equals("ManagementConsoleAccessProtocol")) {
                    String protocol = (String) attr.getValue();
                    // Only the exact string "https" counts as SSL; "http", null or any other value
                    // reads as false.
                    if ("https".equals(protocol))
                        oldManagementConsoleSsl = true;
                    else
                        oldManagementConsoleSsl = false;
                } else if(attr.getName().equals("SecureManagementConsolePort")) {
                    oldSecureManagementConsolePort = ((Integer) attr.getValue()).intValue();
                } else if(attr.getName().equals("NonSecureManagementConsolePort")) {
                    oldNonSecureManagementConsolePort = ((Integer) attr.getValue()).intValue();
                } else if(attr.getName().equals("ManagementConsoleBindIPAddress")) {
                    oldManagementConsoleBindIPAddress = (String) attr.getValue();
                } else {
                    logMessage("Unknown MBean attribute '" + attr.getName() + "'.");
                }
            }
            
            modifiedList = new AttributeList();
            
            if (serverForm.getManagementConsoleBindIPAddress().equals(oldManagementConsoleBindIPAddress) == false) {
                modifiedList.add(new Attribute("ManagementConsoleBindIPAddress", serverForm.getManagementConsoleBindIPAddress()));
            }
            
            // The form flag is turned back into a protocol string. For example, SSL on with a
            // stored "http" writes "https".
            if (serverForm.isManagementConsoleUseSsl() != oldManagementConsoleSsl) {
                modifiedList.add(new Attribute("ManagementConsoleAccessProtocol",
                                               serverForm.isManagementConsoleUseSsl() ? "https" : "http"));
            }
            
            // Only the port for the protocol chosen on the form is compared and written; the other
            // stored port is left unchanged. Example: SSL on, form port 8443, stored secure port
            // 8443 and protocol "http" gives a list holding only the protocol change.
            if (serverForm.isManagementConsoleUseSsl()) {
                if (serverForm.getManagementConsolePort() != oldSecureManagementConsolePort) {
                    modifiedList.add(new Attribute("SecureManagementConsolePort",
                                                   new Integer(serverForm.getManagementConsolePort())));
                }
            } else {
                if (serverForm.getManagementConsolePort() != oldNonSecureManagementConsolePort) {
                    modifiedList.add(new Attribute("NonSecureManagementConsolePort",
                                                   new Integer(serverForm.getManagementConsolePort())));
                }
            }
            
            if (modifiedList.size() > 0) {
                mbeanServer.setAttributes(objectName, modifiedList);
                restartRequired = " Shutdown then startup the server for the update to take effect.";
            }
            
            // Any group that wrote something leaves restartRequired non-empty, so the web server
            // is flagged once for all three groups.
            if (restartRequired != null && restartRequired.length() > 0) {
                ClusterManager.getInstance().setNeedsRestart(webServer, true);
            }
        } catch (Exception e) {
            // The log keeps the exception text, while the thrown ServletException carries only a
            // generic message.
            logMessage(getDisplayName() + " property update failed: " + e);
            throw new ServletException(getDisplayName() + " property update failed.");
        }
        
        // For example, a changed remote app port gives "Server Port Configuration properties
        // update successful. Shutdown then startup the server for the update to take effect.";
        // with no changes, only the first sentence is returned.
        return (saveSuccessful + restartRequired);
    }
    
} // end class
