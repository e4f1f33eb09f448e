package net.syralia.dp.webadmin;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.syralia.dp.apisrvint.ClusterInfo;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form bean for the server and cluster pages: the selected server or cluster, the lists
 * shown, paging and sort state, and the operation the user chose.
 */
public final class ServerForm extends ActionForm {

	// the selected name
	private String name = null;
	// the id of a server
	private String serverID = null;
	//the id of a cluster
	private String clusterID = null;
	// the application type of a server
	private String type = null;
	// the server status
	private String status = null;
	// does this server need to be restarted to have the configuration changes take effect
	private String restartNeeded = null;
	// list of servers
	private List serverList = null;
	// list of clusters
	private List clusterList = null;
	// a ClusterInfo object
	private ClusterInfo selectedCluster = null;
	// the "action" of the menu item a user selected
	private String action = null;
	// cluster operation requested
	private String selectedOperation = "none";
	// server setting
	private String selectedSetting = "none";
	// servers selected for the cluster operation
	private List selectedServers = new ArrayList();

	/**
	 * Server and cluster an operation is aimed at. Unlike the selection fields above, reset() does
	 * not clear them.
	 */
	private String targetServer = null;

	private String targetCluster = null;

	// index of the first record in the page
	private int first = 0;
	// index of the last record in the page
	private int last = 0;
	// total number of records in the list
	private int total = 0;
	// indicates if current page is the first page
	private boolean startOfList = false;
	// indicates if current page is the last page
	private boolean endOfList = false;
	// name of the field used to sort the list: default is none
	private String sortKey = "none";
	// sort order: ascending or descending
	private boolean sortAscending = true;

	// the operation to perform from the UI
	private String mode = "viewcluster";

	// next or previous page
	private String pageDirection;

	public String getAction() {
		return (this.action);
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getName() {
		return (this.name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServerID() {
		return (this.serverID);
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	
	public String getClusterID() {
		return (this.clusterID);
	}

	public void setClusterID(String clusterID) {
		this.clusterID = clusterID;
	}

	public String getType() {
		return (this.type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return (this.status);
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRestartNeeded() {
		return (this.restartNeeded);
	}
	
	public void setRestartNeeded(String restartNeeded) {
		this.restartNeeded = restartNeeded;
	}


	public List getServerList() {
		return this.serverList;
	}

	public List getClusterList() {
		return this.clusterList;
	}

	public ClusterInfo getSelectedCluster() {
		return this.selectedCluster;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through this form.
	 */
	public void setServerList(List servers) {
		this.serverList = servers;
	}

	public void setClusterList(List clusters) {
		this.clusterList = clusters;
	}

	public void setSelectedCluster(ClusterInfo cluster) {
		this.selectedCluster = cluster;
	}

	public int getFirst() {
        return this.first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getLast() {
        return this.last;
    }

    public void setLast(int last) {
        this.last = last;
    }
	
    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isStartOfList() {
        return startOfList;
    }

    public void setStartOfList(boolean startOfList) {
        this.startOfList = startOfList;
    }

    public boolean isEndOfList() {
        return endOfList;
    }

    public void setEndOfList(boolean endOfList) {
        this.endOfList = endOfList;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

	public String getSelectedOperation() {
		return selectedOperation;
	}

	public void setSelectedOperation(String selectedOperation) {
		this.selectedOperation = selectedOperation;
	}

	public boolean isSortAscending() {
		return this.sortAscending;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	public String getSelectedSetting() {
		return this.selectedSetting;
	}

	public void setSelectedSetting(String selectedSetting) {
		this.selectedSetting = selectedSetting;
	}

	public String getTargetServer() {
		return targetServer;
	}

	public void setTargetServer(String targetServer) {
		this.targetServer = targetServer;
	}

	public String getTargetCluster() {
		return targetCluster;
	}

	public void setTargetCluster(String targetCluster) {
		this.targetCluster = targetCluster;
	}

	public List getSelectedServers() {
		return this.selectedServers;
	}

	/**
	 * Replaces the initial empty list. Passing null leaves this field null instead of empty.
	 */
	public void setSelectedServers(List serverNames) {
		this.selectedServers = serverNames;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}


	/**
	 * Struts calls reset before filling the form from each request. Only the identity, status,
	 * restart flag, start/end flags and the two selections go back to their defaults. The lists,
	 * selected cluster, paging counts, sort settings, mode, action, targets, selected servers and
	 * page direction carry over whenever the same form instance is reused.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.name = null;
		this.clusterID = null;
		this.serverID = null;
        this.status = null;
        this.type = null;
		this.restartNeeded = null;
		
		this.startOfList = false;
		this.endOfList = false;
		this.selectedOperation = "none";
		this.selectedSetting = "none";
    }

	/**
	 * reset() does not clear this, so the last direction stays until it is set again.
	 */
	public void setPageDirection(String direction) {
		this.pageDirection = direction;
	}

	public String getPageDirection() {
		return this.pageDirection;
	}
}
