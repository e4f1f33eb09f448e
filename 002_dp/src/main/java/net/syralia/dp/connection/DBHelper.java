/*
 * Provides static lookups of per-device data in two ways: the local methods delegate to the
 * DeviceManagerImpl singleton, while each method ending in Remote builds the same small
 * get_device_data XML request with the device ID, parses it into a DOM, sends it through
 * RemoteMessage to the URL from getURLString, and reads one named element from the reply. A remote
 * lookup gives null, or false for the boolean ones, when the send reports failure or any exception
 * occurs. The target host, protocol and port come from system properties, with the defaults
 * declared below.
 */
package net.syralia.dp.connection;

import java.io.StringReader;

import net.syralia.appproto.RemoteMessage;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.dp.srvcomp.attributes.AttributeHelper;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.log.Log;
import net.syralia.util.net.IPAddress;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
   Helper class for obtaining device info.
   It helps hide the details of getting the data locally through the
   device manager or through an HTTP call to the DMS.
 */
public class DBHelper
{
	//Set to true to print diagnostic info to log
	public static final boolean DEBUG = false;

	//Property to obtain host name of DMS
	public static final String PROP_DMS_NAME         = "server.dms.name";
	/**
	 * Host used by getHost when server.dms.name is not set.
	 */
	public static final String DMS_NAME_DEFAULT      = "localhost";
	public static final String PROTOCOL              = "https";
	public static final String PORT                  = "9443";
	public static final String PATH                  = "/sda/servlet/ApiHandler";
	/**
	 * The same element name and app attribute value appear as literals in the request strings
	 * built below.
	 */
	public static final String HANDLER_NAME          = "get_device_data";
	public static final String HANDLER_APP           = "_get_device_data";

	/**
	 * Update the LastKnownAddress for a specified device.
	 */
	public static void updateLKA( DeviceIdentifier deviceID, IPAddress ipAddress )
	{
		// Writes straight to the device manager, so it assumes a local database; DBHelperProxy
		// only calls it when one exists.
		getDM().updateLKA(deviceID, ipAddress);
	}

	/**
	 * Looks the singleton up on every call rather than holding a reference.
	 */
	private static DeviceManagerImpl getDM()
	{
		return DeviceManagerImpl.getInstance();		
	}
	
	/*
	 * Get the device type for this device
	 */
	public static String getDeviceTypeString( DeviceIdentifier deviceID )
	{
		return getDM().getType(deviceID);
	}

	/**
	 * Obtain the device's LKA
	 */
	public static String getLKA( DeviceIdentifier deviceID )
	{
		return getDM().getLKA(deviceID);
	}

	/**
	 * Obtain the host name for the device.
	 */
	public static String getHostName( DeviceIdentifier deviceID )
	{
		return getDM().getHostName(deviceID);
	}

	// get the device type for this device remotely (DMS); returns null on any failure
	public static String getDeviceTypeStringRemote(DeviceIdentifier deviceID)
	{
		RemoteMessage rm = null;
		Document	inputXML    = null;
		String      devType = null;

		try
		{
			String serverURL = getURLString();

			rm = new RemoteMessage(serverURL);
			StringBuffer sb = new StringBuffer();
			// The request asks for the whole device record, so every remote method sends this
			// identical request and differs only in which reply element it reads.
			sb.append("<get_device_data app='_get_device_data'><id>");
			sb.append(deviceID.toString());
			sb.append("</id>");
			sb.append("</get_device_data>");

			String text = sb.toString();

			Log.log(null,"*******DBHelper...getDeviceTypeStringRemote()...." + text);

			// RemoteMessage takes a Document, so the text is parsed first; a parse error arrives
			// here as a SAXException and is handled by the catch below.
			inputXML = DBHelper.getXMLDoc(text);
			rm.putOutXML(inputXML);

			// A false result from sendRequest leaves the value null, the same as an exception.
			if( rm.sendRequest()){
				// Reads the text of the devicetype element from the reply document through
				// AttributeHelper.
				devType = DBHelper.getText(rm.getInXML(), "devicetype");
			}

		}
		catch(Exception e)
		{
			// The exception is printed and swallowed, so callers see only a null result.
			e.printStackTrace();
			devType = null;
		}
		return devType;
	}

	// get the LKA for this device remotely (DMS)
	public static String getLKARemote( DeviceIdentifier deviceID )
	{
		RemoteMessage rm = null;
		Document	inputXML    = null;
		String      lka = null;
		try
		{
			String serverURL = getURLString();

			rm = new RemoteMessage(serverURL);
			StringBuffer sb = new StringBuffer();
			sb.append("<get_device_data app='_get_device_data'><id>");
			sb.append(deviceID.toString());
			sb.append("</id>");
			sb.append("</get_device_data>");

			String text = sb.toString();

			Log.log(null,"*******DBHelper...getLKARemote()...." + text);

			inputXML = DBHelper.getXMLDoc(text);
			rm.putOutXML(inputXML);

			if( rm.sendRequest()){
				// Same request as above; only the lka element of the reply is kept.
				lka = DBHelper.getText(rm.getInXML(), "lka");
			}



		}
		catch(Exception e)
		{
			e.printStackTrace();
			lka = null;
		}
		return lka;
	}

