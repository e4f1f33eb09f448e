package net.syralia.dp.webadmin.property;

import java.io.IOException;
import java.util.ArrayList;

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
 * submission of SystemPerformance form in the Property menu of the WebAdmin.</p>
 *
 */

public final class SaveSystemPerformancePropertyAction extends AbstractSavePropertyAction implements JmxMBeanConstants {

    /**
     * Get the default action.
     *
     * @return The default action.
     */
    String getDefaultAction() {
        return "sysperf";
    }

    /**
     * Get the display name for the action.
     *
     * @return The display name for this action
     */
    String getDisplayName() {
        return "System Performance";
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
     * Builds the full set of performance attributes from the form and applies it to all cluster
     * members in a single call.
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
              SystemPerformancePropertyForm myForm = (SystemPerformancePropertyForm) form;
              AttributeList attrList = new AttributeList();

              // Overload threshold
              attrList.add(new Attribute("OverloadThreshold",
                new Integer(myForm.getOverloadThreshold())));

              // Maximum number of devices
              attrList.add(new Attribute("MaximumNumOfDevices",
                new Integer(myForm.getMaximumDevices())));

              // Performance reports generation
              ArrayList al = new ArrayList();
              if (myForm.isDbReportType())
                al.add("db");
              if (myForm.isDevicesReportType())
                al.add("devices");
              attrList.add(new Attribute("PerformanceReportGeneration",al));

              // Performance reports destination
              String destType = myForm.getReportDestinationType();

              // For "log" or "console" the type name itself is the destination. For "file" the
              // file path is sent in its place, and any other value aborts the save before
              // anything is written.
              if (destType.equals("log") || destType.equals("console")) {
                attrList.add(new Attribute("PerformanceReportDestination", destType));
              }
              else if (destType.equals("file")) {
                attrList.add(new Attribute("PerformanceReportDestination",
                  myForm.getReportDestinationFile()));
              }
              else {
                // Throw an exception since an invalid type has been specified.
                throw new ServletException("Unknown report destination type \"" +
                  destType + "\".");
              }

              // Performance report frequency
              int frequency = myForm.getReportFrequency();
              attrList.add(new Attribute("PerformanceReportFrequency", new Integer(frequency)));

              // Configuration change for all the cluster members
              setAttributesForClusterMembers(webServer, objectName, attrList);

            return getDisplayName() + " properties update successful.";
        }
        catch (Exception e) {
              // The unknown-destination ServletException thrown above is caught here too, and its
              // message reaches only the log.
              logMessage(getDisplayName() + " property update failed: " + e.getMessage());
              throw new ServletException(getDisplayName() + " properties update failed.");
        }
    }
}
