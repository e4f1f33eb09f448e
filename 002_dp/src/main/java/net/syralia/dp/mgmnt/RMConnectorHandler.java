/*
 * Runs a remote JMX method call that arrives as an XML document and answers with an XML result
 * document. The request must hold exactly one payload element, and its text is Base64-decoded. The
 * bytes are deserialized into a MethodInvocation and run through the JmxAgent connector for
 * RM_TRANSPORT. The return value is serialized, Base64-encoded and wrapped as CDATA in a new
 * document. Any failure after decoding surfaces as BadParameterException.
 */
package net.syralia.dp.mgmnt;

import com.Ostermiller.util.Base64;

import java.io.Serializable;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.db.ResultImpl;
import net.syralia.util.XMLUtil;
import net.syralia.util.io.Serializer;
import net.syralia.util.log.Log;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RMConnectorHandler implements Handler, RMConnectorConstants {
    /**
     * Evaluated once at class load, and true only when the property equals "true" in any letter
     * case.
     */
    private static final boolean debug = System.getProperty("connector.handler.debug") != null &&
                                      "true".equalsIgnoreCase(System.getProperty("connector.handler.debug"));
    /**
     * Package prefixes passed to Serializer.deserialize as the set of classes a request may
     * contain.
     */
    private static final String[] ALLOWED_CLASSES = {"java.lang.", "java.util.", "javax.management.", "net.syralia."};

    public String getName() {
        return JMX_HANDLER_NAME;
    }

    public String getAppName() {
        return JMX_HANDLER_APP;
    }

    public Result execute( ParameterSource paramSrc ) throws BadParameterException {
        Document doc = paramSrc.getDocument();

        if ( debug ) {
            Log.log( this, "Received remote JMX method invocation request:\n" + XMLUtil.getXMLStr( doc ) );
        }

        // getElementsByTagName matches descendants at any depth, not only direct children of the
        // root.
        NodeList nodeList = doc.getDocumentElement().getElementsByTagName(JMX_XML_ELEMENT);
        if (( nodeList == null ) || ( nodeList.getLength() == 0 ))
            throw new BadParameterException( "Missing '" + JMX_XML_ELEMENT + "' element(s) in JMX remote  request" );
        // Rejecting several matches guarantees item(0) is the one payload.
        if ( nodeList.getLength() > 1 )
            throw new BadParameterException( "Only one '" + JMX_XML_ELEMENT + "' element is supported in JMX remote  request" );

        Element e = (Element)nodeList.item( 0 );
        byte[] reqBytes = XMLUtil.getElementText(e).getBytes();
        reqBytes = Base64.decode( reqBytes );

        MethodInvocation invocation = null;
        try {
            // Only the classes of MBeanServer calls are read from the untrusted request.
            invocation = (MethodInvocation)Serializer.deserialize(reqBytes, ALLOWED_CLASSES);

            // The cast on the next line throws ClassCastException for a non-serializable return
            // value, which the catch below handles.
            Object retObj = JmxAgent.getInstance().getConnector(RM_TRANSPORT).invoke( invocation );
            String s = new String(Base64.encode(Serializer.serialize((Serializable)retObj)));

            // Create a Document
            Document responseDoc = new DocumentImpl();
            Element responseElement = responseDoc.createElement(JMX_RESULT);
            responseDoc.appendChild(responseElement);
            XMLUtil.addElementText(responseDoc, responseElement, JMX_XML_ELEMENT, "<![CDATA[" + s + "]]>");

            return new ResultImpl(responseDoc);
        } catch (Exception e1) {
            // Logged first, then rethrown with only the original message.
            String msg = "RMConnectorHandler: exception : " + e1.getMessage();
            Log.log( this, msg, 4, 6144 );
            throw new BadParameterException(e1.getMessage());
        }
    }
}
