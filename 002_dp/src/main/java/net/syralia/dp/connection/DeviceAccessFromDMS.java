/*
 * Implements IDevKEK by fetching a device key from the remote service: createKEK sends the same
 * get_device_data request as DBHelper to DBHelper.getURLString(), reads the hex key element from
 * the reply, and wraps the decoded bytes in an EncrKey. Every failure while building, parsing,
 * sending or decoding reaches the caller as IllegalArgumentException. When a send is unsuccessful,
 * processError first logs the status code, reason phrase and any errmsg and details arguments.
 */
package net.syralia.dp.connection;

import java.io.StringReader;

import net.syralia.appproto.RemoteMessage;
import net.syralia.dp.srvcomp.attributes.AttributeHelper;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;
import net.syralia.util.security.EncrKey;
import net.syralia.util.security.IDevKEK;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Device access object that retrieves device secrets from the DMS.
 */
public class DeviceAccessFromDMS implements IDevKEK
{
	public EncrKey  createKEK( String deviceID ) 
	{
	    EncrKey ekey = null;
	    Document inXML = null;
	    RemoteMessage rm = null;
	    byte[] secret = null;
	    
		try
		{
			rm = new RemoteMessage( DBHelper.getURLString() );
			StringBuffer sb = new StringBuffer();
			sb.append("<get_device_data app='_get_device_data'><id>");
			sb.append(deviceID);
			sb.append("</id>");
			sb.append("</get_device_data>");

			String text = sb.toString();

			inXML = this.getXMLDoc(text);
		}
		catch(Exception e)
		{
			// The original exception is reduced to its toString text.
			throw new IllegalArgumentException( e.toString() );
		}

		rm.putOutXML(inXML);

		try
		{
			if ( !rm.sendRequest() )
			{
				processError( rm );
				// Thrown inside the try, so the catch below wraps it again; the caller's message
				// then starts with "java.lang.IllegalArgumentException: ERROR when getting…".
				throw new IllegalArgumentException("ERROR when getting device key from DMS.");
			}
			else
			{
			    String hexSecret = getText( rm.getInXML(), "key" );
			    // Decodes the hex text of the key element into the raw key bytes.
			    secret = ByteUtil.parseHexBytes( hexSecret );
			}
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException( e.toString() );
		}
		// Reached only when the send succeeded and the decode did not throw.
		ekey = new EncrKey( secret );
		return ekey;
	} 

	/**
	 * Helper method to obtain a DOM Document corresponding to a string.
	 */
	private Document getXMLDoc( String xmlString ) throws SAXException
	{
		StringReader		sreader = new StringReader( xmlString );
		DOMParser			parser = new DOMParser();
		InputSource			source = new InputSource( sreader );

		try
		{
			parser.parse( source );
		}
		catch( Exception e )
		{
			// Logs the parse error before replacing it with a generic SAXException.
			Log.log( this, e.toString(), 8, 2576 );
			throw new SAXException( "Exception while parsing XML string" );
		}

		return parser.getDocument();
	}

	/**
	 * Provide debugging info in the case of an error.
	 */
	private void processError( RemoteMessage rm )
	{
		int         errorCode = rm.getStatusCode();
		String      reason = rm.getReasonPhrase();
		// Null values are replaced with empty strings so that the log text never shows "null".
		if ( reason == null ) { reason = ""; }

		//get additional error info which may be available in form arguments
		String      errmsg = rm.getInArgument( "errmsg" );
	    if ( errmsg == null ) { errmsg = ""; }

	    String      details = rm.getInArgument( "details" );
	    if ( details == null ) { details = ""; }

	    //log message to help with debugging
	    StringBuffer    msg = new StringBuffer();
	    msg.append(    "ERROR when getting device key from DMS: " );
	    msg.append(    errorCode ); msg.append( "  " ); msg.append( reason ); msg.append( "\n" );
	    msg.append(    "errmsg = " ); msg.append( errmsg ); msg.append( "\n" );
	    msg.append(    "details = " ); msg.append( details );
	    // Only logs; the caller throws the exception afterwards.
	    Log.log( this, msg.toString(), 8, 2576 );
	}

	private String getText( Document doc, String tagName )
	{
		return AttributeHelper.getText( doc, tagName );
	}
}
