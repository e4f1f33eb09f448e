/*
 * Saves the web server form. performPropertySave reads ten current settings from the MBean named
 * by objectName in one getAttributes call, compares each with the form, and writes only those that
 * differ in a single setAttributes call. When anything is written, it marks this web server as
 * needing a restart through the ClusterManager singleton and appends a restart notice to the
 * returned message. The write goes straight to the given MBean server rather than through the
 * cluster-member helpers used by the statistics action. The three small methods return the fixed
 * action name, display text and object name string for this page.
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

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.db.Server;
import net.syralia.dp.mgmnt.JmxMBeanConstants;

import org.apache.struts.action.ActionMapping;

/**
 * <p>Implementation of <strong>Action</strong> that processes a
 * submission of WebServer form in the Property menu of the WebAdmin.</p>
 *
 */

public final class SaveWebServerPropertyAction extends AbstractSavePropertyAction implements JmxMBeanConstants {
    
    /**
     * Get the default action.
     *
     * @return The default action.
     */
    String getDefaultAction() {
        return "webserver";
    }
    
    /**
     * Get the display name for the action.
     *
     * @return The display name for this action
     */
    String getDisplayName() {
        return "Web Server";
    }
    
    /**
     * Get the object name for the property this
     * action operates on.
     *
     * @return The object name for the property this action
     *     operates on.
     */
    String getJmxObjectNameString() {
        return "Configuration:name=WebServer";
    }
    
