package net.syralia.dp.db;

import net.syralia.appproto.RemoteMessage;
import net.syralia.util.lang.XMLencode;
import net.syralia.util.log.LogDestination;
import net.syralia.util.log.LogEntry;

import org.w3c.dom.Document;

/**
 * This object is the destination for server's logs when the center has
 * been chosen to collect them. 
 */
public class LogDestinationCMC extends DestinationCMC implements LogDestination {

	private static final String HANDLER_NAME = "handle_remote_logs";
	private static final String HANDLER_APP = "_"+HANDLER_NAME;


	/**
	 * Create a CMC central log destination
	 * 
	 * @param ourName the name of this calling destination
	 * @param url this is the base url for the central system
	 */
	public LogDestinationCMC(String ourName, String url) {
		super(ourName, url);
	}
	
	private boolean writingToLog = false;
	
	/**
	 * send one entry to the CMC
	 * 
	 * return success
	 */
	public synchronized boolean write(LogEntry e) {
		// avoid reentrancy
		if( writingToLog ) return false;
		
    	Document docin = null;
		Document docout = null;
    	StringBuffer stuff = null;
    	RemoteMessage rm = null;
    	
    	// Without a CMC name, nothing is sent and the write reports failure.
    	if(cmcName == null) {
    		return false; // not an authoritative log
    	}
    	
    	try{
    		writingToLog = true;
    		stuff = entryToXML(e);
    		rm = new RemoteMessage(getURLString(cmcName));
			// ourName is inserted without XML encoding, so it must not contain markup characters.
			// The entry fields are encoded in entryToXML.
			String header = "<"+HANDLER_NAME+" app='"+HANDLER_APP+"'><id>"+ourName+"</id>";
			header += stuff.toString();
			docout = getXMLDoc(header + "</"+HANDLER_NAME+">");
    	}catch(Exception ee) {
    		writingToLog = false;
    		return false;
    	}
		rm.putOutXML(docout);
		try {
	    	if(!rm.sendRequest()) {
	    		writingToLog = false;
	    		return false;
	    	}
			docin = rm.getInXML();
    	}catch(Exception ee) {
    		writingToLog = false;
    		return false;
    	}
    	// when we get here, we've done our thing ok
    	// check the local response status
    	writingToLog = false;
    	// Only a status of "success" (any case) counts as success; any other status means failure.
    	String localResponse = getText(docin,"status");
    	if(localResponse.equalsIgnoreCase("success")) return true;
    	return false;
	}

	public StringBuffer entryToXML(LogEntry entry) {
		StringBuffer stuff = new StringBuffer();
		
		stuff.append("<entry>");
		stuff.append("  <thread>");
		stuff.append(XMLencode.encode(entry.getThread()));
		stuff.append("</thread>");
		stuff.append("  <caller>");
		stuff.append(XMLencode.encode(entry.getCallerName()));
		stuff.append("</caller>");
		stuff.append("  <instance>");
		stuff.append(XMLencode.encode(entry.getCallerInstance()));
		stuff.append("</instance>");
		stuff.append("  <string>");
		stuff.append(XMLencode.encode(entry.getCallerString()));
		stuff.append("</string>");
		stuff.append("  <date>");
		stuff.append(dateFormat.format(entry.getTime()));
		stuff.append("</date>");
		stuff.append("  <severity>");
		stuff.append(String.valueOf(entry.getSeverity()));
		stuff.append("</severity>");
		stuff.append("  <keywords>");
		stuff.append(String.valueOf(entry.getKeywords()));
		stuff.append("</keywords>");
		stuff.append("  <message>");
		// A null message object throws NullPointerException before the null check, which is caught
		// by the caller's catch.
		String msg = entry.getMsg().toString();
		if(msg == null) msg = "";
		stuff.append(XMLencode.encode(msg));
		stuff.append("</message>");
		stuff.append("  <tag>");
		stuff.append(XMLencode.encode(entry.getTag()));
		stuff.append("</tag>");
		stuff.append("  <clusterid>");
		stuff.append(XMLencode.encode(entry.getClusterId()));
		stuff.append("</clusterid>");
		stuff.append("  <serverid>");
		stuff.append(XMLencode.encode(entry.getServerId()));
		stuff.append("</serverid>");
		stuff.append("</entry>");
		return stuff;
	}

}
