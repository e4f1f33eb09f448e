/*
 * Saves the MDH server settings to the "Configuration:name=MiniWebserver" MBean.
 * performPropertySave builds an AttributeList from an MdhServerPropertyForm and sends it through
 * the inherited setAttributesForClusterMembers. The enabled flag decides how much is written.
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

public final class SaveMdhServerPropertyAction 
    extends AbstractSavePropertyAction implements JmxMBeanConstants {

    String getDefaultAction() {
        return "mdhserver";
    }

    String getDisplayName() {
        return "MDH Server";
    }

    String getJmxObjectNameString() {
        return "Configuration:name=MiniWebserver";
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
            MdhServerPropertyForm theForm = (MdhServerPropertyForm) form;
            AttributeList attrList = new AttributeList();

            // When the server is disabled, bind address, pool size, redirection port and read
            // timeout are left out of the list. Only Enabled=false is sent, and setAttributes
            // touches no attribute absent from the list.
            if (theForm.isEnabled()) {
                String bindIpAddress = theForm.getBindIpAddress();
                attrList.add(new Attribute("BindIPAddress", bindIpAddress));
    
                // The form's connection pool size is written as ConnectionPoolNumber and the
                // redirection port as RedirectionPortNumber, so the names differ from the form's
                // getters.
                Integer poolSize = new Integer(theForm.getConnectionPoolSize());
                attrList.add(new Attribute("ConnectionPoolNumber", poolSize));
    
                Integer redirectionPort = new Integer(theForm.getRedirectionPort());
                attrList.add(new Attribute("RedirectionPortNumber", redirectionPort));
    
                Integer readTimeout = new Integer(theForm.getReadTimeout());
                attrList.add(new Attribute("ReadTimeout", readTimeout));
            }

            // Enabled is added on both paths, after the dependent fields when those are present.
            Boolean enabled = new Boolean(theForm.isEnabled());
            attrList.add(new Attribute("Enabled", enabled));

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
