/*
 * Holds one server's record as mutable bean state: cluster and server identifiers, a type, a
 * status, a log type, version and URL strings, update and expiration dates, and a restart flag.
 * The shorter constructor passes 0 as the ID to the full one, which stores every argument
 * unchecked. Once an instance is built, no setter changes its ID, and getName exposes that ID as
 * text.
 */
package net.syralia.dp.db;

import java.util.Date;

import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ServerIdentification;

/**
 * Information about a cluster member.
 */
public class Server implements IdbObj, ServerIdentification
{
	/**
	 * Code groups for the type, status and logType fields; the class itself stores any int in
	 * those fields without checking it against these values.
	 */
	public static final int TYPE_DMS		= 1;
	public static final int TYPE_DAS		= 2;
	public static final int TYPE_ZADMINDAS			= 3;

	public static final int STATUS_OK			= 1;
	public static final int STATUS_ERR		= 2;
	public static final int STATUS_INACTIVE		= 3;
	public static final int STATUS_STOPPED		= 4;

  public static final int LOG_LOCALDB = 1;
  public static final int LOG_CMC     = 2;
  public static final int LOG_NONE    = 3;

  /**
   * Fixed at construction, and 0 for instances made without an ID.
   */
  protected int ID;
  protected String clusterId;
  protected String serverId;
  protected String fullName;
  protected int type;
  protected int status;
  protected String version;
  protected Date lastUpdate;
  protected Date expiration;
  protected String URL;
  protected int logType;
  /**
   * Stored as 1 or 0 by the constructor and setNeedsRestart, while getNeedsRestart exposes it as a
   * boolean.
   */
  protected int needsRestart;


  /**
   * Creates an instance without an ID (the ID is 0).
   */
  public Server( String clusterId, String serverId, String fullName, int type,
                 int status, String version, Date lastUpdate, Date expiration,
                 String url, int logType, boolean needsRestart)
    {
    // Delegates with ID 0; since no setter exists for the ID, a caller that later needs a real ID
    // must build a new instance.
    this(0, clusterId, serverId, fullName, type, status, version, lastUpdate, expiration,
         url, logType, needsRestart);
    }


  /**
   * Creates an instance with an ID.  When building objects from a database,
   * we have a valid ID.
   */
  public Server( int ID, String clusterId, String serverId, String fullName, int type,
                 int status, String version, Date lastUpdate, Date expiration,
                 String url, int logType, boolean needsRestart)
    {
    this.ID           = ID;
    this.clusterId    = clusterId;
    this.serverId     = serverId;
    this.fullName     = fullName;
    this.type         = type;
    this.status       = status;
    this.version      = version;
    this.lastUpdate   = lastUpdate;
    this.expiration   = expiration;
    this.URL          = url;
    this.logType      = logType;
    this.needsRestart = needsRestart ? 1 : 0;
    }


  ///////////////////////////////////////////////////////////////////////////
  // Getters for java-bean-properties (public)

  public int getID()               { return ID; }
  public String getClusterId()     { return clusterId; }
  public String getFullName()      { return fullName; }
  public Date getExpiration()      { return expiration; }
  public Date getLastUpdate()      { return lastUpdate; }
  public int getLogType()          { return logType; }
  /**
   * True only when the stored value is exactly 1; any other int reads as false.
   */
  public boolean getNeedsRestart() { return (needsRestart == 1); }
  public String getServerId()      { return serverId; }
  public int getStatus()           { return status; }
  public int getType()             { return type; }
  public String getURL()           { return URL; }
  public String getVersion()       { return version; }

  ///////////////////////////////////////////////////////////////////////////
  // Setters for java-bean-properties (public)

  public void setClusterId(String value)        { clusterId = value; }
  public void setFullName(String value)         { fullName = value; }
  public void setExpiration(Date value)         { expiration = value; }
  public void setLastUpdate(Date value)         { lastUpdate = value; }
  public void setLogType(int value)             { logType = value; }
  public void setNeedsRestart(boolean value)    { needsRestart = value ? 1 : 0; }
  public void setServerId(String value)         { serverId = value; }
  public void setStatus(int value)              { status = value; }
  public void setType(int value)                { type = value; }
  public void setURL(String value)              { URL = value; }
  public void setVersion(String value)          { version = value; }


  public String getName()
    {
    // Converts the numeric ID to decimal text: ID 42 gives "42", and an instance built without an
    // ID gives "0".
    return "" + ID;
    }
}
