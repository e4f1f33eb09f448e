/*
 * Answers device information requests sent to the devinfo handler of the _devinfo application.
 * execute reads the request document and handles up to four sections in a fixed order: Status,
 * Info, Disconnect, Redirect. Each section runs only if its element is present, and every reply is
 * appended under one result element of a new document. The checks and actions go to the
 * DeviceInformationManager singleton's local-only methods, and that manager's remote methods send
 * requests of this same shape to other servers.
 */
package net.syralia.dp.db;

import java.util.ArrayList;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.util.PropertiesManager;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles device information requests (status, info, disconnect
 * and redirect) for devices connected to this server.
 * 
 */
public class DeviceInformationHandler implements Handler {

	public static final String RESULT = "result";

	public static final String DEVINFO_HANDLER_NAME = "devinfo";

	public static final String DEVINFO_HANDLER_APP = "_devinfo";

	public static final String STATUS = "Status";

	public static final String INFO = "Info";

	public static final String DISCONNECT = "Disconnect";

	public static final String REDIRECT = "Redirect";

	public static final String DEVICE = "Device";

	public static final String ID = "id";

	public static final String URL = "url";

	public static final String OK = "Ok";

	public static final String NOT_CONNECTED = "NotConnecetd";

	private static final String DEVINFO_DEBUG = "server.devinfo.debug";

	/**
	 * Shared by all instances and set only when the property is defined; when it is not, the value
	 * from the last call that saw the property stays in place.
	 */
	private static boolean debug = false;

	public String getName() {
		return DEVINFO_HANDLER_NAME;
	}

	public String getAppName() {
		return DEVINFO_HANDLER_APP;
	}

	public Result execute(ParameterSource params) throws BadParameterException {

		// Refresh the debug flag from the properties

		if (PropertiesManager.getInstance().isDefined(DEVINFO_DEBUG)) {
			// Any value other than the exact string true turns the flag off.
			debug = PropertiesManager.getInstance().getProperty(DEVINFO_DEBUG)
					.equals("true");
		}

		DocumentImpl doc = new DocumentImpl();
		Element result = doc.createElement(RESULT);
		doc.appendChild(result);

		DeviceInformationManager dim = DeviceInformationManager.getInstance();

		Element xmlDoc = params.getDocument().getDocumentElement();

		// Get the status information

		NodeList nodes = xmlDoc.getElementsByTagName(STATUS);

		if (nodes != null && nodes.getLength() > 0) {
			// Device elements are gathered from the whole request, not only from inside the Status
			// element, so every Device anywhere in the document gets a status entry.
			NodeList deviceInfoNodes = xmlDoc.getElementsByTagName(DEVICE);
			
			ArrayList deviceIDs = new ArrayList();
			ArrayList isConnected = new ArrayList();
			
			if (deviceInfoNodes != null) {
				for (int i = 0; i < deviceInfoNodes.getLength(); i++) {
					Element e = (Element)deviceInfoNodes.item(i);
					String id = e.getAttribute(ID);
					deviceIDs.add(id);
					// Connected here means this server appears in the location list for the ID, so
					// a device hosted by another server reports n.
					boolean connected = dim.isConnectedLocally(id);
					isConnected.add(new Boolean(connected));
				}
			}
			
			// The two lists are filled in step, so index i of each refers to the same device.
			prepareResponse(result, doc, deviceIDs, isConnected);
		}
		// Get the info status information

		nodes = xmlDoc.getElementsByTagName(INFO);

		if (nodes != null && nodes.getLength() > 0) {
			// Only the first Info element is used and any others are ignored; Disconnect and
			// Redirect below follow the same rule.
			Element info = (Element)nodes.item(0);
			String id = info.getAttribute(ID);
			ConnectionInfo ci = dim.getLocalConnectionInfo(id);
			// getLocalConnectionInfo does not return null: an unknown device yields an empty
			// ConnectionInfo, which is still appended.
			Element e = ci.getXMLElement(doc);
			result.appendChild(e);
		}

		// Get the disconnect request

		nodes = xmlDoc.getElementsByTagName(DISCONNECT);

		if (nodes != null && nodes.getLength() > 0) {
			Element info = (Element)nodes.item(0);
			String id = info.getAttribute(ID);
			Element reply = null;
			// The manager's remote disconnect looks only for an Ok element in the reply, so
			// NotConnecetd reads as failure there.
			boolean disconnected = dim.disconnectLocal(id);
			if (disconnected) {
				reply = doc.createElement(OK);
			} else {
				reply = doc.createElement(NOT_CONNECTED);
			}
			result.appendChild(reply);	
		}
		
		// Get the redirect command

		nodes = xmlDoc.getElementsByTagName(REDIRECT);

		if (nodes != null && nodes.getLength() > 0) {
			Element info = (Element)nodes.item(0);
			String id = info.getAttribute(ID);
			String url = info.getAttribute(URL);
			Element reply = null;
			// redirectLocal also returns false for a malformed url, so that case gets the same
			// NotConnecetd reply as a missing connection.
			boolean redirected = dim.redirectLocal(id, url);
			if (redirected) {
				reply = doc.createElement(OK);
			} else {
				reply = doc.createElement(NOT_CONNECTED);
			}
			result.appendChild(reply);	
		}
		return new ResultImpl(doc);
	}

	/**
	 * Adds one Device element per ID with its connection status (y/n).
	 * 
	 * @param result
	 * @param doc
	 * @param IDs
	 * @param connectionInfo
	 * 
	 */
	private void prepareResponse(Element result, DocumentImpl doc,
			ArrayList IDs, ArrayList connectionInfo) {

		for (int i = 0; i < IDs.size(); i++) {

			String id = (String)IDs.get(i);
			boolean status = ((Boolean)connectionInfo.get(i)).booleanValue();
			Element e = doc.createElement(DEVICE);
			e.setAttribute(ID, id);
			// Example: IDs a (hosted here) and b (hosted elsewhere) produce Device id=a Status=y
			// followed by Device id=b Status=n.
			e.setAttribute(STATUS, status ? "y" : "n");
			result.appendChild(e);

		}

	}

}
