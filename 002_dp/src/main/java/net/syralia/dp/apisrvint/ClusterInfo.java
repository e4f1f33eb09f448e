package net.syralia.dp.apisrvint;

/**
 * One row in the server list, standing for a whole cluster; isCluster is always true here.
 */
public class ClusterInfo implements IServerInfo {
	public static final String STATUS_ACTIVE = "OK";
	public static final String STATUS_INACTIVE = "Inactive";	
	public static final String STATUS_ERROR = "Error";	
	public static final String STATUS_STOPPED = "Stopped";
	public static final String STATUS_UNKNOWN = "Unknown";

	protected String name;
	protected String type;
	protected String status;
	protected boolean localServer = false;
	/**
	 * Holds "Yes" or "No" as set by ClusterList, and stays null until set.
	 */
	protected String needsRestart;
	protected boolean isCluster = true;

	/** Create a new instance of this type.
	 * @param clusterId Name of cluster.
	 * @param type Type of server.
	 * @param status Cluster status.
	 */
	public ClusterInfo( String clusterId, String type, String status ) {
		this( clusterId, type, status, false );
	}

	/** Create a new instance of this type.
	 * @param clusterId Name of cluster.
	 * @param type Type of server.
	 * @param status Cluster status.
	 * @param localServer Flag to identify the local server.
	 */
	public ClusterInfo( String clusterId, String type, String status, boolean localServer ) {
		this.name = clusterId;
		this.type = type;
		this.status = status;
		this.localServer = localServer;
	}

	public String getName() {
		return this.name;
	}

	public String getStatus() {
		return this.status;
	}

	public String getType() {
		return this.type;
	}

	public boolean getLocalServer() {
		return this.localServer;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public void setStatus( String status ) {
		this.status = status;
	}

	public void setType( String type ) {
		this.type = type;
	}

	public void setLocalServer( boolean localServer ) {
		this.localServer = localServer;
	}

	public boolean getIsCluster() {
		return this.isCluster;
	}

	public String getNeedsRestart() {
		return this.needsRestart;
	}

	public void setNeedsRestart(String needsRestart) {	
		this.needsRestart = needsRestart;
	}

	/**
	 * A cluster has no separate full name, so the cluster id is returned.
	 */
	public String getFullName( ) {
		return this.name;
	}
} //ClusterInfo
