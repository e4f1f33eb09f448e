package net.syralia.dp.apisrvint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.db.Server;

/** Holds a sorted list of ClusterInfo and ServerInfo elements, with methods to allow for iteration
 *  over the list.
 */
public class ClusterList extends AbstractSortedList {
	
	public static final String SORTKEY_NAME = "name";
	public static final String SORTKEY_TYPE = "type";
	public static final String SORTKEY_STATUS = "status";

	public static final int SORT_NAME = 0;
	public static final int SORT_TYPE = 1;
	public static final int SORT_STATUS = 2;
	
	public ClusterList( ) {	
		ArrayList itemList = new ArrayList( );

		HashMap tempHashmap = new HashMap( );
		List servers = ClusterManager.getInstance().getAllServers();

		// Add the entries to the list.
		Iterator it = servers.iterator();
		while ( it.hasNext() ) {
			Server server = (Server) it.next();
			// Overwritten below in every case; the default never survives.
			String type = "Unknown";
			boolean isLocalServer = false;

			// Flag to identify the current Server
			isLocalServer = ClusterManager.getInstance().isLocalServer(server);

			// Server types 2 and 3 are DAS, all others DMS.
			if (server.getType() == Server.TYPE_DAS || server.getType() == Server.TYPE_ZADMINDAS)
				type = "DAS";
			else
				type = "DMS";

			// Servers with a cluster id are combined into one entry per cluster.
			if ((server.getClusterId() != null) && (server.getClusterId().length() > 0)) {
				// cluster data must be added combined (if at least one server has error,
				// set error) into a ClusterInfo object and added to a list for presentation

				// Check the cluster status.
				String status = ClusterInfo.STATUS_UNKNOWN;					
				// Status codes map as 1 OK, 2 Error, 3 Inactive, 4 Stopped; any other code shows
				// Unknown.
				if (server.getStatus() == Server.STATUS_ERR)
					status = ClusterInfo.STATUS_ERROR;
				else if (server.getStatus() == Server.STATUS_INACTIVE)
					status = ClusterInfo.STATUS_INACTIVE;
				else if (server.getStatus() == Server.STATUS_OK)
					status = ClusterInfo.STATUS_ACTIVE;
				else if (server.getStatus() == Server.STATUS_STOPPED)
					status = ClusterInfo.STATUS_STOPPED;

				boolean needsRestart = server.getNeedsRestart();

				String needsRestartAsString;
				if (needsRestart)
					needsRestartAsString = "Yes";
				else
					needsRestartAsString = "No";

				// Set the server status.
				ClusterInfo clusterInfo = (ClusterInfo) tempHashmap.get(server.getClusterId());

				// The first server seen for a cluster fixes its type and first status; later
				// servers only worsen it.
				if (clusterInfo == null) {
					ClusterInfo newClusterInfo = new ClusterInfo(server.getClusterId(), type, status, isLocalServer);
					newClusterInfo.setNeedsRestart(needsRestartAsString);

					tempHashmap.put (server.getClusterId(), newClusterInfo);
					itemList.add(newClusterInfo);
				}
				else {
					// Set status, only if status is in error, stopped or inactive.
					// Dont set it to OK, if another instance has error.
					if (server.getStatus() == Server.STATUS_ERR) {
						clusterInfo.setStatus(ClusterInfo.STATUS_ERROR);
					} else if (server.getStatus() == Server.STATUS_STOPPED && !ClusterInfo.STATUS_ERROR.equals(clusterInfo.getStatus())) {
						clusterInfo.setStatus(ClusterInfo.STATUS_STOPPED);
					}
					else if (server.getStatus() == Server.STATUS_INACTIVE && !ClusterInfo.STATUS_ERROR.equals(clusterInfo.getStatus())) {
						clusterInfo.setStatus(ClusterInfo.STATUS_INACTIVE);
					}
					// Restart flag is set if any server needs a restart; the local flag
					// takes the last server's value.
					if (needsRestart)
						clusterInfo.setNeedsRestart(needsRestartAsString);
					clusterInfo.setLocalServer(isLocalServer);
				}
				
			} else {
				// Check the server status.
				String status = ClusterInfo.STATUS_UNKNOWN;					
				if (server.getStatus() == Server.STATUS_ERR)
					status = ClusterInfo.STATUS_ERROR;
				else if (server.getStatus() == Server.STATUS_INACTIVE)
					status = ClusterInfo.STATUS_INACTIVE;
				else if (server.getStatus() == Server.STATUS_OK)
					status = ClusterInfo.STATUS_ACTIVE;
				else if (server.getStatus() == Server.STATUS_STOPPED)
					status = ClusterInfo.STATUS_STOPPED;

				boolean needsRestart = server.getNeedsRestart();

				String needsRestartAsString;
				if (needsRestart)
					needsRestartAsString = "Yes";
				else
					needsRestartAsString = "No";
				
				// Set the server status.
				itemList.add(new ServerInfo(server.getID(), server.getClusterId(), server.getServerId(),
						server.getFullName(), type, status, server.getVersion(), needsRestartAsString, isLocalServer));
			}
		} // while

		// Items keep database order until sort is called.
		setItemList(itemList);
	}

	// Sort the cluster list.
	public void sort( ) {
		Collections.sort( this.itemList, new ClusterComparator() );
		
		// Descending order is the ascending sort reversed, so equal keys also swap places.
		if (!this.isSortAscending())
			Collections.reverse(this.itemList);
		
		// Reset after sorting so iteration starts again from the first item.
		reset();
	}

	protected class ClusterComparator implements Comparator {
		public ClusterComparator() {
		}

		/**
		 * Names, types or statuses that are null throw NullPointerException here.
		 */
		public int compare(Object o1, Object o2) throws ClassCastException {
			IServerInfo item1 = (IServerInfo) o1;
			IServerInfo item2 = (IServerInfo) o2;
			
			switch (getSortKey()) {
			case ( SORT_NAME ):
				return item1.getName().compareToIgnoreCase(item2.getName());
			case ( SORT_TYPE ):
				return item1.getType().compareToIgnoreCase(item2.getType());
			case ( SORT_STATUS ):
				return item1.getStatus().compareToIgnoreCase(item2.getStatus());				
			// An unknown sort key falls back to sorting by name.
			default:
				return item1.getName().compareToIgnoreCase(item2.getName());
			}
		}
	} // ClusterComparator
} // ClusterList
