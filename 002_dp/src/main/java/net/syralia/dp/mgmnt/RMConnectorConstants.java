/*
 * Keys of the properties RMInvocationHandler reads to build the remote URL, and the names
 * RMServerInvoker uses in its XML request and response.
 */
package net.syralia.dp.mgmnt;

public interface RMConnectorConstants {
    public static final String RM_TRANSPORT = "RM";
    /**
     * The constant name is spelled RM_PROTCOL and is used under that name.
     */
    public static final String RM_PROTCOL           = "rm.protocol";
    public static final String RM_PATH              = "rm.path";
    public static final String RM_HOST              = "rm.host";
    public static final String RM_PORT              = "rm.port";

    // Remote jmx elements/attributes
    public static final String JMX_RESULT           = "result";
    /**
     * Root element name of the XML request.
     */
    public static final String JMX_HANDLER_NAME     = "jmx";
    /**
     * Value of the root element's app attribute.
     */
    public static final String JMX_HANDLER_APP      = "_mi";
    /**
     * Element that carries the Base64 payload, both in the request and in the response.
     */
    public static final String JMX_XML_ELEMENT      = "Object";
}
