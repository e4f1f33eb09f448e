package net.syralia.protocol.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.log.Log;

/**
 * Holds the live device connections of all protocol plug-ins and tells the
 * listeners about new and lost ones. Connections are looked up by the text of
 * the device identifier, in any letter case.
 */
public class DeviceConnectionManager {

	/**
	 * Created when the class loads, so getInstance needs no lock.
	 */
	private static DeviceConnectionManager instance = new DeviceConnectionManager();

	/**
	 * Guarded by its own lock, not by this, so listeners can be changed while an event is being
	 * delivered.
	 */
	private List listeners = new ArrayList();
	private DeviceConnectionListener lastConnectionLostListener;
	/**
	 * Upper-cased device ID text (see key) -> DeviceConnection.
	 */
	private Map connections = new HashMap();
	private boolean accepting = true;

	private DeviceConnectionManager() {
	}

	public static DeviceConnectionManager getInstance() {
		return instance;
	}

	public void addConnectionListener(DeviceConnectionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeConnectionListener(DeviceConnectionListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Sets the listener told about a lost connection after all the other listeners.
	 */
	public synchronized void setLastConnectionLostListener(DeviceConnectionListener listener) {
		lastConnectionLostListener = listener;
	}

	/** Returns the connection of the device, or null if it is not connected. */
	public synchronized DeviceConnection getDeviceConnection(DeviceIdentifier id) {
		return (DeviceConnection)connections.get(key(id));
	}

	/** Returns the identifiers of the connected devices. */
	public synchronized Iterator getDeviceIDs() {
		List ids = new ArrayList();
		Iterator it = connections.values().iterator();
		while (it.hasNext()) {
			ids.add(((DeviceConnection)it.next()).getDeviceID());
		}
		return ids.iterator();
	}

	public synchronized boolean hasConnections() {
		return !connections.isEmpty();
	}

	public synchronized int getNumberOfConnections() {
		return connections.size();
	}

	public synchronized boolean isAcceptingConnections() {
		return accepting;
	}

	public synchronized void startAcceptingConnections() {
		accepting = true;
		Log.log(this, "Accepting new device connections.", 2, 576);
	}

	public synchronized void stopAcceptingConnections() {
		accepting = false;
		Log.log(this, "Not accepting new device connections.", 2, 576);
	}

	/**
	 * Called by a protocol plug-in when a device has connected. The listeners are
	 * told about the connection unless new connections are not accepted.
	 *
	 * @return false if new connections are not accepted; the plug-in then closes the connection.
	 */
	public boolean addConnection(DeviceConnection connection) {
		DeviceIdentifier id = connection.getDeviceID();
		// A second connection of the same device replaces the first here. The first one's later
		// removeConnection then finds another object and does nothing.
		synchronized (this) {
			if (!accepting) {
				Log.log(this, "Refused connection of device " + id + ": not accepting new connections.", 4, 576);
				return false;
			}
			connections.put(key(id), connection);
		}
		Log.log(this, "New connection of device " + id + ".", 1, 576);
		// Listeners are called on a copy and outside the lock, so they may change the listeners or
		// query this manager without deadlock.
		Iterator it = getListeners().iterator();
		while (it.hasNext()) {
			((DeviceConnectionListener)it.next()).newConnection(id);
		}
		return true;
	}

	/**
	 * Called by a protocol plug-in when a device connection has ended. The
	 * listeners are told first, then the connection is removed.
	 */
	public void removeConnection(DeviceConnection connection) {
		DeviceIdentifier id = connection.getDeviceID();
		synchronized (this) {
			// Only the connection currently on file is reported; a replaced one is ignored.
			if (connections.get(key(id)) != connection) {
				return;
			}
		}
		Log.log(this, "Lost connection of device " + id + ".", 1, 576);
		Iterator it = getListeners().iterator();
		while (it.hasNext()) {
			((DeviceConnectionListener)it.next()).lostConnection(id);
		}
		DeviceConnectionListener last;
		synchronized (this) {
			last = lastConnectionLostListener;
		}
		if (last != null) {
			last.lostConnection(id);
		}
		// Checked again because the device may have reconnected while the listeners ran, and the
		// new connection must stay.
		synchronized (this) {
			if (connections.get(key(id)) == connection) {
				connections.remove(key(id));
			}
		}
	}

	/**
	 * Disconnects all devices and drops the listeners; a started server
	 * registers its listeners again.
	 */
	public void stop() {
		List current;
		synchronized (this) {
			// Copied so that disconnect() runs outside the lock; calls back into this manager
			// cannot deadlock or disturb the iteration.
			current = new ArrayList(connections.values());
		}
		Iterator it = current.iterator();
		while (it.hasNext()) {
			((DeviceConnection)it.next()).disconnect();
		}
		synchronized (listeners) {
			listeners.clear();
		}
	}

	private List getListeners() {
		synchronized (listeners) {
			return new ArrayList(listeners);
		}
	}

	private static String key(DeviceIdentifier id) {
		// Upper-casing makes lookups ignore letter case: "ab12" and "AB12" share one key.
		return id.toString().toUpperCase();
	}
}
