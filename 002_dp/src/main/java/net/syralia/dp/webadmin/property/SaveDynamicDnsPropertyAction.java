/*
 * Saves the dynamic DNS settings. performPropertySave turns eight fields of a
 * DynamicDnsPropertyForm into Ddns-prefixed attributes and sends them as one AttributeList through
 * the inherited setAttributesForClusterMembers. The target MBean, "Configuration:name=Server", is
 * the same one the remote management save writes. The two forms share an MBean and differ only in
 * the attributes they set. Errors are logged and rethrown as a ServletException.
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

public final class SaveDynamicDnsPropertyAction 
    extends AbstractSavePropertyAction implements JmxMBeanConstants {

    String getDefaultAction() {
        return "ddns";
    }

    String getDisplayName() {
        return "Dynamic DNS";
    }

    String getJmxObjectNameString() {
        // Shared with SaveRemoteManagementPropertyAction, so attribute names chosen here must not
        // clash with that save's attributes.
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
            DynamicDnsPropertyForm theForm = (DynamicDnsPropertyForm) form;
            AttributeList attrList = new AttributeList();

            // The host address is passed as the form's String, unchanged. Port, protocol,
            // transport, time to live and operation timeout are boxed as Integer, and the
            // disconnect flag as Boolean.
            String ipAddress = theForm.getHostIpAddr();
            attrList.add(new Attribute("DdnsHostIpAddress", ipAddress));

            Integer port = new Integer(theForm.getHostPort());
            attrList.add(new Attribute("DdnsHostPort", port));

            Integer protocol = new Integer(theForm.getProtocol());
            attrList.add(new Attribute("DdnsProtocol", protocol));

            Integer transport = new Integer(theForm.getTransport());
            attrList.add(new Attribute("DdnsTransport", transport));

            String suffix = theForm.getSuffix();
            attrList.add(new Attribute("DdnsSuffix", suffix));

            Boolean removeOnDisconnect = new Boolean(theForm.isRemoveOnDisconnect());
            attrList.add(new Attribute("DdnsRemoveOnDisconnectEnabled", removeOnDisconnect));

            Integer timeToLive = new Integer(theForm.getTimeToLive());
            attrList.add(new Attribute("DdnsTimeToLive", timeToLive));

            Integer opTimeout = new Integer(theForm.getOperationTimeout());
            attrList.add(new Attribute("DdnsOperationTimeout", opTimeout));

            // set properties on all members of the cluster
            setAttributesForClusterMembers(targetServer, propertyMBean, attrList);

            // The success text is built from getDisplayName, so renaming the label changes this
            // message and the failure messages below alike.
            String message = getDisplayName() + " properties update successful.";
            return message;
        }
        catch (Exception e) {
            logMessage(getDisplayName() + " property update failed: " + e.getMessage());
            throw new ServletException(getDisplayName() + " properties update failed.");
        }
    }
}
