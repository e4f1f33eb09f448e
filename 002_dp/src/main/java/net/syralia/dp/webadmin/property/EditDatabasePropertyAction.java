/*
 * Fills a DatabasePropertyForm from the Configuration:name=DB MBean: database name, host, user,
 * JDBC driver type, port, DBMS type, pool size and connection limit. Each attribute is read with
 * its own getAttribute call, so a failure partway leaves the earlier setters already applied.
 * Failures are logged in full with a stack trace, while the caller gets only a generic
 * ServletException.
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

public final class EditDatabasePropertyAction
    extends AbstractEditPropertyAction
    implements JmxMBeanConstants
{
 
    String getDefaultAction() {
        return "database";
    }

    String getDisplayName() {
        return "Database";
    }

    Class getFormClass() {
        return class$("net.syralia.dp.webadmin.property.DatabasePropertyForm");
    }

    String getJmxObjectNameString() {
        return "Configuration:name=DB";
    }

    /**
     * Get the attributes for these MBeans.
     */
    String performPropertyEdit(ActionMapping mapping,AbstractPropertyForm abstractPropertyForm,
        HttpServletRequest request,HttpServletResponse response,String action,Server server,
        MBeanServer mBeanServer,ObjectName objectName)
        throws IOException,ServletException {
        try {
            final DatabasePropertyForm databasePropertyForm=(DatabasePropertyForm)abstractPropertyForm;
            
            // Attribute names are case-sensitive strings that must match the MBean's names
            // exactly, and the casts assume String or Integer values.
            databasePropertyForm.setDbName((String)mBeanServer.getAttribute(objectName,"DBName"));
            databasePropertyForm.setDbServerHostname((String)mBeanServer.getAttribute(objectName,"DBHost"));
            databasePropertyForm.setUserName((String)mBeanServer.getAttribute(objectName,"UserName"));
            databasePropertyForm.setJdbcDriverType((Integer)mBeanServer.getAttribute(objectName,"JDBCType"));
            // DBPort comes back as a String and is parsed here; a null or non-numeric value throws
            // NumberFormatException and ends in the catch.
            databasePropertyForm.setPort(Integer.parseInt((String)mBeanServer.getAttribute(objectName,"DBPort")));
            databasePropertyForm.setDbmsType((Integer)mBeanServer.getAttribute(objectName,"DBMSType"));            
            // No password attribute is read; both password fields get the same five-space string
            // instead of a stored value.
            databasePropertyForm.setNewPassword("     ");
            databasePropertyForm.setConfirmPassword("     ");
            databasePropertyForm.setConnectionPoolSize((Integer)mBeanServer.getAttribute(objectName,"PoolSize"));
            databasePropertyForm.setMaxConnections((Integer)mBeanServer.getAttribute(objectName,"MaxConnections"));
        }
        catch (final Exception exception) {
            final String exceptionMessage="Unable to retrieve server properties.";

            // The log carries the exception and its stack trace, but the thrown ServletException
            // carries only the fixed message above.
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
