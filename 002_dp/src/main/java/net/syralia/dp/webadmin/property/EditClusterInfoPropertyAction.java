/*
 * Fetches the cluster id and cluster host name from the Configuration:name=Server MBean in one
 * bulk getAttributes call and stores both strings in a ClusterInfoPropertyForm. Any failure on the
 * way is logged with a fixed message and rethrown as a ServletException.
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

public final class EditClusterInfoPropertyAction
    extends AbstractEditPropertyAction
    implements JmxMBeanConstants
{

    String getDefaultAction() {
        return "clusterinfo";
    }

    String getDisplayName() {
        return "Cluster Info";
    }

    Class getFormClass() {
        return class$("net.syralia.dp.webadmin.property.ClusterInfoPropertyForm");
    }

    String getJmxObjectNameString() {
        return "Configuration:name=Server";
    }

    /**
     * Get the attributes for these MBeans.
     */
    String performPropertyEdit(ActionMapping mapping,AbstractPropertyForm abstractPropertyForm,HttpServletRequest request,
        HttpServletResponse response,String action,Server server,MBeanServer mBeanServer,ObjectName objectName)
        throws IOException,ServletException {
        try {
            final ClusterInfoPropertyForm clusterInfoPropertyForm=(ClusterInfoPropertyForm)abstractPropertyForm;

            final String[] attributes={
                "ClusterId",
                "ClusterHostname",
            };
            // The values are read by position, so index 0 must stay ClusterId and index 1
            // ClusterHostname. getAttributes leaves out attributes it cannot read, so if either is
            // missing the list is shorter and a get below throws IndexOutOfBoundsException, which
            // the catch turns into a ServletException.
            final AttributeList propertyList=mBeanServer.getAttributes(objectName,attributes);

            // Both casts assume String attribute values; any other type raises ClassCastException,
            // which is also caught below.
            final String clusterId=(String)((Attribute)propertyList.get(0)).getValue();
            final String clusterHostname=(String)((Attribute)propertyList.get(1)).getValue();
            
            clusterInfoPropertyForm.setClusterId(clusterId);
            clusterInfoPropertyForm.setClusterHostname(clusterHostname);
        }
        catch (final Exception exception) {
            final String exceptionMessage="Unable to get attribute.";

            logMessage(exceptionMessage);
            throw new ServletException(exceptionMessage);
        }

        return null;
    }

    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, an unchecked error, so
     * getFormClass needs no throws clause.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException exception) {
            throw new java.lang.NoClassDefFoundError(exception.getMessage());
        }
    }
}