    /**
     * Returns the success text, plus a restart notice when at least one attribute changed. Any
     * exception, including a form of the wrong class, is logged with its detail and rethrown as a
     * ServletException with a generic message.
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
          String saveSuccessful = getDisplayName() + " properties update successful.";
          // Stays empty when nothing changed, so an unchanged submit returns only the success
          // sentence and does not flag a restart.
          String restartRequired = "";
          
          try {
              WebServerPropertyForm webServerForm = (WebServerPropertyForm) form;

              // JMX getAttributes leaves out attributes it cannot read rather than failing, so the
              // defaults below stand in for any name missing from the result.
              AttributeList attributeList = mbeanServer.getAttributes(objectName,
                  new String[] {
                    "ShutdownPort",
                    "ShutdownCommand",
                    "MaximumRequestProcessors",
                    "MinimumRequestProcessors",
                    "RequestAcceptCount",
                    "ConnectionTimeout",
                    "BufferSize",
                    "RedirectPort",
                    "DnsLookupsEnabled",
                    "DebugDetailLevel"
                  });
              
              // These defaults are what an absent attribute compares against: 0, null or false. A
              // form value of 0 for a missing int attribute therefore counts as unchanged and is
              // not written.
              int oldShutdownPort = 0;
              String oldShutdownCommand = null;
              int oldMaximumRequestProcessors = 0;
              int oldMinimumRequestProcessors = 0;
              int oldRequestAcceptCount = 0;
              int oldConnectionTimeout = 0;
              int oldBufferSize = 0;
              int oldRedirectPort = 0;
              boolean oldDnsLookupsEnabled = false;
              int oldDebugDetailLevel = 0;

              // Values are matched by name, not position. Each cast expects an Integer, String or
              // Boolean, and a value of another type throws ClassCastException, which ends the
              // save before any write.
              for (int i = 0; i < attributeList.size(); i++) {
                  Attribute attr = (Attribute) attributeList.get(i);
                  if (attr.getName().equals("ShutdownPort")) {
                      oldShutdownPort = ((Integer) attr.getValue()).intValue();
                  } else if (attr.getName().equals("ShutdownCommand")) {
                      oldShutdownCommand = (String) attr.getValue();
                  } else if (attr.getName().equals("MaximumRequestProcessors")) {
                      oldMaximumRequestProcessors = ((Integer) attr.getValue()).intValue();
                  } else if (attr.getName().equals("MinimumRequestProcessors")) {
                      oldMinimumRequestProcessors = ((Integer) attr.getValue()).intValue();
                  } else if (attr.getName().equals("RequestAcceptCount")) {
                      oldRequestAcceptCount = ((Integer) attr.getValue()).intValue();
                  } else if (attr.getName().equals("ConnectionTimeout")) {
                      oldConnectionTimeout = ((Integer) attr.getValue()).intValue();
                  } else if (attr.getName().equals("BufferSize")) {
                      oldBufferSize = ((Integer) attr.getValue()).intValue();
                  } else if (attr.getName().equals("RedirectPort")) {
                      oldRedirectPort = ((Integer) attr.getValue()).intValue();
                  } else if (attr.getName().equals("DnsLookupsEnabled")) {
                      oldDnsLookupsEnabled = ((Boolean) attr.getValue()).booleanValue();
                  } else if (attr.getName().equals("DebugDetailLevel")) {
                      oldDebugDetailLevel = ((Integer) attr.getValue()).intValue();
                  } else {
                      // An unexpected name is logged and skipped; it does not stop the save.
                      logMessage("Unknown MBean attribute '" + attr.getName() + "'.");
                  }
              }
              
              // Collects only the differing attributes so the MBean sees one write holding just
              // the changes.
              AttributeList modifiedList = new AttributeList();

              // For example, stored ShutdownPort 8005 and form 8006 adds ShutdownPort=8006; equal
              // values add nothing.
              if (webServerForm.getShutdownPort() != oldShutdownPort) {
                  modifiedList.add(new Attribute("ShutdownPort", new Integer(webServerForm.getShutdownPort())));
              }
              // The comparison starts from the form string. A null stored command never matches
              // and is written, while a null form command throws NullPointerException and fails
              // the update.
              if (webServerForm.getShutdownCommand().equals(oldShutdownCommand) == false) {
                  modifiedList.add(new Attribute("ShutdownCommand", webServerForm.getShutdownCommand()));
              }
              if (webServerForm.getMaximumRequestProcessors() != oldMaximumRequestProcessors) {
                  modifiedList.add(new Attribute("MaximumRequestProcessors", new Integer(webServerForm.getMaximumRequestProcessors())));
              }
              if (webServerForm.getMinimumRequestProcessors() != oldMinimumRequestProcessors) {
                  modifiedList.add(new Attribute("MinimumRequestProcessors", new Integer(webServerForm.getMinimumRequestProcessors())));
              }
              if (webServerForm.getRequestAcceptCount() != oldRequestAcceptCount) {
                  modifiedList.add(new Attribute("RequestAcceptCount", new Integer(webServerForm.getRequestAcceptCount())));
              }
              if (webServerForm.getConnectionTimeout() != oldConnectionTimeout) {
                  modifiedList.add(new Attribute("ConnectionTimeout", new Integer(webServerForm.getConnectionTimeout())));
              }
              if (webServerForm.getBufferSize() != oldBufferSize) {
                  modifiedList.add(new Attribute("BufferSize", new Integer(webServerForm.getBufferSize())));
              }
              if (webServerForm.getRedirectPort() != oldRedirectPort) {
                  modifiedList.add(new Attribute("RedirectPort", new Integer(webServerForm.getRedirectPort())));
              }
              if (webServerForm.isDnsLookupsEnabled() != oldDnsLookupsEnabled) {
                  modifiedList.add(new Attribute("DnsLookupsEnabled", new Boolean(webServerForm.isDnsLookupsEnabled())));
              }
              if (webServerForm.getDebugDetailLevel() != oldDebugDetailLevel) {
                      modifiedList.add(new Attribute("DebugDetailLevel", new Integer(webServerForm.getDebugDetailLevel())));
              }

              // Restart handling is tied to the write: the notice and the cluster flag are set
              // only when at least one attribute was sent. If setAttributes throws, neither is
              // set.
              if (modifiedList.size() > 0) {
                  mbeanServer.setAttributes(objectName, modifiedList);
                  restartRequired = " Shutdown then startup the server for the update to take effect.";
                  ClusterManager.getInstance().setNeedsRestart(webServer, true);
              }
        }
        catch (Exception e) {
            // The log keeps the exception text, while the thrown ServletException carries only a
            // generic message.
            logMessage(getDisplayName() + " property update failed: " + e);
            throw new ServletException(getDisplayName() + " property update failed.");
        }

        // For example, changing only BufferSize returns "Web Server properties update successful.
        // Shutdown then startup the server for the update to take effect."
        return (saveSuccessful + restartRequired);
    }
}
