/*
 * Fills the web server property form from the WebServer configuration MBean. It asks for ten named
 * attributes in one getAttributes call, then walks the returned list and routes each value to the
 * matching form setter by name. Integer values are unboxed and the DNS flag is a Boolean. A name
 * with no match is logged and skipped, while any exception is logged and rethrown as a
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

public final class EditWebServerPropertyAction
    extends AbstractEditPropertyAction
    implements JmxMBeanConstants {

  String getDefaultAction() {
    return "webserver";
  }

  String getDisplayName() {
    return "Web Server";
  }

  Class getFormClass() {
    return (webServerPropertyFormClass == null) ?
        webServerPropertyFormClass =
        loadClass("net.syralia.dp.webadmin.property.WebServerPropertyForm")
        : webServerPropertyFormClass;
  }

  String getJmxObjectNameString() {
    return "Configuration:name=WebServer";
  }

  String performPropertyEdit(ActionMapping mapping,
                             AbstractPropertyForm form,
                             HttpServletRequest request,
                             HttpServletResponse response,
                             String action,
                             Server server,
                             MBeanServer mbeanServer,
                             ObjectName mbeanName)
      throws IOException, ServletException {

    // These are the only names requested, and each one has its own branch in the dispatch loop
    // below.
    String[] mbeanAttributes = {"ShutdownPort", "ShutdownCommand",
                               "MaximumRequestProcessors",
                               "MinimumRequestProcessors",
                               "RequestAcceptCount", "ConnectionTimeout",
                               "BufferSize", "RedirectPort",
                               "DnsLookupsEnabled", "DebugDetailLevel"};

    try {
      // Set the form fields
      WebServerPropertyForm webForm = (WebServerPropertyForm) form;

      // JMX getAttributes returns only the attributes it could read, and leaves out the others
      // without throwing. The form fields for any left-out names keep whatever values they already
      // had.
      AttributeList attributeList = mbeanServer.getAttributes(mbeanName,
          mbeanAttributes);

      // Dispatch goes by attribute name, so the loop works whatever order the list comes back in.
      for(int i = 0; i < attributeList.size(); i++) {

        Attribute mbeanAttr = (Attribute) attributeList.get(i);

        if (mbeanAttr.getName().equals("ShutdownPort")) {
          // A value that is not an Integer makes the cast throw, which aborts the whole loop
          // through the catch block.
          webForm.setShutdownPort(((Integer) mbeanAttr.getValue()).intValue());
        }
        else if (mbeanAttr.getName().equals("ShutdownCommand")) {
          webForm.setShutdownCommand((String) mbeanAttr.getValue());
        }
        else if (mbeanAttr.getName().equals("MaximumRequestProcessors")) {
          webForm.setMaximumRequestProcessors(((Integer) mbeanAttr.getValue()).
                                              intValue());
        }
        else if (mbeanAttr.getName().equals("MinimumRequestProcessors")) {
          webForm.setMinimumRequestProcessors(((Integer) mbeanAttr.getValue()).
                                              intValue());
        }
        else if (mbeanAttr.getName().equals("RequestAcceptCount")) {
          webForm.setRequestAcceptCount(((Integer) mbeanAttr.getValue()).
                                        intValue());
        }
        else if (mbeanAttr.getName().equals("ConnectionTimeout")) {
          webForm.setConnectionTimeout(((Integer) mbeanAttr.getValue()).
                                       intValue());
        }
        else if (mbeanAttr.getName().equals("BufferSize")) {
          webForm.setBufferSize(((Integer) mbeanAttr.getValue()).
                                intValue());
        }
        else if (mbeanAttr.getName().equals("RedirectPort")) {
          webForm.setRedirectPort(((Integer) mbeanAttr.getValue()).
                                  intValue());
        }
        else if (mbeanAttr.getName().equals("DnsLookupsEnabled")) {
          // The only Boolean attribute in the set; it is unboxed with booleanValue.
          webForm.setDnsLookupsEnabled(((Boolean) mbeanAttr.getValue()).
                                       booleanValue());
        }
        else if (mbeanAttr.getName().equals("DebugDetailLevel")) {
          webForm.setDebugDetailLevel(((Integer) mbeanAttr.getValue()).
                                      intValue());
        }
        else {
          // An unexpected name is only logged, and the loop carries on with the next attribute.
          logMessage("Unknown MBean attribute '" + mbeanAttr.getName() + "'.");
        }
      }
      return null;
    }
    catch(Exception e) {
      // Unlike the other edit actions, the message includes the exception text but no stack trace,
      // and the same text goes to the log and to the caller.
      String msg = "Unable to get attributes - " + e;
      logMessage(msg);
      throw new ServletException(msg);
    }
  }

  // -------------------------------------------------------- Static Members

  static Class webServerPropertyFormClass = null;

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError so the caching getter needs no throws
   * clause.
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
