package net.syralia.dp.db;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import net.syralia.appproto.RemoteMessage;
import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.dp.main.ServerStarter;
import net.syralia.dp.main.init.CMCInitializer;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.log.Log;

import org.apache.xerces.dom.DocumentImpl;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates the heartbeat of this server. Servers with a database write their
 * heartbeat record to the local Server table; when database or remote
 * communication fails, the server state is set to a communication error.
 * If the CMC is enabled, the heartbeat is also sent to the CMC.
 */

public class HeartbeatJob implements Job, StatefulJob, PropertyConstants{

	public HeartbeatJob(){
	}


  /**
   * Runs once per trigger; as a StatefulJob, Quartz does not run two heartbeats of this job at the
   * same time. Status is 1 when all checks pass, 2 on a database, remote or memory failure, and 4
   * when checks pass but the server is stopped.
   */
  public void execute(JobExecutionContext jctx)
      throws JobExecutionException {
		String clusterId = PropertiesManager.getInstance().getProperty("server.cluster.id");
		String serverId  = PropertiesManager.getInstance().getProperty("server.name");

    // Construction of the Cluster URL

    String remotePort = PropertiesManager.getInstance().getProperty("app.remote.port");
    String bindAddr;
    // A non-blank bind address property wins over the cluster host name, so the advertised URL
    // matches the interface the remote listener is bound to.
    if(System.getProperty("app.remote.bindIPaddr") != null
        && System.getProperty("app.remote.bindIPaddr").trim().length() > 0) {
      bindAddr = System.getProperty("app.remote.bindIPaddr").trim();
    } else {
      bindAddr = ClusterManager.getInstance().getHostName();
    }
    String clusterUrl = System.getProperty("app.remote.protocol") + "://"
      + bindAddr + ":"
      + (remotePort.equals("0") ? "9443" : remotePort)
      + "/sda/servlet/ApiHandler";

    boolean isDB = HeartbeatHandler.hasDatabase();
    String serverTypeString = PropertiesManager.getInstance().getProperty("server.type.name");
    int serverType;
    // The "dms" type name takes precedence over the database test, so a CMC with a database is
    // still type 1.
    if(serverTypeString.equals("dms")) {
    	serverType = 1; // CMC
    } else if(isDB){
    	serverType = 2; // Real Server
    } else {
    	serverType = 3; // Device Adapter
    }

    String version = net.syralia.dp.main.Server.getProductVersion();
    String fullname = "";
    try {
    	// Resolving the local address back to a name gives the host name recorded in the Server
    	// table. On failure it stays blank, and the blank name is then also the lookup key for the
    	// server record.
    	fullname = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()).getHostName();
    } catch( UnknownHostException e ) {
    	// leave fullname blank
    }

    boolean sendLogs = "true".equalsIgnoreCase(PropertiesManager.getInstance().getProperty("server.send.logs.stats.to.cmc"));
    int logType;
    // Only device adapters report a log type of 2 (send logs) or 3 (do not send logs); every other
    // type reports 1.
    if(serverType == 3) { // Only from device adapters
    	if(sendLogs) {
        	logType = 2;
    	} else {
        	logType = 3;
    	}
    } else { // All other server types are not applicable
    	logType = 1;
    }
    int status = 1;

    /**
     * Validate the db communication and connection with any servers in the cluster
     */
    try { // check db access
      if(isDB) {
        // If DB communication OK, then nothing is set
        if (!HeartbeatHandler.checkDatabaseAccess()) {
        	status = 2;
        }
      }
      // The remote check runs even when the database check has already failed, so both checks
      // always run.
      if (false == HeartbeatHandler.checkRemoteMessage(clusterUrl)) {
        status = 2;
      }
      // Allocating 256*1024 longs (2 MB) tests that the heap still has room. The array is never
      // used.
      long[] abc = new long[256*1024];  // memory check: an OutOfMemoryError here marks the server as failing
    } catch (Exception e) {
      status = 2;
    } catch (OutOfMemoryError e) { // is not caught by general exception
      status = 2;
    }

    /**
     * We are still ok from checking db and remote communications, are we stopped?
     */
    if(status == 1 && net.syralia.dp.main.Server.isStopped()) {
      // Stopped (4) is reported only when no check failed, so a failure status always takes
      // precedence.
      status = 4;
    }

