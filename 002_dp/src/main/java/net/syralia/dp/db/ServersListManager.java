/*
 * Holds a list of Server records loaded from ConfigDB and sorts it into groups by type, log type
 * and cluster, relative to the local server named by the server.cluster.id and server.name
 * properties. A constructor or setter fills the list. A null or empty selection falls back to
 * every server in the database, and if that is empty too, a single local placeholder is used. The
 * grouping methods only read the list, while getServer, isActive and setError query the database
 * again for one server.
 */
package net.syralia.dp.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.syralia.util.PropertiesManager;
import net.syralia.util.db.ServerIdentification;

public class ServersListManager {
	
	protected ArrayList servers = null;
	/**
	 * Read once per instance when it is created; localServer and nonLocalServers compare against
	 * these values.
	 */
	protected String clusterId = PropertiesManager.getInstance().getProperty("server.cluster.id");
	protected String serverId = PropertiesManager.getInstance().getProperty("server.name");

	public ServersListManager() {
		super();	
	}
	
	public ServersListManager(int[] IDs) {
		super();	
		if (IDs == null || IDs.length == 0) {
			/////// ARRAY IS EMPTY GET ALL Servers
			getAllServers();
		} else {
			ConfigDB cdb = new ConfigDB();
			ServerSQLObj ssql = new ServerSQLObj();
			ssql.setIDs(IDs);
			servers = cdb.server.getList(ssql);
		}
	}
	
	public ServersListManager(ArrayList svrsIdentifiers) {
		super();
		if (svrsIdentifiers == null || svrsIdentifiers.size() == 0) {
			////////// ARRAY IS EMPTY GET ALL Servers
			getAllServers();
		} else {
			servers = new ArrayList();
			ConfigDB cdb = new ConfigDB();
			// One query object is reused for every identifier. Both ids are overwritten on each
			// pass, and identifiers with no matching row are skipped.
			ServerSQLObj ssql = new ServerSQLObj();
			for (int i = 0; i < svrsIdentifiers.size(); i++) {
				ServerIdentification svrid = (ServerIdentification) svrsIdentifiers.get(i);
				ssql.setClusterId(svrid.getClusterId());
				ssql.setServerId(svrid.getServerId());
				Server server = (Server) cdb.server.get(ssql);
				if (server != null) servers.add(server);
			}
		}
	}

	public ArrayList getServers() {
		return servers;
	}

	public void setServers(ArrayList servers) {
		if (servers == null || servers.size() == 0) {
			////////// ARRAY IS EMPTY GET ALL Servers
			getAllServers();
		} else {
			this.servers = servers;
		}
	}
	
	public void setClusters(String[] Ids) {
		// Unlike the constructors and setServers, a null or empty array leaves the list empty
		// instead of loading every server.
		servers = new ArrayList();
		if (Ids == null || Ids.length <= 0) return;
		ConfigDB cdb = new ConfigDB();
		ArrayList allservers = cdb.server.getList();
		for (int j = 0; j < allservers.size(); j++) {
			String clusterId = ((Server) allservers.get(j)).getClusterId();
			for (int i = 0; i < Ids.length; i++) {
				if (Ids[i].equals(clusterId)) {
					servers.add(allservers.get(j));
					break;
				}
			}
		}
		
	}
	
	public Server localServer() {
		Server svr = null;
		// Needs servers loaded first, as do remoteDbServers, remoteTargets, getTargetServers and
		// noDbServers, which read the list without a null check; the no-argument constructor
		// leaves it null. If several entries match, the last one wins; if none match, the result
		// is null.
		for (int i = 0; i < servers.size(); i++) {
			Server server = (Server) servers.get(i);
			if (server.getClusterId().equals(clusterId) &&
					server.getServerId().equals(serverId)) svr = server;
		}
		return svr;
	}

	public ArrayList nonLocalServers() {
		ArrayList nonlocal = new ArrayList();
		for (int i = 0; (servers != null) && i < servers.size(); i++) {
			Server server = (Server) servers.get(i);
			if (!server.getClusterId().equals(clusterId) || !server.getServerId().equals(serverId)) {
				nonlocal.add(server);
			}
		}
		return nonlocal;
	}

