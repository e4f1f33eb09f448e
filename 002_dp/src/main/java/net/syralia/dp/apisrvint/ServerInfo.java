/*
 * Holds the identity, type, status, version and restart flag of one server in the cluster, and
 * exposes them through IServerInfo. getName returns the server ID, so any list sorted by name
 * orders servers by that ID. Every field can be changed through a setter except isCluster, which
 * has no setter here.
 */
package net.syralia.dp.apisrvint;

/**
 * Generic holder of server information for all servers in the cluster.
 * 
 */

public class ServerInfo implements IServerInfo {
    // Possible server status values
    public static final String STATUS_ACTIVE = "OK";
    /**
     * Status is free text. These constants are the values that the cluster rollup compares with
     * exact, case-sensitive equals, giving Error over Inactive over Stopped.
     */
    public static final String STATUS_INACTIVE = "Inactive";
    public static final String STATUS_ERROR = "Error";
    public static final String STATUS_STOPPED = "Stopped";
    public static final String STATUS_UNKNOWN = "Unknown";

    protected int ID;
    protected String clusterID;
    protected String serverID;
    protected String fullName;
    protected String type;
    protected String status;
    protected String version;
    /**
     * A string, not a boolean; the cluster rollup treats "yes" in any case as needing a restart.
     */
    protected String needsRestart;
    protected boolean localServer = false;
    /**
     * Nothing in this class changes it, so a ServerInfo built here always reports false from
     * getIsCluster.
     */
    protected boolean isCluster = false;// always false

    public ServerInfo(int ID, String clusterID, String serverID,
            String fullName, String type, String status, String version,
            String needsRestart) {
        // The eight-argument form delegates with localServer set to false.
        this(ID, clusterID, serverID, fullName, type, status, version,
                needsRestart, false);
    }

    public ServerInfo(int ID, String clusterID, String serverID,
            String fullName, String type, String status, String version,
            String needsRestart, boolean localServer) {
        this.ID = ID;
        this.clusterID = clusterID;
        this.serverID = serverID;
        this.fullName = fullName;
        this.type = type;
        this.status = status;
        this.version = version;
        this.needsRestart = needsRestart;
        this.localServer = localServer;
    }

    public int getID() {
        return ID;
    }

    public String getClusterID() {
        return clusterID;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNeedsRestart() {
        return needsRestart;
    }

    public String getServerID() {
        return serverID;
    }

	/* (non-Javadoc)
     * @see net.syralia.dp.apisrvint.IServerInfo#getName()
     */
    public String getName() {
        // Name and server ID are the same field, so setServerID changes both.
        return serverID;
    }

	/* (non-Javadoc)
     * @see net.syralia.dp.apisrvint.IServerInfo#getStatus()
     */
    public String getStatus() {
        return status;
    }

	/* (non-Javadoc)
     * @see net.syralia.dp.apisrvint.IServerInfo#getType()
     */
    public String getType() {
        return type;
    }

	/* (non-Javadoc)
     * @see net.syralia.dp.apisrvint.IServerInfo#getVersion()
     */
    public String getVersion() {
        return version;
    }

    public boolean getLocalServer() {
        return localServer;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setClusterID(String id) {
        this.clusterID = id;
    }

    public void setFullName(String name) {
        this.fullName = name;
    }

    public void setNeedsRestart(String restart) {
        this.needsRestart = restart;
    }

    public void setServerID(String id) {
        this.serverID = id;
    }

    public void setStatus(String s) {
        this.status = s;
    }

    public void setType(String s) {
        this.type = s;
    }

    public void setVersion(String v) {
        this.version = v;
    }

    public void setLocalServer(boolean b) {
        this.localServer = b;
    }

    public boolean getIsCluster() {
        return isCluster;
    }

}
