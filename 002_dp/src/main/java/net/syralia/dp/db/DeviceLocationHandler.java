/*
 * Looks up the server host that holds a device for one application and returns it in a result
 * document with a single host element. execute reads the text of the first deviceId and the first
 * application element in the request and asks DeviceLocationManager for the server. When no server
 * is found, the host element is left empty.
 */
package net.syralia.dp.db;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.util.XMLUtil;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Returns the server host on which a device is located
 * for a given application.
 * 
 */
public class DeviceLocationHandler 
implements Handler {

	public static final String RESULT = "result";

	public static final String DEVLOC_HANDLER_NAME = "deviceLocation";

	public static final String DEVLOC_HANDLER_APP = "_core";

	public static final String ELEM_DEVICEID = "deviceId";

	public static final String ELEM_APPL = "application";

	public static final String ELEM_SERVER = "host";

	public String getName() {
		return DEVLOC_HANDLER_NAME;
	}

	public String getAppName() {
		return DEVLOC_HANDLER_APP;
	}

	/* (non-Javadoc)
	 * @see net.syralia.appproto.Handler#execute(net.syralia.appproto.ParameterSource)
	 */
	public Result execute(ParameterSource params) 
	throws BadParameterException {

		Element element
				= params.getDocument().getDocumentElement();
		String deviceId;
		String application;
		String server;

		try {
			// get device id
			NodeList nodes = element.getElementsByTagName(
					ELEM_DEVICEID);
			// Only the first deviceId element is read; later ones are ignored, as are any extra
			// application elements.
			deviceId = 
				XMLUtil.getElementText(
						(Element) nodes.item(0));

			// get application
			nodes = element.getElementsByTagName(ELEM_APPL);
			application = XMLUtil.getElementText(
					(Element) nodes.item(0));

			// get server host
			server = DeviceLocationManager.getInstance()
			.getServer(application, deviceId);

			// build the result
			DocumentImpl doc = new DocumentImpl();
			Element root =
				doc.createElement(RESULT);
			doc.appendChild(root);
			Element colElement =
				doc.createElement(ELEM_SERVER);
			root.appendChild(colElement);
			// A null server gives an empty host element instead of an error.
			if (server != null) {
				colElement.appendChild(
						doc.createTextNode(server));
			}

			// return result
			return new ResultImpl(doc);
		} catch (Exception e) {
			// Any exception during lookup or document building is reported as a
			// BadParameterException carrying that exception's text.
			throw new BadParameterException(e.toString());
		}
	}
}
