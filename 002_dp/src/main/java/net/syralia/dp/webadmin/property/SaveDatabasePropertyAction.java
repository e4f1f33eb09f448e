/*
 * Saves the database settings from a DatabasePropertyForm. performPropertySave copies each form
 * field into a JMX AttributeList, using the attribute names of the "Configuration:name=DB" MBean,
 * and hands the list to the inherited setAttributesForClusterMembers. It then raises a restart
 * flag through ClusterManager. The three small getters supply the base class with the action key,
 * the label used in messages and the MBean name. Any exception in the save is logged and replaced
 * by a ServletException that names only the display name, including a cast failure when the form
 * is of another type.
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
import net.syralia.util.PropertiesManager;

import org.apache.struts.action.ActionMapping;

public final class SaveDatabasePropertyAction 
    extends AbstractSavePropertyAction implements JmxMBeanConstants {

    String getDefaultAction() {
        return "database";
    }

    String getDisplayName() {
        return "Database";
    }

    String getJmxObjectNameString() {
        // Object name string of the MBean that receives the database attributes, returned to the
        // base class as text.
        return "Configuration:name=DB";
    }

    String performPropertySave(ActionMapping mapping,
                               AbstractPropertyForm form,
                               HttpServletRequest request,
                               HttpServletResponse response,
                               String action,
                               Server targetServer,
                               MBeanServer server,
                               ObjectName propertyMBean) throws IOException, ServletException {

        try {
            DatabasePropertyForm theForm = (DatabasePropertyForm) form;
            AttributeList attrList = new AttributeList();

            String dbName = theForm.getDbName();
            attrList.add(new Attribute("DBName", dbName));

            String dbHost = theForm.getDbServerHostname();
            attrList.add(new Attribute("DBHost", dbHost));

            String userName = theForm.getUserName();
            attrList.add(new Attribute("UserName", userName));

            Integer jdbcType = new Integer(theForm.getJdbcDriverType());
            attrList.add(new Attribute("JDBCType", jdbcType));

            // The port goes in as a decimal String, so a form port of 5432 becomes "5432". The
            // pool sizes and type codes go in as Integer. Changing this conversion changes the
            // value type the MBean receives.
            String dbPort = Integer.toString(theForm.getPort());
            attrList.add(new Attribute("DBPort", dbPort));

            Integer dbmsType = new Integer(theForm.getDbmsType());
            attrList.add(new Attribute("DBMSType", dbmsType));

            // a password of five blanks means "unchanged"
            String password = theForm.getNewPassword();
            // A null password does not equal the marker, so it is added like any other value. Only
            // the exact marker string keeps the Password attribute out of the list.
            if (!"     ".equals(password)) {
                attrList.add(new Attribute("Password", password));
            }

            Integer poolSize = new Integer(theForm.getConnectionPoolSize());
            attrList.add(new Attribute("PoolSize", poolSize));

            Integer maxConnections = new Integer(theForm.getMaxConnections());
            attrList.add(new Attribute("MaxConnections", maxConnections));

            // set properties on all members of the cluster
            setAttributesForClusterMembers(targetServer, propertyMBean, attrList);

            String message = getDisplayName() + " properties update successful." +
                             " Shutdown then startup the server for the update to take effect.";

            // The restart flag is scoped by the "server.cluster.id" property. A missing or empty
            // id uses the one-argument setNeedsRestart, and any other value marks that cluster id.
            // The flag is set only after the attributes were sent, so a failed send never raises
            // it.
            String clusterid = PropertiesManager.getInstance().getProperty("server.cluster.id");
            if(clusterid == null || (clusterid != null && clusterid.length() == 0)) {
                ClusterManager.getInstance().setNeedsRestart(true);
            }
            else {
                ClusterManager.getInstance().setNeedsRestart(clusterid, true);
            }

            return message;
        }
        catch (Exception e) {
            // The original exception reaches only the log. The ServletException built next carries
            // the display name and no cause.
            logMessage(getDisplayName() + " property update failed: " + e.getMessage());
            throw new ServletException(getDisplayName() + " properties update failed.");
        }
    }
}
