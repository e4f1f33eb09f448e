/*
 * Saves the device protocol security settings. performPropertySave reads three coding-scheme
 * choices from a DeviceProtocolSecurityPropertyForm and boxes each as a Byte. It sends them
 * together as one AttributeList to the "Configuration:name=DeviceProtocol" MBean through the
 * inherited setAttributesForClusterMembers. Unlike the database save, no restart flag is raised.
 * Failures are logged and rethrown as a ServletException naming only the display name.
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

public final class SaveDeviceProtocolSecurityPropertyAction 
    extends AbstractSavePropertyAction implements JmxMBeanConstants {

    String getDefaultAction() {
        return "devprotosec";
    }

    String getDisplayName() {
        return "Device Protocol Security";
    }

    String getJmxObjectNameString() {
        return "Configuration:name=DeviceProtocol";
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
            DeviceProtocolSecurityPropertyForm theForm = (DeviceProtocolSecurityPropertyForm) form;
            AttributeList attrList = new AttributeList();

            // The values travel as Byte objects, so the MBean receives that narrow type. Boxing
            // them as Integer would change the attribute value type.
            Byte idvType = new Byte(theForm.getIdVerificationType());
            attrList.add(new Attribute("IDVerification", idvType));

            // Form and attribute names do not line up one to one. The discovery and facility
            // scheme is stored as NonMPSecurity, and the message passing scheme is stored as
            // MPSecurity.
            Byte nmpsType = new Byte(theForm.getDiscoveryAndFacilityCodingScheme());
            attrList.add(new Attribute("NonMPSecurity", nmpsType));

            Byte mpsType = new Byte(theForm.getMessagePassingCodingScheme());
            attrList.add(new Attribute("MPSecurity", mpsType));

            // set properties on all members of the cluster
            setAttributesForClusterMembers(targetServer, propertyMBean, attrList);

            // No restart request follows this save, unlike the database save.
            String message = getDisplayName() + " properties update successful.";
            return message;
        }
        catch (Exception e) {
            logMessage(getDisplayName() + " property update failed: " + e.getMessage());
            throw new ServletException(getDisplayName() + " properties update failed.");
        }
    }
}
