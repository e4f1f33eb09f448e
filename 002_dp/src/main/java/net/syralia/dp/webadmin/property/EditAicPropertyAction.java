/*
 * Reads whether application-initiated connections are enabled from the Configuration:name=Server
 * MBean and copies that flag into an AicPropertyForm. The small methods return fixed strings and
 * the form class, and performPropertyEdit does the single MBean read.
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

import org.apache.struts.action.ActionMapping;

public final class EditAicPropertyAction
    extends AbstractEditPropertyAction
    implements JmxMBeanConstants
{

    String getDefaultAction() {
        return "aic";
    }

    String getDisplayName() {
        return "AIC";
    }

    /**
     * Resolves the form class by name through class$, so a missing class surfaces as
     * NoClassDefFoundError when this is called.
     */
    Class getFormClass() {
        return class$("net.syralia.dp.webadmin.property.AicPropertyForm");
    }

    String getJmxObjectNameString() {
        return "Configuration:name=Server";
    }

    String performPropertyEdit(ActionMapping mapping,AbstractPropertyForm abstractPropertyForm,
        HttpServletRequest request,HttpServletResponse response,String action,Server server,
        MBeanServer mBeanServer,ObjectName objectName)
        throws IOException,ServletException {
        try {
            // The attribute value is cast to Boolean; a different type or a failed MBean lookup
            // ends up in the catch below.
            final Boolean aicEnabledState=
                (Boolean)mBeanServer.getAttribute(objectName,"ApplicationInitiatedConnectionsEnabled");

            ((AicPropertyForm)abstractPropertyForm).setEnabled(aicEnabledState);
        }
        catch (final Exception exception) {
            final String exceptionMessage="Unable to set attribute.";

            logMessage(exceptionMessage);
            // Every failure is reported with the same fixed text; the caught exception is neither
            // logged nor chained.
            throw new ServletException(exceptionMessage);
        }

        return null;
    }

    static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException exception) {
            throw new java.lang.NoClassDefFoundError(exception.getMessage());
        }
    }
}
