/*
 * Keeps a single shared manager that stores the local host name and reads and writes server
 * records in the configuration database. Each method creates a fresh ConfigDB, fills a
 * ServerSQLObj with the fields to match, and calls get, getList, add or delete. Updates change the
 * Server object and then write it back with add(server, true); a failed write or a missing server
 * is logged and thrown as a RuntimeException. Methods with no server argument find the local
 * server by the cached host name. The start, stop, restart, shutdown and audit commands are
 * wrapped in an XML "ops" document and posted to each server's URL through RemoteMessage, and
 * every "Op" reply is checked.
 */
package net.syralia.dp.apisrvint;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.appproto.RemoteMessage;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.DeviceLocationManager;
import net.syralia.dp.db.Server;
import net.syralia.dp.db.ServerSQLObj;
import net.syralia.util.PropertiesManager;
import net.syralia.util.XMLUtil;
import net.syralia.util.db.ServerIdentification;
import net.syralia.util.log.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *  Provide run-time cluster management functions.
 */
public class ClusterManager
{
    /**
     * Command words placed in the Cmd attribute of each Op element by the matching public methods
     * that call remoteRequest.
     */
    public static final String CMD_RESTART = "restart";
    public static final String CMD_START = "start";
    public static final String CMD_STOP = "stop";
    public static final String CMD_SHUTDOWN = "shutdown";
    public static final String CMD_AUDIT = "audit";

    /**
     * Read once when the class loads; it only controls whether each remote Op reply is logged in
     * remoteRequest.
     */
    private static final boolean debug = "true".equalsIgnoreCase(System.getProperty("cluster.manager.debug"));
    
    /**
     * Created eagerly, so the host lookup in the constructor runs once, when the class is
     * initialised.
     */
    private static ClusterManager instance = new ClusterManager(); 
    
    /**
     * Stays "unknown" if the lookup fails; the local-server lookups and isLocalServer then compare
     * server full names against that literal.
     */
    private String hostName = "unknown";

	/**
	 *	Constructs a new <code>ClusterManager</code> object.
	 */
    
