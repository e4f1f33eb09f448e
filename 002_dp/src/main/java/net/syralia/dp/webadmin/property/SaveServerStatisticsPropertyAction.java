/*
 * Saves the server statistics form by copying its eight values into one JMX attribute list and
 * passing it, with the web server and object name, to the inherited
 * setAttributesForClusterMembers. Unlike the ports and web server actions, it reads no current
 * values and compares nothing, so every submit rewrites all eight attributes, and it never sets a
 * restart flag or adds a restart notice. The three small methods return the fixed action name,
 * display text and object name string for this page.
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

/**
 * <p>Implementation of <strong>Action</strong> that processes a
 * submission of ServerStatistics form in the Property menu of the WebAdmin.</p>
 *
 *
 */

public final class SaveServerStatisticsPropertyAction extends AbstractSavePropertyAction implements JmxMBeanConstants {

    /**
     * Get the default action.
     *
     * @return The default action.
     */
    String getDefaultAction() {
        return "serverstat";
    }

    /**
     * Get the display name for the action.
     *
     * @return The display name for this action
     */
    String getDisplayName() {
        return "Server Statistics";
    }

    /**
     * Get the object name for the property this
     * action operates on.
     *
     * @return The object name for the property this action
     *     operates on.
     */
    String getJmxObjectNameString() {
        return "Configuration:name=Server";
    }

    /**
     * Returns the fixed success text once the cluster helper returns normally, whatever values
     * were sent. Any exception, including a ClassCastException from the form cast or a failure
     * inside the helper, is logged and rethrown as a ServletException.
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
          try {
              ServerStatisticsPropertyForm serverStatisticsPropertyForm =
                  (ServerStatisticsPropertyForm) form;
              // All attributes are gathered here so they go out together in a single helper call
              // at the end.
              AttributeList attrList = new AttributeList();

              // Statistics  -----------------------------------------------------

              // ConnectionStatReportInterval
              Integer newConnectionStatReportInterval =
                  new Integer(serverStatisticsPropertyForm.
                  getConnectionStatisticsInterval());
              // The form's int interval is boxed into an Integer with no range check, so 0 or a
              // negative value is passed on unchanged.
              attrList.add(new Attribute("ConnectionStatReportInterval",
                                         newConnectionStatReportInterval));

              //ConnectionStatReportEnabled
              Boolean newConnectionStatReportEnabled = new Boolean(
                  serverStatisticsPropertyForm.isConnectionStatisticsEnabled());
              attrList.add(new Attribute("ConnectionStatReportEnabled",
                                         newConnectionStatReportEnabled));

              //DeviceStatReportGenerationTime
              String deviceStatisticsReportingTime = serverStatisticsPropertyForm.
                  getDeviceStatisticsReportingTime();
              // The reporting time strings are passed through as entered; their format is not
              // checked here, and a null from the form is sent as a null attribute value.
              attrList.add(new Attribute("DeviceStatReportGenerationTime",
                                         deviceStatisticsReportingTime));


              //DeviceStatReportGenerationEnabled
              Boolean newDeviceStatReportEnabled = new Boolean(
                  serverStatisticsPropertyForm.isDeviceStatisticsReportingEnabled());
              attrList.add(new Attribute("DeviceStatReportGenerationEnabled",
                                         newDeviceStatReportEnabled));


              //ServerStatReportGenerationTime
              String serverStatisticsReportingTime = serverStatisticsPropertyForm.
                  getServerStatisticsReportingTime();
              attrList.add(new Attribute("ServerStatReportGenerationTime",
                                         serverStatisticsReportingTime));

              //ServerStatReportGenerationEnabled
              Boolean serverStatReportEnabled = new Boolean(
                  serverStatisticsPropertyForm.
                  isServerStatisticsReportingEnabled());
              attrList.add(new Attribute("ServerStatReportGenerationEnabled",
                                         serverStatReportEnabled));
              //---------------------------------------------------------------

              //ConnectionRecordsRetentionDays
              Integer connectionRecordsRetentionDays = new Integer(
                  serverStatisticsPropertyForm.getConnectionRecordsRetentionDays());
              // Retention days are sent as an Integer whether or not deletion is enabled, because
              // both attributes are always included.
              attrList.add(new Attribute("ConnectionRecordsRetentionDays",
                                         connectionRecordsRetentionDays));

              //ConnectionRecordsDeletionEnabled
              Boolean connectionRecordsDeletionEnabled = new Boolean(
                  serverStatisticsPropertyForm.
                  isConnectionRecordsDeletionEnabled());
              attrList.add(new Attribute("ConnectionRecordsDeletionEnabled",
                                         connectionRecordsDeletionEnabled));


              // Configuration change for all the cluster members
              setAttributesForClusterMembers(webServer, objectName, attrList);

            return getDisplayName() + " properties update successful.";
        }
        catch (Exception e) {
            // e.getMessage() may be null, in which case the log line ends with "failed: null".
            logMessage(getDisplayName() + " property update failed: " + e.getMessage());
            // Callers see only this generic message; the detail exists only in the log line above.
            throw new ServletException(getDisplayName() + " properties update failed.");
        }

    }

}
