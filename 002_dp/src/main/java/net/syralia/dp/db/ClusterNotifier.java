/*
 * Keeps one process-wide notifier for a cluster of servers, read from the configuration database
 * by cluster id. initialize must run before getInstance, and it loads the server list. notifyAll
 * sends an (id, argument) pair to each remote server's "Configuration:name=DB" MBean over JMX,
 * then hands it to the local Notifiable registered under that id. An empty cluster id turns this
 * into local delivery only. The notifier registers itself under NOTIFIER_ID, so a notification
 * sent to that id makes each server reread its server list.
 */
package net.syralia.dp.db;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.mgmnt.ConnectorException;
import net.syralia.dp.mgmnt.JmxAgent;
import net.syralia.dp.mgmnt.JmxMBeanConstants;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.Notifiable;
import net.syralia.util.db.Notifier;
import net.syralia.util.log.Log;

/**
 * Notification service for clusters that span more than one server.
 * The servers that make up the cluster are kept in the DB table.
 */
public class ClusterNotifier implements Notifier, Notifiable, JmxMBeanConstants {
    
    public final static String NOTIFIER_ID = "net.syralia.dp.db.ClusterNotifier";
    
    /**
     * Read once when the class loads, from property db.debug.repltable (default false); it only
     * turns the per-server JMX log lines on.
     */
    protected final static boolean DEBUG =
			PropertiesManager.getInstance().
            getBooleanProperty
			("db.debug.repltable", false);
    
    /**
     * Set only by initialize; stays null if the constructor's database read throws.
     */
    private static ClusterNotifier cn = null;
    
    private String clusterId;
    private ArrayList servers;
    /**
     * Keyed by Notifiable.getId(); registering a second object with the same id replaces the
     * first.
     */
    private HashMap notifiables;  // <String, Notifiable>
    /**
     * Time in milliseconds at which the start-up window closes; 0 means the window is closed or
     * was never opened.
     */
    private long peskyTime;
    
    private ClusterNotifier(String clusterId) throws SQLException {
        this.clusterId = clusterId;
        this.notifiables = new HashMap();
        this.notifiables.put(NOTIFIER_ID, this);
        this.getServers();
        
        // For a while after start-up, the notifier rereads the
        // server list while some server looks unreachable.
        peskyTime = 0;
        if (!clusterId.equals("")) {
            // For example, a notifier built at time T keeps rereading until T + 300000 ms, five
            // minutes later.
            peskyTime = System.currentTimeMillis() + 300000; // 5 mins.
        }
    }
    
    public static synchronized void initialize(
        String clusterId
        ) throws SQLException {
        // Repeating the call with the same cluster id does nothing, but a different id throws, so
        // the singleton is never replaced.
        if (cn != null) {
            if (cn.clusterId.equals(clusterId)) {
                return;
            } else {
                throw new IllegalStateException(
                "ClusterNotifier has already been initialized for cluster "
                + cn.clusterId);
            }
        }
        cn = new ClusterNotifier(clusterId);
    }
    
    public static ClusterNotifier getInstance() {
        if (cn == null) {
            throw new IllegalStateException(
            "ClusterNotifier has not been initialized.");
        }
        return cn;
    }
    
    public String getId() {
        return NOTIFIER_ID;
    }
    