    private ClusterManager()
    {
        try 
        {
            // Takes the local address and does a reverse lookup on it to get a host name, which is
            // later compared with Server full names.
            hostName = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()).getHostName();
        } 
        catch (UnknownHostException e) 
        {
            // keep the default host name
        }
    }

    public static ClusterManager getInstance()
    {
        return instance;
    }

    public void addServer(ServerIdentification id, String serverName, String type)
    {
        // Delegates with an empty version string.
        addServer(id, serverName, "", type);
    }

    public void addServer(ServerIdentification id, String serverName, String serverVersion, String type)
    {
        ConfigDB db = new ConfigDB();
        // check for duplicate server name
        ServerSQLObj sObjA = new ServerSQLObj();
        // The name check runs first with ignoreCase set on the query; a match throws before
        // anything is written.
        sObjA.setFullName(serverName);
        sObjA.ignoreCase();
        Server server = (Server) db.server.get(sObjA);
        if (server != null)
        {
            String errorMessage = "Server name '" + serverName + "' already exists.";
            Log.log(this, errorMessage, 4, 512);
            throw new RuntimeException(errorMessage);
        }

        // check for duplicate server id
        ServerSQLObj sObjB = new ServerSQLObj();
        // The second check matches the cluster ID and server ID pair; because both checks come
        // before add, a duplicate of either kind leaves the database unchanged.
        sObjB.setClusterId(id.getClusterId());
        sObjB.setServerId(id.getServerId());
        sObjB.ignoreCase();
        server = (Server) db.server.get(sObjB);
        if (server != null)
        {
            String errorMessage = "Server ID '" + id.getServerId() + "' already exists.";
            Log.log(this, errorMessage, 4, 512);
            throw new RuntimeException(errorMessage);
        }

        int serverType;
        // "DAS" in any letter case maps to type 2; any other value, including null, maps to type
        // 1, which is the type the DMS queries filter on.
        if ("DAS".equalsIgnoreCase(type))
            serverType = 2;
        else
            serverType = 1;

        // Both Date arguments get the current time at insertion.
        server = new Server(id.getClusterId(), id.getServerId(), serverName, serverType, 3, " ", new Date(),
            new Date(), serverVersion, 3, false);
        // The false flag is used only for this insert; every update path passes true.
        boolean success = db.server.add(server, false);
        if (success)
            Log.log(this, "Server '" + id.getServerId() + "' has been added.", 2, 512);
        else
        {
            String errorMessage = "Error adding server '" + id.getServerId() + "' to the database.";
            Log.log(this, errorMessage, 4, 512);
            throw new RuntimeException(errorMessage);
        }
    }

    /**
     * The list must hold Integer database IDs. Removal stops at the first missing ID or failed
     * delete, and earlier deletions remain; for example, with [5, 9] where 9 is absent, 5 is
     * deleted and then an exception is thrown.
     */
    public void removeServers(ArrayList serverIdList)
    {
        ConfigDB db = new ConfigDB();

        // One query object is reused; only its ID is reset on each pass, so each get matches the
        // current entry.
        ServerSQLObj sObjA = new ServerSQLObj();
        for (int i = 0; i < serverIdList.size(); i++)
        {
            sObjA.setID(((Integer) serverIdList.get(i)).intValue ());
            Server server = (Server) db.server.get(sObjA);
            if (server != null)
            {
                boolean success = db.server.delete(server);
                if (success)
                    Log.log(this, "Server '" + server.getServerId() + "' has been removed.", 2, 512);
                else
                {
                    String errorMessage = "Error removing server '" + server.getServerId() + "' from the database.";
                    Log.log(this, errorMessage, 4, 512);
                    throw new RuntimeException(errorMessage);
                }
            }
            else
            {
                String errorMessage = "Specified server does not exist.";
                Log.log(this, errorMessage, 2, 512);
                throw new RuntimeException(errorMessage);
            }
        }
    }

    /**
     * A failed lookup passes null on, so a missing server is reported by the Server overload.
     */
    public void setStatus(ServerIdentification id, int status)
    {
        ConfigDB db = new ConfigDB();
        ServerSQLObj sObjA = new ServerSQLObj();
        sObjA.setClusterId(id.getClusterId());
        sObjA.setServerId(id.getServerId());

        Server server = (Server) db.server.get(sObjA);
        setStatus(server, status);
    }

    public void setStatus(Server server, int status)
    {
        if (server != null)
        {
            ConfigDB db = new ConfigDB();
            // The status is set on the passed object before the write, so if add fails the
            // caller's Server still holds the new status.
            server.setStatus(status);
            boolean success = db.server.add(server, true);
            if (success)
                Log.log(this, "Updated status for server '" + server.getFullName() + "'.", 2, 512);
            else
            {
                String errorMessage = "Error updating status for  server '" + server.getFullName() + "'.";
                Log.log(this, errorMessage, 4, 512);
                throw new RuntimeException(errorMessage);
            }
        }
        else
        {
            String errorMessage = "Specified server does not exist.";
            Log.log(this, errorMessage, 2, 512);
            throw new RuntimeException(errorMessage);
        }
    }

    public void setNeedsRestart(ServerIdentification id, boolean needsRestart)
    {
        ConfigDB db = new ConfigDB();
        ServerSQLObj sObjA = new ServerSQLObj();
        sObjA.setClusterId(id.getClusterId());
        sObjA.setServerId(id.getServerId());

        Server server = (Server) db.server.get(sObjA);
        setNeedsRestart(server, needsRestart);
    }
    
    /**
     * Updates every server in the cluster one by one. An empty or unknown cluster does nothing and
     * raises no error, unlike the single-server overloads. The first failed write throws and
     * leaves the earlier servers already changed.
     */
    public void setNeedsRestart(String clusterId, boolean needsRestart)
    {
        ConfigDB db = new ConfigDB();
        // get all servers that belong to clusterId
        ServerSQLObj sObj = new ServerSQLObj();
        sObj.setClusterId(clusterId);
        ArrayList serverList = db.server.getList(sObj);
        for (int count=0; count<serverList.size(); count++)
        {
            Server server = (Server) serverList.get(count);
            if (server != null)
            {
                server.setNeedsRestart(needsRestart);
                boolean success = db.server.add(server, true);
                if (!success)
                {
                    String errorMessage = "Error updating needsRestart flag for  server '" + server.getServerId() + "'.";
                    Log.log(this, errorMessage, 4, 512);
                    throw new RuntimeException(errorMessage);
                }
                Log.log(this, "Set needsRestart flag for server '" + server.getServerId() + "' to " + needsRestart  + ".", 2, 512);
            }
        }

    }

    /**
     * Changes only the server whose full name matches the local host name; if none matches, null
     * reaches the Server overload and it throws.
     */
    public void setNeedsRestart(boolean needsRestart)
    {
        ConfigDB db = new ConfigDB();
        // get this server
        ServerSQLObj sObjA = new ServerSQLObj();
        sObjA.setFullName(hostName);
        Server thisServer = (Server) db.server.get(sObjA);
        setNeedsRestart(thisServer, needsRestart);
    }
    
    /**
     * Shared end point for the ServerIdentification and local-host variants.
     */
    public void setNeedsRestart(Server server, boolean needsRestart)
    {
        ConfigDB db = new ConfigDB();
        if (server != null)
        {
            server.setNeedsRestart(needsRestart);
            boolean success = db.server.add(server, true);
            if (success)
                Log.log(this, "Set needsRestart flag for server '" + server.getFullName() + "' to " + needsRestart  + ".", 2, 512);
            else
            {
                String errorMessage = "Error updating needsRestart flag for  server '" + server.getFullName() + "'.";
                Log.log(this, errorMessage, 4, 512);
                throw new RuntimeException(errorMessage);
            }
        }
        else
        {
            String errorMessage = "Specified server does not exist.";
            Log.log(this, errorMessage, 2, 512);
            throw new RuntimeException(errorMessage);
        }
    }

    /**
     * Selects type 1 servers in every cluster, unlike getAllDMSServers, which also filters by the
     * configured cluster ID.
     */
    public void setNeedsRestartForDMS(boolean needsRestart)
    {
        ConfigDB db = new ConfigDB();
        
        ServerSQLObj sObjA = new ServerSQLObj();
        sObjA.setType(1);
        ArrayList dmsServerList = db.server.getList(sObjA);
        
        Server server;
        for (int count=0; count<dmsServerList.size(); count++)
        {
            server = (Server) dmsServerList.get(count);
            if (server != null)
            {
                server.setNeedsRestart(needsRestart);
                boolean success = db.server.add(server, true);
                if (!success)
                {
                    String errorMessage = "Error updating needsRestart flag for  server '" + server.getServerId() + "'.";
                    Log.log(this, errorMessage, 4, 512);
                    throw new RuntimeException(errorMessage);
                }
                Log.log(this, "Set needsRestart flag for server '" + server.getServerId() + "' to " + needsRestart  + ".", 2, 512);
            }
        }

    }

    /**
     * Moves the local server, found by host name, into another cluster.
     */
    public void setClusterId(String clusterId)
    {
        ConfigDB db = new ConfigDB();
        // get this server
        ServerSQLObj sObjA = new ServerSQLObj();
        sObjA.setFullName(hostName);
        Server thisServer = (Server) db.server.get(sObjA);
        setClusterId(thisServer, clusterId);
    }
    
    public void setClusterId(Server server, String clusterId)
    {
        ConfigDB db = new ConfigDB();
        if (server != null)
        {
            server.setClusterId(clusterId);
            boolean success = db.server.add(server, true);
            if (success)
                Log.log(this, "Set cluster ID for server '" + server.getFullName() + "' to " + clusterId  + ".", 2, 512);
            else
            {
                String errorMessage = "Error updating cluster ID for  server '" + server.getFullName() + "'.";
                Log.log(this, errorMessage, 4, 512);
                throw new RuntimeException(errorMessage);
            }
        }
        else
        {
            String errorMessage = "Specified server does not exist.";
            Log.log(this, errorMessage, 2, 512);
            throw new RuntimeException(errorMessage);
        }
    }

    /**
     * Returns null when no row matches; getServerInfo and isLocalServer handle that case.
     */
    public Server getServer(int id)
    {
        ConfigDB db = new ConfigDB();
        ServerSQLObj sObjA = new ServerSQLObj();
        sObjA.setID(id);

        return (Server) db.server.get(sObjA);
    }

    public Server getServer(String fullName)
    {
        ConfigDB db = new ConfigDB();
        ServerSQLObj sObjA = new ServerSQLObj();
        sObjA.setFullName(fullName);

        return (Server) db.server.get(sObjA);
    }

    public Server getServer(ServerIdentification id)
    {
        ConfigDB db = new ConfigDB();
        ServerSQLObj sObjA = new ServerSQLObj();
        sObjA.setClusterId(id.getClusterId());
        sObjA.setServerId(id.getServerId());

        return (Server) db.server.get(sObjA);
    }

    /**
     * Unfiltered list of every server row.
     */
    public ArrayList getAllServers()
    {
        ConfigDB db = new ConfigDB();
        ArrayList list = db.server.getList();
        return list;
    }
    
    public ArrayList getAllDMSServers()
    {
        // The cluster comes from the server.cluster.id property, so the result covers the
        // configured cluster, not one passed by the caller.
        String clusterId = PropertiesManager.getInstance().getProperty("server.cluster.id");
        ConfigDB db = new ConfigDB();
        ServerSQLObj serverSQLObj = new ServerSQLObj();
        serverSQLObj.setType(1);
        serverSQLObj.setClusterId(clusterId);
        ArrayList list = db.server.getList (serverSQLObj);
        return list;
    }

    public ArrayList getServersInCluster(String clusterId)
    {
        ConfigDB db = new ConfigDB();
        ServerSQLObj serverSQLObj = new ServerSQLObj();
        serverSQLObj.setClusterId(clusterId);
        ArrayList serverList = db.server.getList(serverSQLObj);
        return serverList;
    }

    public ServerInfo getServerInfo(String fullName)
    {
        return getServerInfo(getServer(fullName));        
    }

    public ServerInfo getServerInfo(int id)
    {
        return getServerInfo(getServer(id));        
    }

    /**
     * Turns a Server into display strings; a null server gives null and no exception.
     */
    public ServerInfo getServerInfo(Server server)
    {
        ServerInfo serverInfo = null;
        if (server != null)
        {
            String type = "DMS";
            // TYPE_DAS and TYPE_ZADMINDAS both show as "DAS"; every other type shows as "DMS".
            if (server.getType() == Server.TYPE_DAS || server.getType() == Server.TYPE_ZADMINDAS)
                type = "DAS";

            // A status that matches none of the four constants shows as "Unknown".
            String status = "Unknown";
            if (server.getStatus() == Server.STATUS_ERR)
                status = "Error";
            else if (server.getStatus() == Server.STATUS_INACTIVE)
                status = "Inactive";
            else if (server.getStatus() == Server.STATUS_OK)
                status = "OK";
            else if (server.getStatus() == Server.STATUS_STOPPED)
                status = "Stopped";
            
            String needsRestart = "No";
            if (server.getNeedsRestart())
                needsRestart = "Yes";
            
            // The local flag is computed on each call from the host-name comparison, not stored.
            serverInfo = new ServerInfo(server.getID(), server.getClusterId(), server.getServerId(), server.getFullName(), type, status, server.getVersion(), needsRestart, isLocalServer(server));
        }

        return serverInfo;
    }

    public ArrayList getServerInfoInCluster(String clusterId)
    {
        ArrayList listInfo = new ArrayList();
        ArrayList listServer = null;

        ConfigDB db = new ConfigDB();
        // A null cluster ID lists every server instead of filtering.
        if (clusterId != null)
        {
            ServerSQLObj serverSQLObj = new ServerSQLObj();
            serverSQLObj.setClusterId(clusterId);
            listServer = db.server.getList(serverSQLObj);
        }
        else
            listServer = db.server.getList();

        for (int i = 0; i < listServer.size(); i++)
            listInfo.add((Object) getServerInfo((Server) listServer.get(i)));

        return listInfo;
    }

    /**
     * The argument is the database ID passed to getServer(int), not the server ID string.
     */
    public boolean isLocalServer(int serverId)
    {
        Server server = getServer(serverId);
        if (server != null)
            return isLocalServer(server);
        else
            return false;
    }
    
    public boolean isLocalServer(Server server)
    {
        if (server != null)
            return server.getFullName().equalsIgnoreCase(hostName);
        else
            return false;
    }
    
    public void stopServers(ArrayList serverInfoList)
    {
        remoteRequest(serverInfoList, CMD_STOP);
    }

    public void startServers(ArrayList serverInfoList)
    {
        remoteRequest(serverInfoList, CMD_START);
    }

    public void restartServers(ArrayList serverInfoList)
    {
        remoteRequest(serverInfoList, CMD_RESTART);
    }

    public void shutdownServers(ArrayList serverInfoList)
    {
        remoteRequest(serverInfoList, CMD_SHUTDOWN);
    }

    public void auditServers(ArrayList serverInfoList)
    {
        remoteRequest(serverInfoList, CMD_AUDIT);
    }
    
    public void syncCluster()
    {
        // Delegates synchronisation entirely to DeviceLocationManager.
        DeviceLocationManager.getInstance().synchronize();
    }
    
    public String getHostName()
    {
        return hostName;
    }
    
    /**
     * Sends the same single-command request to each server in order. Each ServerInfo is resolved
     * again through its database ID to read the current URL. The first error stops the loop, so
     * later servers are never contacted; for example, stopping [A, B] when A replies with rc "1"
     * leaves B running.
     */
    private void remoteRequest(ArrayList serverInfoList, String cmd)
    {
        ArrayList commandList = new ArrayList();
        commandList.add(cmd);

        ServerInfo serverInfo;
        for (int i = 0; i < serverInfoList.size(); i++)
        {
            serverInfo = (ServerInfo) serverInfoList.get(i);

            // get the Server object from the repository and send the request
            Server server = getServer(serverInfo.getID());
            // A null or empty URL aborts the whole batch, including the servers after this one.
            if (server.getURL() == null || server.getURL().length() == 0)
            {
                String errorMessage = "URL is not set for remote server '" + server.getServerId() + ".";
                Log.log(this, errorMessage, 4, 512);
                throw new RuntimeException(errorMessage);
            }
            else
            {
                // The request document is built again for each server, although its contents do
                // not change.
                Document xml = getXMLRequest(commandList);
                String url = server.getURL();
                RemoteMessage message = new RemoteMessage(url);
                message.putOutXML(xml);
                try
                {
                    // Every exception raised in this block, including the reply checks below, is
                    // caught by the handler after it and thrown again.
                    boolean retcode = message.sendRequest();
                    // check if we have a successful response and process accordingly
                    if (retcode)
                    {
                        // process the response
                        NodeList content = message.getInXML().getDocumentElement().getElementsByTagName("Op");
                        // Any number of Op elements is accepted, at any depth under the root, but
                        // at least one must be present.
                        if (content == null || content.getLength() == 0)
                            throw new RuntimeException("Missing 'Op' element(s) in remote  response");

                        // Every Op must succeed; one failing Op rejects the reply, even if earlier
                        // Ops succeeded.
                        for (int j = 0; j < content.getLength(); j++)
                        {
                            Element elem = (Element) content.item(j);

                            String command = elem.getAttribute("Cmd");
                            String code = elem.getAttribute("rc");
                            String text = elem.getAttribute("message");
                            if (debug)
                                Log.log(this, "Received remote operation response from server '" + server.getServerId() + "' for command '" + command + "' with retcode = " + code + ", message = " + text + ".");

                            // Only an rc of exactly "0" is success; any other text, such as "00"
                            // or "1", fails.
                            if (!"0".equals(code))
                                throw new RuntimeException("Failure response from server '" + server.getServerId() + "' : " + text);
                        }
                    }
                    else
                        throw new RuntimeException("Failure response received.");
                }
                catch(Exception e)
                {
                    // The error is logged once here and thrown again with its message only, so the
                    // original exception type and stack trace are lost.
                    Log.log(this, e.getMessage(), 4, 512);
                    throw new RuntimeException(e.getMessage());
                }
            }
        }
    }

    /**
     * Builds a request such as <ops app="_ops"><Operations><Op Cmd="stop"/></Operations></ops>,
     * with one Op per list entry in list order.
     */
    private Document getXMLRequest(ArrayList commandList)
    {
        Document xml = XMLUtil.newDocument();

        // create root element
        Element root = xml.createElement("ops");
        root.setAttribute("app", "_ops");
        xml.appendChild(root);

        Element child = xml.createElement("Operations");
        root.appendChild(child);

        for (int i = 0; i < commandList.size(); i++)
        {
            Element op = xml.createElement("Op");
            // The empty-string concatenation turns any list element into its text form for the
            // attribute.
            op.setAttribute("Cmd", "" + commandList.get(i));
            child.appendChild(op);
        }

        return xml;
    }
}
