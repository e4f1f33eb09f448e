/*
 * Copies three device protocol security settings from the Configuration:name=DeviceProtocol MBean
 * into a DeviceProtocolSecurityPropertyForm: ID verification, the discovery and facility coding
 * scheme, and the message-passing coding scheme. Failures are logged with the exception and stack
 * trace and rethrown as a ServletException with a fixed message.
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

public final class EditDeviceProtocolSecurityPropertyAction
    extends AbstractEditPropertyAction
    implements JmxMBeanConstants
{

    String getDefaultAction() {
        return "devprotosec";
    }

    String getDisplayName() {
        return "Device Protocol Security";
    }

    Class getFormClass() {
        return class$("net.syralia.dp.webadmin.property.DeviceProtocolSecurityPropertyForm");
    }

    String getJmxObjectNameString() {
        return "Configuration:name=DeviceProtocol";
    }

    String performPropertyEdit(ActionMapping mapping,AbstractPropertyForm abstractPropertyForm,
        HttpServletRequest request,HttpServletResponse response,String action,Server server,
        MBeanServer mBeanServer,ObjectName objectName)
        throws IOException,ServletException {
        try {
            final DeviceProtocolSecurityPropertyForm deviceProtocolSecurityPropertyForm=(DeviceProtocolSecurityPropertyForm)abstractPropertyForm;
            // Each attribute is cast to Byte and unboxed into the form's byte setter, so a null or
            // non-Byte value throws and reaches the catch. Values are stored as given and are not
            // checked against the form's MAXLEGAL limits.
            deviceProtocolSecurityPropertyForm.setIdVerificationType((Byte)mBeanServer.getAttribute(objectName,"IDVerification"));
    	    // NonMPSecurity feeds the discovery and facility scheme and MPSecurity the
    	    // message-passing scheme; swapping these names would swap the two form fields.
    	    deviceProtocolSecurityPropertyForm.setDiscoveryAndFacilityCodingScheme((Byte)mBeanServer.getAttribute(objectName,"NonMPSecurity"));
    	    deviceProtocolSecurityPropertyForm.setMessagePassingCodingScheme((Byte)mBeanServer.getAttribute(objectName,"MPSecurity"));
        }
        catch (final Exception exception) {
            final String exceptionMessage="Unable to retrieve server properties.";

            logMessage(getDisplayName()+" property access failed.\n"+
                "Exception: "+exception+"\n"+
                "Stack trace: "+ThrowableUtil.getStackTrace(exception));
            throw new ServletException(exceptionMessage);
        }

        // Success returns null; every failure leaves through the ServletException instead.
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
