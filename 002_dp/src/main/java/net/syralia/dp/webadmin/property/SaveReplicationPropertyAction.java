/*
 * Saves the replication queue settings to the "Plugin:type=extension,name=Replicator" MBean. Among
 * these saves it is the only one whose MBean sits in the Plugin domain. performPropertySave boxes
 * four integers from a ReplicationPropertyForm, sends them as one AttributeList through the
 * inherited setAttributesForClusterMembers, and returns a success message. Failures are logged and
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

public final class SaveReplicationPropertyAction 
    extends AbstractSavePropertyAction implements JmxMBeanConstants {

    String getDefaultAction() {
        return "replication";
    }

    String getDisplayName() {
        return "Replication";
    }

    String getJmxObjectNameString() {
        return "Plugin:type=extension,name=Replicator";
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
            ReplicationPropertyForm theForm = (ReplicationPropertyForm) form;
            AttributeList attrList = new AttributeList();

            // Form and attribute names differ. The request maximum is written as RequestQSize, the
            // queue scan interval as QScanInterval and the error queue interval as
            // ErrorScanInterval. Only TargetScanInterval matches its getter.
            Integer maxQRequests = new Integer(theForm.getRequestMaximum());
            attrList.add(new Attribute("RequestQSize", maxQRequests));

            Integer targetScanInterval = new Integer(theForm.getTargetScanInterval());
            attrList.add(new Attribute("TargetScanInterval", targetScanInterval));

            Integer queueScanInterval = new Integer(theForm.getQueueScanInterval());
            attrList.add(new Attribute("QScanInterval", queueScanInterval));

            Integer errorQueueScanInterval = new Integer(theForm.getErrorQueueInterval());
            attrList.add(new Attribute("ErrorScanInterval", errorQueueScanInterval));

            // All four values go in one call, so a failure leaves no restart flag and no message,
            // only the exception below.
            setAttributesForClusterMembers(targetServer, propertyMBean, attrList);

            String message = getDisplayName() + " properties update successful.";
            return message;
        }
        catch (Exception e) {
            logMessage(getDisplayName() + " property update failed: " + e.getMessage());
            throw new ServletException(getDisplayName() + " properties update failed.");
        }
    }
}
