/*
 * Saves the AIC enabled setting from the AIC property form. performPropertySave wraps the form's
 * flag in a single Boolean attribute and hands it to the inherited setAttributeForClusterMembers,
 * together with the server and the MBean name from getJmxObjectNameString. On success it returns a
 * confirmation message. On any failure it logs the exception message and throws a generic
 * ServletException.
 */
package net.syralia.dp.webadmin.property;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;

import org.apache.struts.action.ActionMapping;

public final class SaveAicPropertyAction
    extends AbstractSavePropertyAction
    implements JmxMBeanConstants {

  String getDefaultAction() {
    return "aic";
  }

  String getDisplayName() {
    return "AIC";
  }

  String getJmxObjectNameString() {
    return "Configuration:name=Server";
  }

  String performPropertySave(ActionMapping mapping,
                             AbstractPropertyForm form,
                             HttpServletRequest request,
                             HttpServletResponse response,
                             String performanceMethod,
                             Server server,
                             MBeanServer mbeanServer,
                             ObjectName mbeanName)
      throws IOException, ServletException {

    try {
      AicPropertyForm aicForm = (AicPropertyForm) form;

      // Build the attribute for cluster members
      Attribute attr = new Attribute("ApplicationInitiatedConnectionsEnabled",
                                     new Boolean(aicForm.getEnabled()));

      // The update goes through the inherited cluster helper and not through the mbeanServer
      // parameter.
      setAttributeForClusterMembers(server, mbeanName, attr);

      // This success text is the method's result, unlike the edit actions, which return null.
      return( "AIC properties update successful." );
    }
    catch(Exception e) {
      // Only getMessage is logged, with no stack trace, and the thrown exception does not carry
      // the cause.
      logMessage(getDisplayName() +
                 " property update failed: " +
                 e.getMessage());
      throw new ServletException("AIC property update failed.");
    }
  }
}
