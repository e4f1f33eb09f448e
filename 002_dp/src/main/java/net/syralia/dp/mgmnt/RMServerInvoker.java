/*
 * Sends a MethodInvocation to a remote HTTP endpoint and returns the result. The invocation is
 * Java-serialized, Base64-encoded and placed inside an Object element under a jmx root element.
 * The first Object element of the response is Base64-decoded and deserialized the same way.
 * Failures while sending or reading are logged with the URL and rethrown.
 */
package net.syralia.dp.mgmnt;

import com.Ostermiller.util.Base64;

import net.syralia.appproto.RemoteMessage;
import net.syralia.util.XMLUtil;
import net.syralia.util.io.Serializer;
import net.syralia.util.log.Log;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RMServerInvoker implements MBeanServerInvoker, RMConnectorConstants {
    private static final boolean debug = System.getProperty("server.invoker.debug") != null &&
                                      "true".equalsIgnoreCase(System.getProperty("server.invoker.debug"));
    /**
     * The full endpoint URL, for example as built by RMInvocationHandler.
     */
    String url = null;

    public RMServerInvoker( String url ) {
        this.url = url;
    }

    public Object invoke( MethodInvocation invocation ) throws Exception {
        Object obj = null;
        byte[] bytes = null;
        try {
            // A serialization failure is rethrown as a new Exception that carries only the
            // original message.
            bytes = Base64.encode(Serializer.serialize(invocation));
        } catch ( Exception e ) {
            throw new Exception( "Error serializing object : " + e.getMessage() );
        }
        // Base64 output is plain ASCII, so decoding it with the platform charset keeps the text
        // intact.
        Document reqDocument = getXMLRequest(new String(bytes));

        if( debug ){
            Log.log(this, "RMServerInvoker: Sending the xml doc\n"+XMLUtil.getXMLStr(reqDocument));
        }
        RemoteMessage remoteMessage = new RemoteMessage(url);
        remoteMessage.putOutXML(reqDocument);

        try {
            // A false result from sendRequest becomes an exception that the catch below logs and
            // rethrows.
            if(remoteMessage.sendRequest()) {
                Document resDoc = remoteMessage.getInXML();
                if( debug ){
                    Log.log(this, "RMServerInvoker: Received response xml doc:\n"+XMLUtil.getXMLStr(resDoc));
                }
                // getElementsByTagName searches all descendants, and only the first match in
                // document order is used.
                NodeList nodeList = resDoc.getDocumentElement().getElementsByTagName(JMX_XML_ELEMENT);
                if (( nodeList == null ) || ( nodeList.getLength() == 0 )) {
                    throw new Exception( "Missing '" + JMX_XML_ELEMENT + "' element in response" );
                }

                Element element = (Element)nodeList.item( 0 );
                byte[] resBytes = XMLUtil.getElementText(element).getBytes();
                resBytes = Base64.decode( resBytes );
                obj = Serializer.deserialize( resBytes );
            } else {
                throw new Exception("Failure response received.");
            }
        } catch(Exception e) {
            String msg = "JMX remote method invocation failed for URL '" + url + "'.";
            Log.log( this, msg + " - " + e.getMessage(), 4, 512 );
            throw e;
        }
        return obj;
    }

    private Document getXMLRequest(String b64String) {
        Document doc = new DocumentImpl();
        Element root = doc.createElement(JMX_HANDLER_NAME);
        root.setAttribute("app", JMX_HANDLER_APP);
        doc.appendChild(root);

        // The Base64 text is wrapped in CDATA markers inside the element's text.
        XMLUtil.addElementText( doc, root, JMX_XML_ELEMENT, "<![CDATA[" + b64String + "]]>" );
        return doc;
    }

}