    public void notifyAll(
        String id,
        Serializable arg1
        ) {
        // With no cluster, no database or JMX work is done.
        if (clusterId.equals("")) {
            // just notify ourselves.
            notify(id, arg1);
            return;
        }
        
        int i;
        Server serv;
        MBeanServer jmxs;        

            Object[] notifyParams = { id, arg1 };
            String[] notifySig = {
            "java.lang.String",
            "java.io.Serializable"};
            
            ObjectName configName = null;
            
            try {
                configName =
                new ObjectName("Configuration:name=DB");
            } catch (Exception e) {
                Log.log(
                this,
                "Unable to get notifier name: "
                + e.toString(),
                4,
                512);
                // Returning here skips the local notify as well, so nothing is delivered at all.
                return;
            }
            
            /*
             * While the start-up window is open and some server has
             * no URL or is marked down, reread the cluster's servers
             * before sending the notifications.
             */
            if (isPesky()) {
                // A failed reread is ignored and the previous server list stays in use.
                try { getServers(); } catch (Exception x) {}
            }
            for (i = 0; i < servers.size(); i++) {
                serv = (Server) servers.get(i);
                if (serv.getURL().length() == 0) {
                    continue;
                }
                // servers marked down are skipped
                if (serv.getStatus() == Server.STATUS_INACTIVE) {
                    continue;
                }
                try {
                    jmxs = this.getMBeanServer(serv);
                    // A null result means the server is the local one, which is not sent a JMX
                    // call here because it gets the direct notify at the end.
                    if (jmxs != null) {
                        if (DEBUG) {
                            Log.log(this,
                            "Notifying via JMX "+serv.getURL());
                        }
                        jmxs.invoke(
                        configName,
                        "setClusterNotification",
                        notifyParams,
                        notifySig);
                        if (DEBUG) {
                            Log.log(this,
                            "Notifying via JMX "+serv.getURL()
                            + " DONE");
                        }
                        
                    }
                } catch (Exception e) {
                    // One unreachable server only logs an error; the loop goes on to the rest.
                    Log.log(
                    this,
                    "Unable to notify: "
                    + e.toString(),
                    4,
                    512);
                }
            }
            
            // And finally, notify ourselves.
            notify(id, arg1);
    }
    
    
    /**
     * True only while the start-up window is open and some listed server has a blank URL or is
     * inactive. The first call after the deadline sets peskyTime to 0, so every later call returns
     * false straight away.
     */
    private boolean isPesky() {
        if (peskyTime == 0) {
            return false;
        } else if (System.currentTimeMillis() >= peskyTime) {
            peskyTime = 0;
            return false;
        }
        
        // Test for blank URLs and servers marked down.
        
        boolean yes = false;
        for (int i = 0; servers != null && i < servers.size(); i++) {
            Server s = (Server) servers.get(i);
            if (s.getURL().length() == 0
                || s.getStatus() == Server.STATUS_INACTIVE) {
                yes = true;
                break;
            }
        }
        return yes;
    }
    
    public synchronized void register(Notifiable nfy) {
        notifiables.put(nfy.getId(), nfy);
    }
    
    /**
     * Reached when a notification is addressed to NOTIFIER_ID; database errors are logged, not
     * thrown.
     */
    public void notify(Serializable arg0) {
        // Only rereads the cluster's server list.
        try {
            if (clusterId.equals("")) {
                return;
            }
            
            getServers();
            
        } catch (Exception e) {
            Log.log(this,
            "Notification error: "+e.toString(),
            4,
            512);
        }
    }
    
    public void notify(String classname, Serializable args) {
        // An id with no registered Notifiable is dropped silently.
        Notifiable nbl = (Notifiable) notifiables.get(classname);
        if (nbl != null) {
            nbl.notify(args);
        }
    }
    
    /**
     * Replaces the whole server list with the rows whose cluster id matches this notifier's.
     */
    private synchronized void getServers() throws SQLException{
        ConfigDB cfgdb = new ConfigDB();
        ServerSQLObj sso = new ServerSQLObj ();
        
	sso.setClusterId (clusterId);
        servers = cfgdb.server.getList(sso);
    }
    
    private MBeanServer getMBeanServer(Server server)
    throws MalformedURLException, ConnectorException {
        // A URL that cannot be parsed throws MalformedURLException, which notifyAll catches and
        // logs for that server.
        MBeanServer mableserver = null;
        // The local server is not contacted.
        if (server != null
            && ClusterManager.getInstance().isLocalServer(server) == false) {
            URL serverjmxurl = new URL(server.getURL());
            mableserver =
            JmxAgent.getInstance().getRemoteServer(serverjmxurl);
        }
        return mableserver;
    }
    
}
