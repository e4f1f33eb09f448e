/*
 * Records server heartbeats in the server table and answers liveness probes. execute either finds
 * a SelfCheck element and replies at once, or reads the single Heartbeat element's attributes. It
 * then finds the Server row by full name through ConfigDB and inserts or updates it with an expiry
 * derived from the reported interval and the database clock. Both paths return a document whose
 * root is OK; rejected input and failed writes are raised as BadParameterException. The static
 * helpers check the database with a date query, send a SelfCheck probe that this same handler
 * answers without touching the database, and read whether the server has a database.
 */
package net.syralia.dp.db;

import java.util.Date;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.RemoteMessage;
import net.syralia.appproto.Result;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HeartbeatHandler implements Handler, PropertyConstants {

  public static final String RESULT = "result";
  public static final String HBEAT_HANDLER_NAME = "hbeat";
  public static final String HBEAT_HANDLER_APP = "_hbeat";
  public static final String HEARTBEAT = "Heartbeat";
  public static final String SELF_CHECK = "SelfCheck";
  
  public static final String ATTR_CLUSTERID = "ClusterId";
  public static final String ATTR_SERVERID = "ServerId";
  public static final String ATTR_SERVERTYPE = "ServerType";
  public static final String ATTR_VERSION = "Version";
  public static final String ATTR_STATUS = "Status";
  public static final String ATTR_INTERVAL = "Interval";
  public static final String ATTR_SERVNAME = "ServerName";
  public static final String ATTR_SERVERURL = "ClusterURL";
  public static final String ATTR_LOGTYPE = "LogType";
  
  public static final String LOG_STATUS_OK = "Server OK";
  public static final String LOG_STATUS_ERROR = "Server error ({0})";
  
  protected static final int UNDEFINED = -1;
  
  private static final String HBEAT_DEBUG = "server.hbeat.debug";
  
  private static final String SERVER_TYPE = "server.type.name";
  private static final String SERVER_TYPE_DMS = "dms";
  
  protected static final String SERVER_CMC = "server.cmc.url";
  
  protected static final String LOG_TO_CMC = 
    "server.send.logs.stats.to.cmc";
  
  private static boolean debug = false;
  
  /**
   * Constructor.
   *
   */
  public HeartbeatHandler() {
  }

  /**
   * Get the name of the handler.
   *
   * @return The name of the handler.
   */
  public String getName() {
    return HBEAT_HANDLER_NAME;
  }

  /**
   * Get the application name of the handler.
   *
   * @return String The application name.
   */
  public String getAppName() {
    return HBEAT_HANDLER_APP;
  }
  
  /**
   * Handle the Request sent to this application.
   *
   * @param paramSrc Source of the request document.
   * @return Result object, null if no result required.
   * @exception BadParameterException thrown if we had a parameter problem.
   */
  public Result execute(ParameterSource paramSrc)
  throws BadParameterException {
    Element root =  null;
    NodeList heartbeats = null;
    // debug is static and shared by all instances. It changes only when server.hbeat.debug is
    // defined, becomes true only for the exact string true, and otherwise keeps its previous
    // value.
    if ((PropertiesManager.getInstance()).isDefined(HBEAT_DEBUG))
      debug = (PropertiesManager.getInstance()).
      getProperty(HBEAT_DEBUG).equals("true");
    Document d = paramSrc.getDocument();
    root =  d.getDocumentElement();
    
    // getElementsByTagName searches every descendant, so a SelfCheck anywhere under the root skips
    // the heartbeat entirely and the request gets only the OK reply.
    NodeList nl = root.getElementsByTagName(SELF_CHECK);
    if ((nl == null) || (nl.getLength() == 0)) {
      heartbeats = root.getElementsByTagName(HEARTBEAT);
      // Exactly one Heartbeat is required; zero or two both raise BadParameterException.
      if (heartbeats == null || heartbeats.getLength() != 1)
        throw new BadParameterException("Missing or more then one'" +
        HEARTBEAT + "' element(s) in heartbeat message");
      String serverId = null;
      String clusterId = null;
      String name = null;
      String type = null;
      String version = null;
      String status = null;
      String interval = null;
      String cmcUrl = null;
      String logType = null;
      try {
        // DOM getAttribute returns an empty string for a missing attribute. A missing ServerType,
        // Status, Interval or LogType therefore makes Integer.parseInt throw and ends in the
        // BadParameterException below, while the string attributes may stay empty.
        Element elem = (Element) heartbeats.item(0);
        clusterId = elem.getAttribute(ATTR_CLUSTERID);
        serverId = elem.getAttribute(ATTR_SERVERID);
        type = elem.getAttribute(ATTR_SERVERTYPE);
        int ptype = Integer.parseInt(type);
        
        version = elem.getAttribute(ATTR_VERSION);
        status = elem.getAttribute(ATTR_STATUS);
        int pstatus = Integer.parseInt(status);
        
        interval = elem.getAttribute(ATTR_INTERVAL);
        int ninterval = Integer.parseInt(interval);
        
        name = elem.getAttribute(ATTR_SERVNAME);
        cmcUrl = elem.getAttribute(ATTR_SERVERURL);
        logType = elem.getAttribute(ATTR_LOGTYPE);
        int nlogType = Integer.parseInt(logType);
        
        ConfigDB cdb = new ConfigDB();
        ServerSQLObj sqlo = new ServerSQLObj();
        sqlo.setFullName(name);
        // Servers are matched only by full name; on a match every other column, including the
        // server and cluster ids, is overwritten with the new values.
        Server s = (Server) cdb.server.get(sqlo);
        
        // Times come from the database clock rather than from this host's clock.
        Date timeNow = cdb.getDbDate();
        // The record expires two reporting intervals after now, with the interval given in
        // seconds: an Interval of 30 gives now plus 60000 ms.
        Date expire = new Date(timeNow.getTime() + (2 * ninterval * 1000));
        
        if (s == null) {
          s = new Server(clusterId, serverId, name, ptype, pstatus, 
            version, timeNow, expire, cmcUrl, nlogType, false);
          
          // A failed add or update is reported as BadParameterException, the only way execute
          // signals a storage failure.
          if (cdb.server.add(s, true) == false) {
            throw new BadParameterException("Unable to add Server " +
              "record");
          }
        }
        else {
          s.setServerId(serverId);
          s.setClusterId(clusterId);
          s.setFullName(name);
          s.setType(ptype);
          s.setStatus(pstatus);
          s.setVersion(version);
          s.setLastUpdate(timeNow);
          s.setExpiration(expire);
          s.setURL(cmcUrl);
          s.setLogType(nlogType);
          
          if (cdb.server.update(s) == false) {
            throw new BadParameterException("Unable to update Server " +
              "record");
          } 
        }
        
      } 
      catch (NumberFormatException nfe) {
        throw new BadParameterException("Bad attribute in <" + 
          HEARTBEAT + "> element of heartbeat message: " + nfe.toString());
      }
    }
    
    // The same OK document answers both heartbeat and self-check; the caller learns of errors only
    // through exceptions.
    Document doc = new DocumentImpl();
    Element elem = doc.createElement("OK");
    doc.appendChild(elem);
    ResultImpl res = new ResultImpl(doc);
    return res;
  }
  
  /**
   * Treats the database as reachable when ConfigDB can return its current date.
   */
  protected static boolean checkDatabaseAccess() {

    return ((new ConfigDB()).getDbDate() != null);

  }
  
  /**
   * Sends ep an hbeat request with app _hbeat that holds only an empty SelfCheck element, the case
   * execute answers without a database write. A false send result or any exception, including a
   * bad endpoint, returns false.
   */
  protected static boolean checkRemoteMessage(String ep) {
    boolean ret = true;
    
    try {
      
      RemoteMessage rm;
      rm = new RemoteMessage(ep);

      Document theDoc = new DocumentImpl();
      Element theRoot = theDoc.createElement(HBEAT_HANDLER_NAME);
      theRoot.setAttribute("app",
        HBEAT_HANDLER_APP);
      theDoc.appendChild(theRoot);
      
      Element selfCheck = theDoc.createElement(SELF_CHECK);
      theRoot.appendChild(selfCheck);
      
      rm.putOutXML(theDoc);
      if (rm.sendRequest() == false)
        ret = false;
      
    }
    catch (Exception e) {
      ret = false;
    }
    return ret;
  }

  /**
   * Defaults to true: only the exact value false for server.hasdatabase means no database, so a
   * missing or misspelled property still counts as having one.
   */
  public static boolean hasDatabase() {
    String hasDB = 
      PropertiesManager.getInstance().getProperty(
       "server.hasdatabase");

    if ((hasDB == null) || !("false".equals(hasDB)))
      return true;

    return false;

  }

}
