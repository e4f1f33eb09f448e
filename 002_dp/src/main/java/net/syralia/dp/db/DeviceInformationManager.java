/*
 * Answers where a device is connected and acts on its connection. When this server holds the
 * device's DeviceConnection it handles the device directly, and otherwise it forwards to a server
 * named by DeviceLocationManager. Public methods check the local DeviceConnectionManager first and
 * then fall back to the location list. For remote cases they build a devinfo request (app
 * _devinfo) carrying an Info, Disconnect or Redirect element, send it through remoteRequest, and
 * read the reply for an Info or Ok element. The protected local methods are the ones
 * DeviceInformationHandler calls, so both sides use the element and attribute names defined in
 * that handler.
 */
package net.syralia.dp.db;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.appproto.RemoteMessage;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.log.Log;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides connection information, disconnect and redirect for
 * devices, either locally or through the server hosting the device.
 * 
 */
public class DeviceInformationManager {

	private static DeviceInformationManager dim = null;

	private DeviceInformationManager() {
	}

	/**
	 * @return DeviceInformationManager
	 */
	public synchronized static DeviceInformationManager getInstance() {
		// getInstance is synchronized so concurrent first calls cannot create two instances.
		if (dim == null) {
			dim = new DeviceInformationManager();
		}
		return dim;
	}

