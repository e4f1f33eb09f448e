/*
 * Saves the cluster ID and cluster host name from the cluster info form. performPropertySave puts
 * both values into one AttributeList and passes it to the inherited
 * setAttributesForClusterMembers, so the two attributes go out together in one call. A success
 * message built from the display name is returned. Any exception is logged with its message and
 * rethrown as a ServletException that names the display name.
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

public final class SaveClusterInfoPropertyAction
    extends AbstractSavePropertyAction
    implements JmxMBeanConstants {

  String getDefaultAction() {
    return "clusterinfo";
  }

  String getDisplayName() {
    return "Cluster Info";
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
      ClusterInfoPropertyForm clusterForm =
          (ClusterInfoPropertyForm) form;

      // Build the attribute list
      AttributeList attrList = new AttributeList();
      // Each value goes in just as the form returns it, with no checking or conversion here.
      attrList.add(new Attribute("ClusterId",
                                 clusterForm.getClusterId()));
      attrList.add(new Attribute("ClusterHostname",
                                 clusterForm.getClusterHostname()));


      // Attempt the update
      setAttributesForClusterMembers(server, mbeanName, attrList);

      // Comes out as "Cluster Info properties update successful.", built from getDisplayName.
      return( getDisplayName() + " properties update successful." );
    }
    catch(Exception e) {
      logMessage(getDisplayName() +
                 " property update failed: " +
                 e.getMessage());
      // Only the display name goes into the thrown message; the exception text appears only in the
      // log line above.
      throw new ServletException(getDisplayName() +
                                 " property update failed.");
    }
  }
}
