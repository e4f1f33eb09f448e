/*
 * Loads eight dynamic DNS settings from the Configuration:name=Server MBean into a
 * DynamicDnsPropertyForm: server host and port, protocol, transport, domain suffix,
 * remove-on-disconnect flag, time-to-live and operation timeout. Attributes are read one at a
 * time, so an error partway leaves the earlier fields set before the ServletException is thrown.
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

public final class EditDynamicDnsPropertyAction
    extends AbstractEditPropertyAction
    implements JmxMBeanConstants
{
    String getDefaultAction() {
        return "ddns";
    }

    String getDisplayName() {
        return "Dynamic DNS";
    }

    Class getFormClass() {
        return class$("net.syralia.dp.webadmin.property.DynamicDnsPropertyForm");
    }

    String getJmxObjectNameString() {
        return "Configuration:name=Server";
    }

    /**
     * Get the attributes for these MBeans.
     */
    String performPropertyEdit(ActionMapping mapping,AbstractPropertyForm abstractPropertyForm,
        HttpServletRequest request,HttpServletResponse response,String action,Server server,
        MBeanServer mBeanServer,ObjectName objectName)
        throws IOException,ServletException {
        try {
	    final DynamicDnsPropertyForm dynamicDnsPropertyForm=(DynamicDnsPropertyForm)abstractPropertyForm;
            	    // The host string is stored as received, null included, since setHostIpAddr
            	    // only assigns it.
            	    dynamicDnsPropertyForm.setHostIpAddr((String) mBeanServer.getAttribute(objectName,"DdnsHostIpAddress"));
            	    // The Integer and Boolean casts feed int and boolean setters, so a null
            	    // attribute value is unboxed into a NullPointerException that the catch turns
            	    // into a ServletException.
            	    dynamicDnsPropertyForm.setHostPort((Integer) mBeanServer.getAttribute(objectName,"DdnsHostPort"));
            	    dynamicDnsPropertyForm.setProtocol((Integer) mBeanServer.getAttribute(objectName,"DdnsProtocol"));
            	    dynamicDnsPropertyForm.setTransport((Integer) mBeanServer.getAttribute(objectName,"DdnsTransport"));
		    // setSuffix trims the value and drops every leading dot, so ' ..lab.local ' is stored
		    // as 'lab.local'; a null DdnsSuffix makes trim throw NullPointerException.
		    dynamicDnsPropertyForm.setSuffix((String) mBeanServer.getAttribute(objectName,"DdnsSuffix"));
		    dynamicDnsPropertyForm.setRemoveOnDisconnect((Boolean) mBeanServer.getAttribute(objectName,"DdnsRemoveOnDisconnectEnabled"));
            	    dynamicDnsPropertyForm.setTimeToLive((Integer) mBeanServer.getAttribute(objectName, "DdnsTimeToLive"));
            	    dynamicDnsPropertyForm.setOperationTimeout((Integer) mBeanServer.getAttribute(objectName, "DdnsOperationTimeout"));
	    }
        catch (final Exception exception) {
            final String exceptionMessage="Unable to retrieve server properties.";

            // Full details, the exception text plus its stack trace, go only to the log; the
            // caller sees the generic message from the line above.
            logMessage(getDisplayName()+" property access failed.\n"+
                "Exception: "+exception+"\n"+
                "Stack trace: "+ThrowableUtil.getStackTrace(exception));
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
