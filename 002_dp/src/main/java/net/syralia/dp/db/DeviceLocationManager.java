/*
 * Tracks which server and application each connected device is attached to, in a replicated table
 * keyed by the device identifier's string form, with a list of DeviceLocation entries per key. A
 * single instance is created by initialize, which registers it with DeviceConnectionManager so
 * that newConnection and lostConnection add and remove this server's entry as connections open and
 * close. Alongside the table it keeps idMap, which maps each key back to its DeviceIdentifier;
 * auditNative relies on it to recheck stored entries against live connections. getServers,
 * getApplications and getServer all read the stored list through get. A scheduled
 * DeviceLocationManagerJob drives genSynch on the same instance.
 */
package net.syralia.dp.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apiint.ServerInitiator;
import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionListener;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.db.Notifier;
import net.syralia.util.log.Log;

public class DeviceLocationManager extends ReplicatedTableManager implements DeviceConnectionListener
{
    private static final String NOTIFIABLE_ID = "net.syralia.dp.db.DeviceLocationManager";

    /**
     * The shared instance; each initialize call replaces it, and getInstance refuses to run while
     * it is still null.
     */
    private static DeviceLocationManager dlm = null;

    /**
     * Maps a device key string to the DeviceIdentifier that produced it, for devices this instance
     * registered. It is created on the first stored connection, so null means none has been stored
     * since this instance was built.
     */
    private HashMap idMap;

    protected DeviceLocationManager(Notifier aNotifier)
    {
        super(aNotifier);
    }

    /**
     * On a repeat call, the old instance is detached from connection events before its replacement
     * is created, so only one instance receives them. The new instance starts with an empty idMap.
     * It is registered as a listener before the inherited initialize runs.
     */
    public static synchronized void initialize(Notifier aNotifier)
    {
        if (dlm != null) {
            DeviceConnectionManager.getInstance().removeConnectionListener(dlm);
        }
        dlm = new DeviceLocationManager(aNotifier);
        DeviceConnectionManager.getInstance().addConnectionListener(dlm);
        dlm.initialize();
    }

    /**
     * Throws IllegalStateException until initialize has run at least once.
     */
    public static DeviceLocationManager getInstance()
    {
        if (dlm == null) {
            throw new IllegalStateException("DeviceLocationManager has not been initialized.");
        }

        return dlm;

    }

    public String getId()
    {
        return NOTIFIABLE_ID;
    }

    /**
     * Cached lazily by getSynchJobClass; the first call resolves the class by name.
     */
    static Class synchJobClass;

    public Class getSynchJobClass()
    {
        return synchJobClass == null ?
          synchJobClass = classForName("net.syralia.dp.db.DeviceLocationManagerJob") :
            synchJobClass;
    }

    /**
     * Returns the server of each stored location in stored order, never null: a device with no
     * entries gives an empty list. A server can appear more than once, for example when two
     * applications on one server both hold entries for the device.
     */
    public List getServers(String deviceID)
    {
        List locations = getDeviceLocations(deviceID);
        ArrayList servers = new ArrayList();
        if (locations == null) {
            return servers;
        }
        for (Iterator i = locations.iterator(); i.hasNext(); ) {
            servers.add(((DeviceLocation)i.next()).getServer());
        }
        return servers;
    }

    /**
     * Same walk as getServers but collects each entry's application; an unknown device gives an
     * empty list.
     */
    public List getApplications(String deviceID)
    {
        List locations = getDeviceLocations(deviceID);
        ArrayList apps = new ArrayList();
        if (locations == null) {
            return apps;
        }
        for (Iterator i = locations.iterator(); i.hasNext(); ) {
            apps.add(((DeviceLocation)i.next()).getApplication());
        }
        return apps;
    }

