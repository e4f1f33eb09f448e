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

/**
 * <p>Implementation of <strong>Action</strong> that processes a
 * submission of SmtpServer form in the Property menu of the WebAdmin.</p>
 *
 */

public final class SaveSmtpServerPropertyAction extends AbstractSavePropertyAction implements JmxMBeanConstants {

    /**
     * Get the default action.
     *
     * @return The default action.
     */
    String getDefaultAction() {
        return "smtpserver";
    }

    /**
     * Get the display name for the action.
     *
     * @return The display name for this action
     */
    String getDisplayName() {
        return "SMTP Server";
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
     * Only SmtpHostname is written, and it is pushed to every cluster member through
     * setAttributeForClusterMembers.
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
              SmtpServerPropertyForm smtpServerForm =
                  (SmtpServerPropertyForm) form;
              
              // Configuration change for all the cluster members
              Attribute attr = new Attribute("SmtpHostname", smtpServerForm.getSmtpServerName());
              // If the form returns a null server name, it is passed on unchanged. This method
              // applies no null check.
              setAttributeForClusterMembers(webServer, objectName, attr);

            return getDisplayName() + " properties update successful.";
        }
        catch (Exception e) {
            logMessage(getDisplayName() + " property update failed: " + e.getMessage());
            throw new ServletException(getDisplayName() + " properties update failed.");
        }
    }
}