    if(isDB) {
      try {
        ConfigDB db = new ConfigDB();
        ServerSQLObj sql = new ServerSQLObj();
        sql.setFullName(fullname);
        // The server record is looked up by its full host name only.
        Server server = (Server)db.server.get(sql);
        Date now = db.getDbDate();
        // The expiry is two heartbeat intervals after the database clock, so one missed heartbeat
        // does not expire the record. For example, a 30 s interval gives now + 60 s.
        Date expire = new Date(now.getTime() + 2*CMCInitializer.getHeartbeatInterval()*1000);

        if(server == null) {
          // writes information to the server table
          Server s = new Server(clusterId, serverId, fullname, serverType,
            status, version, now, expire, clusterUrl,logType,false);
        if(!db.server.add(s, true)) { // write to disk
          Log.log(null, "net.syralia.dp.db.HeartbeatHandler.genHeartbeat(): Unable to add Server record", 4, 80);
        }
        /**
         * If there's a cluster id (this server is part of a cluster) and the status is not out of cluster,
         * notify the other servers that the cluster is changed and then sync the DeviceLocationManager.
         */
        if(!clusterId.equals("") && status != 3) {
          alertNotifier();
          syncCluster();
        }
        } else {
          // The previous status is read before it is overwritten, so the job can detect a return
          // from out-of-cluster state (3).
          int oldstate = server.getStatus();
          server.setServerId(serverId);
          server.setClusterId(clusterId);
          server.setFullName(fullname);
          server.setType(serverType);
          server.setStatus(status);
          server.setVersion(version);
          server.setLastUpdate(now);
          server.setExpiration(expire);
          server.setURL(clusterUrl);
          server.setLogType(logType);
          if(!db.server.update(server)) { // write to disk
            Log.log(null, "net.syralia.dp.db.HeartbeatHandler.genHeartbeat(): Unable to update Server record", 4, 80);
          }
          /**
           * If there is a cluster id (we are part of a cluster) and the status is not out of cluster,
           * notify other servers that the cluster has changed and sync the DLM when a notification
           * is forced or the old status was out of cluster.
           */
          if(!clusterId.equals("") && status != 3) {
            if(ServerStarter.getInstance().isForceClusterNotify()) {
              alertNotifier();
              syncCluster();
            } else if(oldstate == 3) {
              alertNotifier();
              syncCluster();
            }
          }
        }
      } catch (Exception e) {
        // database errors are ignored here
      }
      // A CMC with a database stops here and never sends a heartbeat to itself. Database errors
      // are swallowed above, so this return still runs after they occur.
      if(serverType == 1) {
        return;
      }
    }

    boolean cmcEnabled = "true".equalsIgnoreCase(PropertiesManager.getInstance().getProperty("server.cmc.enabled"));
    if (!cmcEnabled) {
      return;
    }
    String fUrl = PropertiesManager.getInstance().getProperty("server.cmc.url");
    if (fUrl == null || fUrl.equals("")) {
      return;
    }

    // The message is an hbeat element with app "_hbeat" wrapping a single Heartbeat element; all
    // its values are sent as strings.
    Document docout = new DocumentImpl();
    Element intf =  docout.createElement("hbeat");
    intf.setAttribute("app", "_hbeat");
    docout.appendChild(intf);
    Element msg = docout.createElement("Heartbeat");
    intf.appendChild(msg);
    msg.setAttribute("ClusterId", clusterId);
    msg.setAttribute("ServerId", serverId);
    msg.setAttribute("ServerType", serverType + "");
    msg.setAttribute("Version", version);
    msg.setAttribute("Status", status + "");
    msg.setAttribute("Interval", CMCInitializer.getHeartbeatInterval() + "");
    msg.setAttribute("ServerName", fullname);
    msg.setAttribute("ClusterURL", clusterUrl);
    msg.setAttribute("LogType", logType + "");

    RemoteMessage rm = new RemoteMessage(fUrl);
    rm.putOutXML(docout);
    try {
      // A failed send is only logged; the job does not retry until its next trigger.
      if(!rm.sendRequest()) {
        Log.log(null, "net.syralia.dp.db.HeartbeatHandler.genHeartbeat(): Unable to send heartbeat to CMC at URL "+fUrl, 4, 80);
      }
    }catch(Exception e) {
      Log.log(null, "net.syralia.dp.db.HeartbeatHandler.genHeartbeat(): Exception when sending heartbeat to CMC at URL "+fUrl+", : " + e.toString(), 4, 80);
    }
  }


 /**
  * Notifies ClusterNotifier subscribers of a change.
  */
  private void alertNotifier() {
    ClusterNotifier cn = ClusterNotifier.getInstance();
    // The notifier's own id is passed with no payload.
    cn.notifyAll(cn.getId(), null);
  }

 /**
  * Instructs the DeviceLocationManager to check for new data and synch.
  */
  private void syncCluster() {
    DeviceLocationManager dlm = DeviceLocationManager.getInstance();
    // The DLM may not exist yet, in which case there is nothing to sync.
    if(dlm != null) {
      dlm.synchronize();
    }
  }
}