	/**
	 * Local only; DBHelperProxy skips this call when there is no database.
	 */
	public static void incrAICErrorCount( DeviceIdentifier deviceID ) 
	{		
		getDM().incrAICErrorCount(deviceID);
	}
	
	public static void resetAICErrorCount( DeviceIdentifier deviceID ) 
	{
		getDM().resetAICErrorCount(deviceID);
	}

	public static String getDeviceStatusRemote( DeviceIdentifier deviceID )
	{
		RemoteMessage rm = null;
		Document	inputXML    = null;
		String		status		= null;
		try
		{
			String serverURL = getURLString();

			rm = new RemoteMessage(serverURL);
			StringBuffer sb = new StringBuffer();
			sb.append("<get_device_data app='_get_device_data'><id>");
			sb.append(deviceID.toString());
			sb.append("</id>");
			sb.append("</get_device_data>");

			String text = sb.toString();

			Log.log(null,"*******DBHelper...getDeviceStatusRemote()...." + text);

			inputXML = DBHelper.getXMLDoc(text);
			rm.putOutXML(inputXML);

			if( rm.sendRequest()) {
				// Returns the raw status text, which getIsRestrictedRemote also compares against.
				status = DBHelper.getText(rm.getInXML(), "status");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			status = null;
		}

		return status;
	}

	public static boolean getIsDefinedRemote( DeviceIdentifier deviceID )
	{
		RemoteMessage rm = null;
		Document	inputXML    = null;
		String		defined		= null;
		try
		{
			String serverURL = getURLString();

			rm = new RemoteMessage(serverURL);
			StringBuffer sb = new StringBuffer();
			sb.append("<get_device_data app='_get_device_data'><id>");
			sb.append(deviceID.toString());
			sb.append("</id>");
			sb.append("</get_device_data>");

			String text = sb.toString();

			Log.log(null,"*******DBHelper...getIsDefinedRemote()...." + text);

			inputXML = DBHelper.getXMLDoc(text);
			rm.putOutXML(inputXML);

			if( rm.sendRequest()) {
				defined = DBHelper.getText(rm.getInXML(), "defined");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			defined = null;
		}

		// Only the exact text "defined" gives true; a failed lookup (null) or any other value
		// reads as not defined.
		return "defined".equals(defined);
	}


	public static boolean getIsRestrictedRemote( DeviceIdentifier deviceID )
	{
		RemoteMessage rm = null;
		Document	inputXML    = null;
		String status = null;
		try
		{
			String serverURL = getURLString();

			rm = new RemoteMessage(serverURL);
			StringBuffer sb = new StringBuffer();
			sb.append("<get_device_data app='_get_device_data'><id>");
			sb.append(deviceID.toString());
			sb.append("</id>");
			sb.append("</get_device_data>");

			String text = sb.toString();

			Log.log(null,"*******DBHelper...getIsDefinedRemote()...." + text);

			inputXML = DBHelper.getXMLDoc(text);
			rm.putOutXML(inputXML);

			if( rm.sendRequest()) {
				status = DBHelper.getText(rm.getInXML(), "status");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			status = null;
		}

		// Only the exact status "restricted" gives true, so a failed lookup reads as not
		// restricted.
		return "restricted".equals(status);
	}


	public static String getURLString()
	{
		StringBuffer sb = new StringBuffer();
		// the DMS listens with the remote-application settings of this server
		sb.append(System.getProperty("app.remote.protocol", PROTOCOL));
		sb.append("://");
		sb.append(DBHelper.getHost());
		sb.append(":");
		sb.append(System.getProperty("app.remote.port", PORT));
		sb.append(PATH);

		return sb.toString();
	}

	/**
	 * Helper method to obtain a DOM Document corresponding to a string.
	 */
	private static Document getXMLDoc(String xmlString) throws SAXException
	{
		StringReader		sreader1 = new StringReader(xmlString);
		DOMParser			parser = new DOMParser();
		InputSource			source1 = new InputSource(sreader1);

		try {
		parser.parse(source1);
		}catch(Exception ex) {
			// The cause is not carried into the new exception; only this generic message remains.
			throw new SAXException("Exception while parsing XML string");
		}
		// Returns the tree built by the parse above.
		Document    doc       = parser.getDocument();
		return doc;
	}

	private static String getText(Document doc,String tagName){
		return AttributeHelper.getText(doc, tagName);
	}

	/**
	 * Helper to get the host name to send remote request to
	 * @return host name
	 */
	public static String getHost()
	{
		// Read on every call, so a change to the property affects the next request.
		String host = System.getProperty(DBHelper.PROP_DMS_NAME, 
				DBHelper.DMS_NAME_DEFAULT);
		return host;
	}


}
