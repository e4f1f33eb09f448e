package net.syralia.dp.db;

import java.io.StringReader;
import java.text.SimpleDateFormat;

import net.syralia.dp.srvcomp.attributes.AttributeHelper;
import net.syralia.util.log.LogEntry;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * Base DESTINATION Class used for the different DESTINATIONs
 */
public abstract class DestinationCMC {
	protected String cmcName = null;
	protected String ourName = null;
	protected boolean writingToLog = false;
	
	/*
	 * Constants 
	 */
	protected static final String SERVER_NAME_PROP = "server.name";
	/**
	 * Defaults for the URL (https, the host name, port 9443 and the servlet path); getURLString
	 * uses app.remote.protocol and app.remote.port instead when they are set.
	 */
	protected static final String PROTOCOL = "https://";
	protected static final String PORT = ":9443/sda/servlet/ApiHandler";
	/**
	 * A shared static SimpleDateFormat is not thread-safe; concurrent subclasses must not format
	 * with it at the same time.
	 */
	protected static final SimpleDateFormat dateFormat = 
		new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");	

	public DestinationCMC(String cmcName, String ourName) {
		this.cmcName = cmcName;
		this.ourName = ourName;
	}

	/* This abstract function converts the given LogEntry object into an XML string.
	   Depending on implementation this method will vary so such it should be overriden.
	*/
	public abstract StringBuffer entryToXML(LogEntry entry);
	
	/*
	 * getXMLDoc
	 * Returns an XML document node for the given XML string
	 * @param xmlstring XML String
	 * @return Document
	 */
	public Document getXMLDoc(String xmlstring) throws SAXException{

        // The three features below stop the parser from fetching outside entities or DTDs named in
        // the string.
        StringReader xml = new StringReader(xmlstring);
        DOMParser parser = new DOMParser();
        // Do not resolve external entities or DTDs
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        InputSource is = new InputSource(xml);
        try {
            	parser.parse(is);
        } catch (Exception e) {
            	// The cause is dropped; callers see only this generic message.
            	throw new SAXException("Exception while parsing XML string");
        }
        return parser.getDocument();
    }
	
	 /*
     * getText
     * Returns the text value of the element node named 'tag' in the given 
     * XML Document node 
     * @param doc The xml document node
     * @param tag The Element node name whose text value has to be retrieved.
     * @return String.
     */
    public String getText(Document doc, String tag) {
    	return AttributeHelper.getText(doc, tag);
    }

	/*
	 * getURLString
	 * Returns the URL string to the CMC for a forward request.
	 * @param name CMC host name that has to make up the URL.
	 * @return String URL
	 */
	public String getURLString(String name) {
		StringBuffer urlbuf = new StringBuffer();
		// the CMC listens with the remote-application settings of this server
		String protocol = System.getProperty("app.remote.protocol");
		String port = System.getProperty("app.remote.port");
		urlbuf.append(protocol != null ? protocol + "://" : PROTOCOL)
		.append(name)
		.append(port != null ? ":" + port + "/sda/servlet/ApiHandler" : PORT);

		return urlbuf.toString();
	}
}
