/*
 * Saves the remote application listener settings to the "Configuration:name=RemoteApp" MBean.
 * performPropertySave copies the port and SSL choice from a RemoteApplicationPropertyForm. It adds
 * the keystore and truststore settings only when SSL is on, then sends the list through the
 * inherited setAttributesForClusterMembers. Failures are logged and rethrown as a
 * ServletException.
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

public final class SaveRemoteApplicationPropertyAction 
    extends AbstractSavePropertyAction implements JmxMBeanConstants {

    String getDefaultAction() {
        return "remoteapp";
    }

    String getDisplayName() {
        return "Remote Application";
    }

    String getJmxObjectNameString() {
        return "Configuration:name=RemoteApp";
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
            RemoteApplicationPropertyForm theForm = (RemoteApplicationPropertyForm) form;
            AttributeList attrList = new AttributeList();

            Integer portNumber = new Integer(theForm.getPortNumber());
            attrList.add(new Attribute("PortNumber", portNumber));

            // SslEnabled is always sent. Turning SSL off writes false and leaves all three store
            // attributes out of the list, so their stored values are not touched.
            Boolean sslEnabled = new Boolean(theForm.isUseSsl());
            attrList.add(new Attribute("SslEnabled", sslEnabled));

            if (theForm.isUseSsl()) {
                // The file paths are passed as the form's Strings, with no check that they are
                // present.
                String keystoreFilePath = theForm.getSslKeystoreFilePath();
                attrList.add(new Attribute("KeystoreFilePath", keystoreFilePath));
    
                String truststoreFilePath = theForm.getSslTruststoreFilePath();
                attrList.add(new Attribute("TruststoreFilePath", truststoreFilePath));

                // a password of five blanks means "unchanged"
                String keystorePassword = theForm.getSslKeystoreNewPassword();
                // A null password does not match the marker, so it is added. Only the exact marker
                // keeps KeystorePassword out. No truststore password is read from the form.
                if (!"     ".equals(keystorePassword)) {
                    attrList.add(new Attribute("KeystorePassword", keystorePassword));
                }
            }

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
