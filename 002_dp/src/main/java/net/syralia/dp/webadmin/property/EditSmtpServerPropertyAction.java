/*
 * Loads the current SMTP host name from a JMX MBean into the SMTP property form so the edit page
 * can show it. Small methods supply the values the inherited edit flow needs: the action name, the
 * display name, the form class and the MBean object name. performPropertyEdit does the one read
 * and turns any failure into a ServletException.
 */
package net.syralia.dp.webadmin.property;

import java.io.IOException;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;
import net.syralia.util.lang.ThrowableUtil;

import org.apache.struts.action.ActionMapping;

public final class EditSmtpServerPropertyAction
    extends AbstractEditPropertyAction
    implements JmxMBeanConstants {

  String getDefaultAction() {
    return "smtpserver";
  }

  String getDisplayName() {
    return "SMTP Server";
  }

  Class getFormClass() {
    // The first call loads the form class by name and stores it in the static field, and later
    // calls return that stored class.
    return (smtpServerPropertyFormClass == null) ?
        smtpServerPropertyFormClass =
        loadClass("net.syralia.dp.webadmin.property.SmtpServerPropertyForm") :
        smtpServerPropertyFormClass;
  }

  String getJmxObjectNameString() {
    return "Configuration:name=Server";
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

    try {
      // Set the form fields
      SmtpServerPropertyForm smtpForm = (SmtpServerPropertyForm) form;
      // The attribute value is cast to String, so a value of another type throws
      // ClassCastException and ends in the catch block below.
      smtpForm.setSmtpServerName((String) mbeanServer.getAttribute(mbeanName,
          "SmtpHostname"));
      // The form has been filled in place, so no message string is returned.
      return null;
    }
    catch(Exception e) {
      String msg = "Unable to retrieve server properties.";
      // The log gets the exception and its full stack trace, while the ServletException below
      // carries only the generic message and not the cause.
      logMessage(getDisplayName() + " property access failed.\n" +
                 "Exception: " + e + "\nStack trace: " +
                 ThrowableUtil.getStackTrace(e));
      throw new ServletException(msg);
    }
  }

  // -------------------------------------------------------- Static Members

  static Class smtpServerPropertyFormClass = null;

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e) {
      // Turns the checked ClassNotFoundException into an Error, so getFormClass needs no throws
      // clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