    /**
     * Returns the server of the first entry whose application equals anApp, or null when the
     * device has no entries or none match. anApp.equals is called on each entry, so a null anApp
     * throws once the device has any entry.
     */
    public String getServer(String anApp, String deviceID)
    {
        List locations = getDeviceLocations(deviceID);
        if (locations == null) {
            return null;
        }
        String server = null;
        DeviceLocation dl;
        for (Iterator i = locations.iterator(); i.hasNext(); ) {
            dl = ((DeviceLocation)i.next());
            if (anApp.equals(dl.getApplication())) {
                server = dl.getServer();
                break;
            }
        }
        return server;
    }
    /**
     * Make sure the device connection is open before calling this method or it will throw
     * an exception when it tries to get a ServerInitiator.
     * @see net.syralia.protocol.server.DeviceConnectionListener#newConnection(net.syralia.protocol.common.DeviceIdentifier)
     */
    public void newConnection(DeviceIdentifier deviceID)
    {
        // The entry pairs the application resolved from the device's connection with this server's
        // own name.
        DeviceLocation loc = new DeviceLocation(getMyApplication(deviceID), getMyServer());
        // Don't add devices for which we do not have an application name.
        if (loc.getApplication() == null) {
            // Returning here means such devices are neither stored nor added to idMap, so the
            // audit never checks them either.
            return;
        }
        if (DEBUG) {
            Log.log(this, "DeviceLocationManager adding device " + deviceID.toString()
                + ", app: " + loc.getApplication() + ", server: " + loc.getServer());
        }
        if (idMap == null) {
            idMap = new HashMap();
        }
        // The identifier is recorded so auditNativeRemove can later turn a stored key back into a
        // DeviceIdentifier.
        idMap.put(deviceID.toString(), deviceID);
        put(deviceID.toString(), loc);
    }
    /**
     * Make sure the device connection is open before calling this method or it will throw
     * an exception when it tries to get a ServerInitiator.
     * @see net.syralia.protocol.server.DeviceConnectionListener#lostConnection(net.syralia.protocol.common.DeviceIdentifier)
     */
    public void lostConnection(DeviceIdentifier deviceID)
    {
        // Builds the location the same way newConnection does, so the value passed to remove names
        // this server and the application currently resolved for the device.
        DeviceLocation loc = new DeviceLocation(getMyApplication(deviceID), getMyServer());
        if (DEBUG) {
            Log.log(this, "DeviceLocationManager removing device " + deviceID.toString());
        }
        remove(deviceID.toString(), loc);
        if (idMap != null) {
            idMap.remove(deviceID.toString());
        }
    }
    /**
     * Uses the trimmed app.remote.bindIPaddr system property when it holds any non-blank text, and
     * falls back to the cluster host name otherwise. Example: " nodeA " gives "nodeA", while "   "
     * falls back to the host name.
     */
    public String getMyServer()
    {
        String server;
        if (System.getProperty("app.remote.bindIPaddr") != null &&
            System.getProperty("app.remote.bindIPaddr").trim().length() > 0) {
            server = System.getProperty("app.remote.bindIPaddr").trim();
        } else {
            server = ClusterManager.getInstance().getHostName();
        }
        return server;
    }
    /**
     * Resolves connection, then its destination, then the device server registered for that
     * destination, and returns that server's ID. It returns null when no server is found. dc is
     * used without a null check, so a device without a connection throws here.
     */
    public String getMyApplication(DeviceIdentifier deviceID)
    {
        DeviceConnection dc =  DeviceConnectionManager.getInstance().getDeviceConnection(deviceID);
        ServerInitiator si = ((ServerInitiator)ServerInfo.getInstance().getDeviceServer(dc.getDestination()));
        String app = null;
        if (si != null) {
            app = si.getID();
        }
        return app;
    }

    private List getDeviceLocations(String deviceID)
    {
        return get(deviceID);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
     * same message.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The remove pass runs before the add pass so that a device whose stale entry was dropped can
     * be registered again by the add pass in the same audit.
     */
    public void auditNative()
    {
        // 1: Remove entries whose application no longer matches.
        auditNativeRemove();
        // 2: Add connected devices not yet registered for this server.
        auditNativeAdd();
    }

    private void auditNativeRemove()
    {
        // Only keys recorded in idMap can be rechecked, so with no map there is nothing to audit.
        if (idMap == null) {
            return;
        }
        List nativeData = getNative();
        DeviceLocation dl;
        DeviceIdentifier did;
        String app;
        ReplicationData rd;
        // Check the application against the DeviceIdentifier.  If it
        // doesn't match, remove the entry.
        for (int i = 0; i < nativeData.size(); i++) {
            rd = (ReplicationData)nativeData.get(i);
            // Replicated rows that hold something other than a DeviceLocation are left alone.
            if (!(rd.data instanceof DeviceLocation)) {
                continue;
            }
            dl = (DeviceLocation)rd.data;
            did = (DeviceIdentifier)idMap.get(rd.key);
            // Keys with no identifier in idMap, such as entries this instance never registered,
            // are not checked.
            if (did != null)  {
                app = getMyApplication(did);
                // A null current application keeps the entry; only a different non-null one
                // removes it. Example: stored "appA" with current "appB" is removed, while stored
                // "appA" with current null stays.
                if (app != null &&
                    !app.equals(dl.getApplication())) {
                    Log.log(this, "Native audit removing device " + rd.key + "using application " + dl.getApplication(), 4, 16);
                    remove(rd.key, dl);
                }
            }
        }
    }

    private void auditNativeAdd()
    {
        // Computed once, so every device is compared against the same server name.
        String server = getMyServer();
        Iterator devIds = DeviceConnectionManager.getInstance().getDeviceIDs();
        DeviceIdentifier did;
        List storedServers;
        boolean addDevice;
        while (devIds.hasNext()) {
            did = (DeviceIdentifier)devIds.next();
            storedServers = getServers(did.toString());
            addDevice = true;
            if (storedServers != null) {
                for (int i = 0; i < storedServers.size(); i++) {
                    // A device is registered only when none of its stored servers equals this one.
                    // Example: stored [nodeA, nodeB] with this server nodeC leads to
                    // newConnection.
                    if (((String)storedServers.get(i)).equals(server)) {
                        addDevice = false;
                        break;
                    }
                }
            }
            if (addDevice) {
                Log.log(this, "Native audit adding device " + did.toString(), 4, 16);
                // newConnection may still store nothing when the device's application cannot be
                // resolved.
                newConnection(did);
            }
        }
    }
}
