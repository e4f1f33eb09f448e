/*
 * Runs server lifecycle commands received in an XML request and answers with an XML report of each
 * command's outcome. execute first collects the Cmd attribute of every Op element, then runs each
 * command in order against the ServerStarter singleton. It builds one result Op per command, with
 * rc 0 on success or 1 on failure. Unknown commands and IllegalStateExceptions from start or stop
 * are reported per command, while any other exception aborts the whole request as a
 * BadParameterException.
 */
package net.syralia.dp.apisrvint;

import java.util.ArrayList;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.db.ResultImpl;
import net.syralia.dp.main.ServerStarter;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerOpHandler implements Handler {

	public static final String RESULT = "result"; /* xml root element name*/
	
	/**
	 * Inter-server operation requests are selected by this handler name.
	 * The handler looks for the following XML format.
	 * 
	 * Supported operations are shutdown, audit, restart, start and stop.
	 * 
	 *  <pre>
	 *      <Operations>
     * 			<Op Cmd="shutdown|name"/>
     * 			<Op Cmd="shutdown|name"/>
     * 		</Operations>
     * </pre>
     * 
     */
    public static final String OPS_HANDLER_NAME = "ops";
	public static final String OPS_HANDLER_APP = "_ops";
	public static final String OPS_XML_ELEMENT = "Operations";
	public static final String OPS_XML_OP_ELEMENT = "Op";
	public static final String OPS_XML_OP_CMD = "Cmd";
	
	// Element attributes in returned document
	public static final String OPS_XML_OP_RESULTCODE = "rc";
	public static final String OPS_XML_OP_MESSAGE = "message";
	
	protected String clusterId = PropertiesManager.getInstance().getProperty("server.cluster.id");
	protected String serverId = PropertiesManager.getInstance().getProperty("server.name");
    /**
     * Read once when the class loads; setting the system property server.ophandler.debug to true,
     * in any case, logs each command received.
     */
    private static final boolean debug = "true".equalsIgnoreCase(System.getProperty("server.ophandler.debug"));

	public ServerOpHandler() {
	}
	
	
	/** Return the handler name used to select this handler. */
	public String getName() {
		return OPS_HANDLER_NAME;
	}
	
	
	/** Return the application name used to select this handler. */
	public String getAppName() {
		return OPS_HANDLER_APP;
	}
	
	
	
	/**
	 * Execute the requested operations on this server.
	 */
	public Result execute(ParameterSource pb)
			throws BadParameterException {

		Document doc = pb.getDocument();
		Element root = doc.getDocumentElement();
		// getElementsByTagName searches all descendants, so Op elements need not be direct
		// children of the root, and the root's name is never checked.
		NodeList nl = root.getElementsByTagName(OPS_XML_OP_ELEMENT);
		// A request with no Op elements is rejected before any command runs.
		if ( nl == null || nl.getLength() == 0)
			throw new BadParameterException (
				"Missing 'Op' element(s) in remote  request");
		
		int nops = nl.getLength();
        if (debug) {
            Log.log(this,
                "Received remote operation request with " + nops + " operations");
        }

        ArrayList acts = new ArrayList();
		for (int i = 0; i < nops; i++) {
			Element op = (Element) nl.item(i);
			String cmd;
			// A missing Cmd attribute comes back from DOM as an empty string, which falls through
			// to the unknown-command branch.
			cmd =  op.getAttribute(OPS_XML_OP_CMD);
			acts.add(cmd);
            if (debug) {
                Log.log(this,"Received remote operation request for '"+cmd+"' command.");
            }
		}

		// Now perform the operation
		try {
			// build the returned xml Results doc
			DocumentImpl resultsDoc = new DocumentImpl ();
			Element resultsRoot = resultsDoc.createElement (RESULT);
			resultsDoc.appendChild (resultsRoot);
			// Holds one result Op per command and is attached to resultsRoot only after every
			// command has run.
			Element ops = resultsDoc.createElement(OPS_XML_ELEMENT);
				
				
			// perform the requested operation(s)
			ServerStarter starter = ServerStarter.getInstance();
			for (int i=0; i<acts.size(); i++) {
				String cmd = (String)acts.get(i);
				// Each command starts as a success, and only the failure branches change its
				// status and message. For example, stop throwing IllegalStateException("not
				// running") yields rc="1" and message "Stop operation failed. not running".
				int operationStatus = 0;
				String operationMessage = "success";
				// Matching ignores case, so "SHUTDOWN" also runs shutdown. Shutdown, audit and
				// restart have no local catch, so an exception from them fails the whole request
				// even though earlier commands have already run.
				if ("shutdown".equalsIgnoreCase(cmd)) {
					Log.log(this, "ServerOpHandler: Performing server shutdown", 2, 6144);
					starter.shutdown();
				}
				else if ("audit".equalsIgnoreCase(cmd)) {
					Log.log(this, "ServerOpHandler: Performing cluster audit", 2, 6144);
					starter.auditServer();
				}
				else if ("restart".equalsIgnoreCase(cmd)) {
					Log.log(this, "ServerOpHandler: Performing server restart", 2, 6144);
					starter.restart();
				}
				else if ("start".equalsIgnoreCase(cmd)) {
					Log.log(this, "ServerOpHandler: Performing server start", 2, 6144);
					try {
						starter.start();
					} catch (IllegalStateException e) {
						operationMessage = "Start operation failed. "+e.getMessage();
						Log.log(this, operationMessage, 4, 6144);
						operationStatus = 1;
					}
				}
				else if ("stop".equalsIgnoreCase(cmd)) {
					Log.log(this, "ServerOpHandler: Performing server stop", 2, 6144);
					try {
						starter.stop();
					} catch (IllegalStateException e) {
						operationMessage = "Stop operation failed. "+e.getMessage();
						Log.log(this, operationMessage, 4, 6144);
						operationStatus = 1;
					}
				}
				else {
					Log.log(this, "ServerOpHandler: Unknown cmd "+cmd, 4, 6144);
					operationMessage = "Failed. Unknown action "+cmd+".";
					operationStatus = 1;
				}
				
				// Build results document
				Element op = resultsDoc.createElement(OPS_XML_OP_ELEMENT);
				// Echoes the command exactly as received, in its original case.
				op.setAttribute(OPS_XML_OP_CMD, ""+cmd);
				op.setAttribute(OPS_XML_OP_RESULTCODE, ""+operationStatus);
				op.setAttribute(OPS_XML_OP_MESSAGE, ""+operationMessage);
				ops.appendChild(op);
			} // end of for loop

			// return the results document
			resultsRoot.appendChild(ops);
			return new ResultImpl(resultsDoc);

		} catch (Exception e) {
			Log.log(this, "ServerOpHandler: exception : "+e.getMessage(), 4, 6144);
			throw new BadParameterException (e.getMessage());
		}
	}
}
