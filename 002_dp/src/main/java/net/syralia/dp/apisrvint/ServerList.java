package net.syralia.dp.apisrvint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorted list of the servers in one cluster; it can also carry a summary ClusterInfo for the whole
 * cluster.
 */
public class ServerList extends AbstractSortedList {
    private ClusterInfo clusterInfo = null;//used iff this is bag of servers in cluster

    // Possible sort key values
    public static final String SORTKEY_NAME = "name";
    public static final String SORTKEY_TYPE = "type";
    public static final String SORTKEY_STATUS = "status";

    // corresponding int value. Must have an entry for every sort string value
    public static final int SORT_NAME = 0;
    public static final int SORT_TYPE = 1;
    public static final int SORT_STATUS = 2;

    /**
     * Constructor for ServerList. Gets all the serverinfo's for the passed in cluster id.
     * If the cluster id is not null and the cluster has servers, a ClusterInfo rolling up
     * the status and restart flag of all servers in the cluster is built as well.
     * 
     * @param clusterId
     */
    public ServerList(String clusterId) {

        // get all serverinfo's for all servers in the cluster
        List serverInfoInCluster = ClusterManager.getInstance()
                .getServerInfoInCluster(clusterId);
        // Loads and sorts the list straight away, before the cluster summary below is worked out.
        setItemList(serverInfoInCluster);

        // if this is a cluster, we need to gather data for it.
        if (clusterId != null && serverInfoInCluster.size() > 0) {

            // use 1st server to pick status, etc that we'll use for cluster
            ServerInfo si = (ServerInfo) serverInfoInCluster.get(0);
            // The summary starts from the first element of the list as returned; the loop from
            // index 1 can only raise it.
            clusterInfo = new ClusterInfo(clusterId, si.getType(), si
                    .getStatus());
            // Later servers can set the restart flag to Yes, and the status by the priority
            // Error, Inactive, Stopped.
            clusterInfo.setNeedsRestart(si.getNeedsRestart());

            // go through all the other servers in this cluster. Restart flag is YES if any need restart.
            for (int i = 1; i < serverInfoInCluster.size(); i++) {
                // gather info for rollup
                ServerInfo serverInfo2 = (ServerInfo) serverInfoInCluster
                        .get(i);
                // Compared case-insensitively, but the summary is always set to "Yes"; once set,
                // it is never cleared.
                if ("yes".equalsIgnoreCase(serverInfo2.getNeedsRestart()))
                    clusterInfo.setNeedsRestart("Yes");
                // The first server's localServer flag is not copied, so only servers from index 1
                // on can mark the summary local.
                if (serverInfo2.getLocalServer())
                    clusterInfo.setLocalServer(true);

                // there are 3 status'; decide which
                if (serverInfo2.getStatus().equals(ServerInfo.STATUS_ERROR))
                    clusterInfo.setStatus(ServerInfo.STATUS_ERROR);
                else if (serverInfo2.getStatus().equals(
                        ServerInfo.STATUS_INACTIVE)
                        && !ServerInfo.STATUS_ERROR.equals(clusterInfo.getStatus()))
                    clusterInfo.setStatus(ServerInfo.STATUS_INACTIVE);
                else if (serverInfo2.getStatus().equals(
                        ServerInfo.STATUS_STOPPED)
                        && !ServerInfo.STATUS_ERROR.equals(clusterInfo.getStatus())
                        && !ServerInfo.STATUS_INACTIVE.equals(clusterInfo.getStatus()))
                    clusterInfo.setStatus(ServerInfo.STATUS_STOPPED);
            }
        }
    }

    /**
     * Sort the list based on current sortkey
     */
    public void sort() {
        // Sort key and direction come from AbstractSortedList; descending order is the ascending
        // sort reversed.
        Collections.sort(itemList, new ServerComparator());
        if (isSortAscending() == false)
            Collections.reverse(itemList);
        // Resets the page position so it follows the new order.
        reset();
    }

    /**
     * Sort list when it is loaded. It sets the list and sorts it.
     */
    public void setItemList(List l) {
        super.setItemList(l);
        sort();
    }

    protected class ServerComparator implements Comparator {

        public ServerComparator() {
        }

        public int compare(Object c1, Object c2) throws ClassCastException {

            IServerInfo p1 = (IServerInfo) c1;
            IServerInfo p2 = (IServerInfo) c2;

            switch (getSortKey()) {

            case SORT_NAME:
                // Case-insensitive, so "b" and "B" are equal; a null name, type or status throws
                // NullPointerException.
                return p1.getName().compareToIgnoreCase(p2.getName());
            case SORT_TYPE:
                return p1.getType().compareToIgnoreCase(p2.getType());
            case SORT_STATUS:
                return p1.getStatus().compareToIgnoreCase(p2.getStatus());
            default:
                return p1.getName().compareToIgnoreCase(p2.getName());
            }
        }
    }

    /**
     * If this server list represents entire cluster, return the cluster info instance;
     * 
     * @return ClusterInfo for bag of servers in cluster or null if not
     */
    public ClusterInfo getClusterInfo() {
        return clusterInfo;
    }

    public void setClusterInfo(ClusterInfo clusterInfo) {
        this.clusterInfo = clusterInfo;
    }

}