	/**
	 * @param deviceID
	 * @return boolean
	 */
	public boolean isConnected(String deviceID) {

		DeviceLocationManager dlm = DeviceLocationManager.getInstance();
		// Any listed server counts, this one included; a null or empty list means not connected.
		List list = dlm.getServers(deviceID);
		if (list != null && list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param info
	 * @return String
	 */
	public String setConnectionStatus(ArrayList info) {

		// Each ConnectedDevice in the list is updated in place, and the method always returns
		// null.
		for (int i = 0; i < info.size(); i++) {
			ConnectedDevice cd = (ConnectedDevice)info.get(i);
			String id = cd.getDeviceID();
			boolean connected = isConnected(id);
			cd.setConnected(connected);
		}
		return null;

	}

	/**
	 * @param deviceID
	 * @return ConnectionInfo
	 */
	public ConnectionInfo getConnectionInfo(String deviceID) {

		ConnectionInfo result = null;
		DeviceID id = new DeviceID(deviceID);
		DeviceConnection connection = 
			DeviceConnectionManager.getInstance().getDeviceConnection(id);

		// A local connection takes precedence; only without one is the location list consulted,
		// and then only its first server is asked.
		if (connection != null) {
			result = new ConnectionInfo(connection);
		} else {
			DeviceLocationManager dlm = DeviceLocationManager.getInstance();
			List list = dlm.getServers(deviceID);
			if (list != null && list.size() > 0) {
				result = getConnectionInfo((String)list.get(0), deviceID);
			} else {
				// With no local connection and no listed server the result is an empty
				// ConnectionInfo rather than null.
				result = new ConnectionInfo();
			}
		}

		return result;
	}

	/**
	 * @param deviceID
	 * @return boolean
	 */
	public boolean disconnect(String deviceID) {

		DeviceID id = new DeviceID(deviceID);
		DeviceConnection connection = 
			DeviceConnectionManager.getInstance().getDeviceConnection(id);

		if (connection != null) {
			return disconnectLocal(deviceID);
		} else {
			DeviceLocationManager dlm = DeviceLocationManager.getInstance();
			List list = dlm.getServers(deviceID);
			if (list != null && list.size() > 0) {
				// Only the first listed server is tried; a failed remote call returns false
				// without trying the others.
				return disconnect((String)list.get(0), deviceID);
			}
		}

		return false;
	}
	
	/**
	 * @param deviceID
	 * @param url
	 * @return boolean
	 * @throws MalformedURLException
	 */
	public boolean redirect(String deviceID, String url) throws MalformedURLException {

		DeviceID id = new DeviceID(deviceID);
		DeviceConnection connection = 
			DeviceConnectionManager.getInstance().getDeviceConnection(id);

		// Validate passed argument
		
		new URL(url);

		// The new URL(url) check above throws MalformedURLException before any local or remote
		// redirect, so a bad url never reaches a device.
		if (connection != null) {
			return redirectLocal(deviceID, url);
		} else {
			DeviceLocationManager dlm = DeviceLocationManager.getInstance();
			List list = dlm.getServers(deviceID);
			// Unlike disconnect, a remote redirect is sent only when exactly one server is listed;
			// zero or several servers give false.
			if (list != null && list.size() == 1) {
				return redirect((String)list.get(0), deviceID, url);
			}
		}

		return false;
	}

	/**
	 * @param deviceID
	 * @return boolean
	 */
	protected boolean disconnectLocal(String deviceID) {

		DeviceID id = new DeviceID(deviceID);
		DeviceConnection connection = 
			DeviceConnectionManager.getInstance().getDeviceConnection(id);

		if (connection != null) {

			// true means a local connection existed and disconnect was invoked on it.
			connection.disconnect();
			return true;
		}
		return false;
	}

	/**
	 * @param deviceID
	 * @return ConnectionInfo
	 */
	protected ConnectionInfo getLocalConnectionInfo(String deviceID) {

		ConnectionInfo result = null;
		DeviceID id = new DeviceID(deviceID);
		DeviceConnection connection = 
			DeviceConnectionManager.getInstance().getDeviceConnection(id);

		if (connection != null) {
			result = new ConnectionInfo(connection);
		} else {
			result = new ConnectionInfo();
		}

		return result;
	}
	
	/**
	 * @param deviceID
	 * @param url
	 * @return boolean
	 */
	protected boolean redirectLocal(String deviceID, String url) {

		DeviceID id = new DeviceID(deviceID);
		DeviceConnection connection = 
			DeviceConnectionManager.getInstance().getDeviceConnection(id);

		if (connection != null) {
			ArrayList urls = new ArrayList();
			try {
				URL urlObject = new URL(url);
				// The connection receives a list holding just the one parsed URL.
				urls.add(urlObject);
				connection.redirect(urls);
				return true;
			} catch (MalformedURLException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * @param deviceID
	 * @return boolean
	 */
	protected boolean isConnectedLocally(String deviceID) {

		boolean myServer = false;

		DeviceLocationManager dlm = DeviceLocationManager.getInstance();
		List list = dlm.getServers(deviceID);
		// A null list gives false; an empty list skips the loop and also gives false.
		if (list == null) {
			return false;
		}

		// See if the server hosted by this instance is in the list

		String thisServer = dlm.getMyServer();

		Iterator i = list.iterator();

		while (i.hasNext()) {
			String next = (String)i.next();
			// Compared with equals, so the names must match exactly, case included.
			if (next.equals(thisServer)) {
				myServer = true;
				break;
			}
		}
		return myServer;
	}

	/**
	 * @param server
	 * @param deviceID
	 * @return ConnectionInfo
	 */
	private ConnectionInfo getConnectionInfo(String server, String deviceID) {

		// Prepare the request

		Document doc = new DocumentImpl();
		// The root name and app attribute equal the values DeviceInformationHandler returns from
		// getName and getAppName.
		Element e = doc.createElement("devinfo");
		e.setAttribute("app", "_devinfo");
		doc.appendChild(e);
		e = doc.createElement(DeviceInformationHandler.INFO);
		e.setAttribute(DeviceInformationHandler.ID, deviceID);
		doc.getDocumentElement().appendChild(e);

		// A null reply, from an unavailable server or a failed send, becomes an empty
		// ConnectionInfo.
		doc = remoteRequest(server, doc);
		if (doc == null) {
			return new ConnectionInfo();
		}

		NodeList nodes = doc.getDocumentElement().getElementsByTagName(
				DeviceInformationHandler.INFO);

		// Info is searched among all descendants of the reply root, and only the first match is
		// used.
		if (nodes != null && nodes.getLength() > 0) {
			Element el = (Element)nodes.item(0);
			return new ConnectionInfo(el);
		}

		return new ConnectionInfo();
	}

	/**
	 * @param server
	 * @param deviceID
	 * @return boolean
	 */
	private boolean disconnect(String server, String deviceID) {

		Document doc = new DocumentImpl();
		Element e = doc.createElement("devinfo");
		e.setAttribute("app", "_devinfo");
		doc.appendChild(e);
		e = doc.createElement(DeviceInformationHandler.DISCONNECT);
		e.setAttribute(DeviceInformationHandler.ID, deviceID);
		doc.getDocumentElement().appendChild(e);

		doc = remoteRequest(server, doc);
		if (doc == null) {
			return false;
		}

		// The handler replies Ok on success and NotConnecetd otherwise, so finding any Ok element
		// is the success test; the redirect overload below does the same.
		NodeList nodes = doc.getDocumentElement().getElementsByTagName(DeviceInformationHandler.OK);

		if (nodes != null && nodes.getLength() > 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * @param server
	 * @param deviceID
	 * @param url
	 * @return boolean
	 */
	private boolean redirect(String server, String deviceID, String url) {

		Document doc = new DocumentImpl();
		Element e = doc.createElement("devinfo");
		e.setAttribute("app", "_devinfo");
		doc.appendChild(e);
		e = doc.createElement(DeviceInformationHandler.REDIRECT);
		e.setAttribute(DeviceInformationHandler.ID, deviceID);
		e.setAttribute(DeviceInformationHandler.URL, url);
		doc.getDocumentElement().appendChild(e);

		doc = remoteRequest(server, doc);
		if (doc == null) {
			return false;
		}

		NodeList nodes = doc.getDocumentElement().getElementsByTagName(DeviceInformationHandler.OK);

		if (nodes != null && nodes.getLength() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Sends the request document to the named server and returns its reply,
	 * or null if the server is unavailable or the request fails.
	 * 
	 * @param server
	 * @param doc
	 * @return Document
	 */
	private Document remoteRequest(String server, Document doc) {

		// A new ServersListManager is created on each call and the server is looked up by name.
		ServersListManager slm = new ServersListManager();
		Server srv = slm.getServer(server);
		String url = null;

		// Only a server whose status equals 1 is contacted; otherwise null is returned without
		// sending anything.
		if (srv != null && srv.getStatus() == 1) {
			url = srv.getURL();
		} else {
			return null;
		}

		RemoteMessage message = new RemoteMessage(url);
		message.putOutXML(doc);

		try {
			if (message.sendRequest()) {
				return message.getInXML();
			} else {
				return null;
			}
		} catch (Exception e) {
			// Exceptions from sending or reading the reply are logged with the server name and
			// turned into null, so callers see the same result as a refused request.
			Log.log(this, new StringBuffer()
					.append("DeviceInformationManager.remoteRequest() ")
					.append("Unable to access server ").append(server)
					.append(": ").append(e.toString()).toString(),
					4,
					18);
			return null;
		}
	}
}