	public ArrayList localDbServers() {
		ArrayList localdbs = new ArrayList();
		for (int i = 0; (servers != null) && i < servers.size(); i++) {
			Server server = (Server) servers.get(i);
			// on dms only controllers and servers with log type 2 count; otherwise every server
			if (PropertiesManager.getInstance().getProperty("server.type.name").equals("dms")) {
				if ((server.getType() == 1) ||
					(server.getLogType() == 2)) {
					localdbs.add(server);
				}
			} else {
				localdbs.add(server);
			}
		}
		return localdbs;
	}
	
	public ArrayList remoteDbServers() {
		ArrayList remotedbs = new ArrayList();
		for (int i = 0; i < servers.size(); i++) {
			Server server = (Server) servers.get(i);
			if (server.getType() != 1 && server.getLogType() == 1) {
				remotedbs.add(server);
			}
		}
		return remotedbs;	
	}
	
	// remote target servers, only when running as dms
	public ArrayList remoteTargets() {
		ArrayList remotedbs = new ArrayList();
		if (!PropertiesManager.getInstance().getProperty("server.type.name").equals("dms"))  {
			return remotedbs;
		}
		HashMap clusters = new HashMap();
		// one server per cluster instead of all of them
		for (int i = 0; i < servers.size(); i++) {
			Server server = (Server) servers.get(i);
			if (server.getType() != 1 && server.getLogType() == 1) {
				String cluster = server.getClusterId();
				if (cluster.trim().equals("")) {
					remotedbs.add(server);
				} else {
					if (clusters.get(cluster) == null) {
						clusters.put(cluster, cluster);
						remotedbs.add(server);
					}
				}				
			}
		}
		return remotedbs;	
	}
	
	public ArrayList getTargetServers(ServerIdentification svr) {
		ArrayList targets = new ArrayList();
		String cluster = svr.getClusterId();
		// A blank cluster returns the given identification itself rather than a looked-up Server.
		// Otherwise each qualifying server's cluster id is trimmed before it is compared with the
		// argument's, which is not trimmed.
		if (cluster.trim().equals("")) {
			targets.add(svr);
		} else {
			for (int i = 0; i < servers.size(); i++) {
				Server server = (Server) servers.get(i);
				if (server.getType() != 1 && server.getLogType() == 1) {
					String clusterId = server.getClusterId().trim();
					if (clusterId.equals(cluster)) {
						targets.add(server);
					}				
				}
			}	
		}
		return targets;	
	}
	
	public ArrayList noDbServers() {
		ArrayList nodbs = new ArrayList();
		for (int i = 0; i < servers.size(); i++) {
			Server server = (Server) servers.get(i);
			if (server.getType() != 1 && server.getLogType() == 3) {
				nodbs.add(server);
			}
		}
		return nodbs;	
	}
	
	public boolean isActive(ServerIdentification ident) {
		Server server = getServer(ident);
		if (server != null && server.getStatus() == 1) {
			return true;
		}
		return false;
	}
	
	
	public void setError(ServerIdentification ident) {
		Server server = getServer(ident);
		// Statuses 4 and 2 are left as they are, so a repeated call writes nothing; any other
		// status is set to 2 and saved through ConfigDB.
		if (server == null || server.getStatus() == 4 ||
				server.getStatus() == 2) {
			return;
		}
		server.setStatus(2);
		ConfigDB db = new ConfigDB();
		db.server.update(server);
	}
	
	public Server getServer(ServerIdentification ident){
		ConfigDB cdb = new ConfigDB();
		ServerSQLObj ssql = new ServerSQLObj();
		ssql.setServerId(ident.getServerId());
		ssql.setClusterId(ident.getClusterId());
		return (Server)cdb.server.get(ssql);
	}
	
	public Server getServer(String fullName){
		ConfigDB cdb = new ConfigDB();
		ServerSQLObj ssql = new ServerSQLObj();
		ssql.setFullName(fullName);
		return (Server)cdb.server.get(ssql);
	}
	
	/////// GET ALL SERVERS FROM DB
	private void getAllServers() {
		ConfigDB cdb = new ConfigDB();
		this.servers = cdb.server.getList();
		////////////// ADD LOCAL SERVER WHEN DB HAS NONE
		if (servers.size() == 0) {
			// The placeholder carries the local ids, so localServer still finds a match on an
			// empty database.
			Server local = new Server(clusterId, serverId, "n/a", 1,
					3, "n/a", new Date(), new Date(), "n/a", 2,false );
			servers.add(local);
		}
	}
}
