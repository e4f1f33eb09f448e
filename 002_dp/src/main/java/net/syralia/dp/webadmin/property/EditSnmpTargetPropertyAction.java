/*
 * Loads the current SNMP target settings of the server into a form for editing. The hook methods
 * supply the default action name, the display name, the form class and the JMX object name string.
 * performPropertyEdit reads five SnmpTarget attributes from the given MBean server into that form.
 * Any failure is logged in detail and rethrown as a ServletException with a generic message.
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

public final class EditSnmpTargetPropertyAction
  extends AbstractEditPropertyAction
  implements JmxMBeanConstants {


  @Override
  String getDefaultAction() {
    return "snmptarget";
  }


  @Override
  String getDisplayName() {
    return "SNMP Target";
  }


  @Override
  Class getFormClass() {
    return SnmpTargetPropertyForm.class;
  }


  @Override
  String getJmxObjectNameString() {
    // Must name the MBean that exposes the SnmpTarget attributes read in performPropertyEdit.
    return "Configuration:name=Server";
  }


  @Override
  String performPropertyEdit(final ActionMapping mapping,
                             final AbstractPropertyForm form,
                             final HttpServletRequest request,
                             final HttpServletResponse response,
                             final String action,
                             final Server server,
                             final MBeanServer mbeanServer,
                             final ObjectName objectName) throws IOException, ServletException {
    try {
      // Assumes the form is the class returned by getFormClass; otherwise the ClassCastException
      // is handled by the catch below.
      final SnmpTargetPropertyForm snmpTargetForm = (SnmpTargetPropertyForm) form;

      snmpTargetForm.setHostIpAddr((String) mbeanServer.getAttribute(objectName,
          "SnmpTargetHostIpAddress"));

      snmpTargetForm.setHostPort((Integer) mbeanServer.getAttribute(objectName,
          "SnmpTargetHostPort"));

      snmpTargetForm.setProtocol((Integer) mbeanServer.getAttribute(objectName,
          "SnmpTargetProtocol"));

      snmpTargetForm.setTransport((String) mbeanServer.getAttribute(objectName,
          "SnmpTargetTransport"));

      snmpTargetForm.setCommunity((String) mbeanServer.getAttribute(objectName,
          "SnmpTargetCommunity"));

      // Reached only after all five attributes are copied; an earlier failure leaves the form
      // partly filled.
      return null;
    } catch (final Exception e) {
      // The caller gets only this generic text, while the exception and stack trace go to the log.
      final String msg = new StringBuilder().append("Unable to retrieve server properties.").toString();

      super.logMessage(new StringBuilder()
        .append(getDisplayName()).append(" property access failed.")
        .append('\n')
        .append("Exception: ").append(e)
        .append('\n')
        .append("Stack trace: ").append(ThrowableUtil.getStackTrace(e))
        .toString());

      throw new ServletException(msg);
    }
  }

}
