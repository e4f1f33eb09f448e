/*
 * Fills the system performance property form from the server configuration MBean. It copies the
 * overload threshold and the device limit, turns the list of report types into two checkbox flags,
 * sorts the report destination into a type and an optional file path, and copies the report
 * frequency. Any bad or missing value stops the load, is logged with a stack trace, and is
 * rethrown as a generic ServletException.
 */
package net.syralia.dp.webadmin.property;

import java.io.IOException;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;
import net.syralia.util.lang.ThrowableUtil;

import org.apache.struts.action.ActionMapping;

public final class EditSystemPerformancePropertyAction
    extends AbstractEditPropertyAction
    implements JmxMBeanConstants {

  String getDefaultAction() {
    return "sysperf";
  }

  String getDisplayName() {
    return "System Performance";
  }

  Class getFormClass() {
    // Loads the form class by name on the first call and caches it in the static field for later
    // calls.
    return (systemPerformancePropertyFormClass == null) ?
        systemPerformancePropertyFormClass =
        loadClass("net.syralia.dp.webadmin.property.SystemPerformancePropertyForm")
        : systemPerformancePropertyFormClass;
  }

  String getJmxObjectNameString() {
    return "Configuration:name=Server";
  }

  String performPropertyEdit(ActionMapping mapping,
                             AbstractPropertyForm form,
                             HttpServletRequest request,
                             HttpServletResponse response,
                             String performanceMethod,
                             Server server,
                             MBeanServer mbeanServer,
                             ObjectName mbeanName)
      throws IOException, ServletException {

    try {
      // Update the form
      SystemPerformancePropertyForm perfForm =
          (SystemPerformancePropertyForm) form;

      // A null attribute makes intValue throw NullPointerException, and a non-Integer value makes
      // the cast fail; either one lands in the catch block.
      Integer overloadThreshold = (Integer) mbeanServer.getAttribute(mbeanName,
          "OverloadThreshold");
      perfForm.setOverloadThreshold(overloadThreshold.intValue());

      Integer maxiumumDevices = (Integer) mbeanServer.getAttribute(mbeanName,
          "MaximumNumOfDevices");
      perfForm.setMaximumDevices(maxiumumDevices.intValue());

      // Report Generation Control section
      perfForm.setDbReportType(false);
      // Both flags are cleared first, so only the types named in the attribute list end up true;
      // for example ["db"] leaves db true and devices false.
      perfForm.setDevicesReportType(false);

      ArrayList reportTypes = (ArrayList) mbeanServer.getAttribute(mbeanName,
          "PerformanceReportGeneration");

      // An empty list leaves both flags false, "all" sets both, and a repeated entry only sets the
      // same flag again.
      for(int i = 0; i < reportTypes.size(); i++) {
        String reportVal = (String) reportTypes.get(i);

        if (reportVal.equals("all")) {
          perfForm.setDbReportType(true);
          perfForm.setDevicesReportType(true);
        }
        else if (reportVal.equals("db")) {
          perfForm.setDbReportType(true);
        }
        else if (reportVal.equals("devices")) {
          perfForm.setDevicesReportType(true);
        }
        else {
          // Any other value aborts the whole load through the catch block, even though the fields
          // set before it already hold their new values.
          throw new Exception("Bad report type \"" + reportVal + "\".");
        }
      }

      // Report Destination
      String reportDestination = (String) mbeanServer.getAttribute(mbeanName,
          "PerformanceReportDestination");

      // Only "log" and "console" are kept as destination types. Any other string counts as a file
      // path, so "perf.out" gives type "file" and file path "perf.out".
      if (!(reportDestination.equals("log") ||
            reportDestination.equals("console"))) {
        perfForm.setReportDestinationType("file");
        perfForm.setReportDestinationFile(reportDestination);
      }
      else {
        perfForm.setReportDestinationType(reportDestination);
      }

      // Frequency
      Integer freq = (Integer) mbeanServer.getAttribute(mbeanName,
          "PerformanceReportFrequency");
      // Unboxed the same way as the threshold, so a null frequency also fails the load.
      perfForm.setReportFrequency(freq.intValue());

      return null;
    }
    catch(Exception e) {
      String msg = "Unable to retrieve server properties.";
      logMessage(getDisplayName() + " property access failed.\n" +
                 "Exception: " + e + "\nStack trace: " +
                 ThrowableUtil.getStackTrace(e));
      // The caller gets only the generic message; the detail goes only to the log.
      throw new ServletException(msg);
    }
  }

  // -------------------------------------------------------- Static Members

  static Class systemPerformancePropertyFormClass = null;

  /**
   * Wraps the checked lookup failure in NoClassDefFoundError so the caching getter stays free of
   * checked exceptions.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
