/*
 * Sends each StatMessage log entry to a remote CMC as an XML request and reports whether the
 * remote side answered with a success status. write builds the request text from the handler name
 * and app, an id element holding ourName, and the entry serialized by entryToXML, parses it into a
 * Document, sends it through RemoteMessage and reads the reply's status. Entries whose message is
 * not a StatMessage are accepted without sending. The writingToLog flag, set while a request is
 * prepared and sent, makes a nested write on the same instance return false.
 */
package net.syralia.dp.db;

import net.syralia.appproto.RemoteMessage;
import net.syralia.util.lang.XMLencode;
import net.syralia.util.log.LogDestination;
import net.syralia.util.log.LogEntry;
import net.syralia.util.log.StatMessage;

import org.w3c.dom.Document;

/**
 * Sends StatMessage records to a CMC on another server.
 */
public class StatDestinationCMC extends DestinationCMC implements LogDestination {
   /**
    * Handler app to call when sending records.
    */
	private static final String HANDLER_APP = "_handle_remote_stats";
	
	/**
	 * Handler name to call when sending records.
	 */
	private static final String HANDLER_NAME = "handle_remote_stats";
	/**
	 * Set to true just before the request is built and cleared on the later return paths, so a
	 * write reached again during a send is refused.
	 */
	private boolean writingToLog = false;
	
	/**
	 * Creates the destination.  See <code>DestinationCMC</code>.
	 * @param	id			The id of the log message destination.
	 * @param	cmcName The name of the CMC to send records to.
	 */
	public StatDestinationCMC(String id, String cmcName) {
		super(id, cmcName);
	}


	public synchronized boolean write(LogEntry entry) {
	   RemoteMessage rm = null;
	   Document request = null;
	   String reqText = null;
	   Document reply = null;
  
	   //keep from writing within a log write "thread"
	   if (writingToLog || cmcName == null) {
	      // False reports the entry as not written; the non-StatMessage case below returns true
	      // instead, so such entries count as handled.
	      return false;
	   }
  
	   if (!(entry.getMsg() instanceof StatMessage)) {
		   //only StatMessages are sent
		   return true;
	   }
  
  
	   try {
	      writingToLog = true;
	      //set up the remote method invocation.
	      rm = new RemoteMessage(getURLString(cmcName));
	      // Yields <handle_remote_stats
	      // app='_handle_remote_stats'><id>name</id><entry>...</entry></handle_remote_stats>;
	      // ourName goes through xmlText so markup characters in it cannot break the document.
	      reqText = "<" + HANDLER_NAME + " app='" + HANDLER_APP + "'><id>" + xmlText(ourName) + "</id>" + entryToXML(entry).toString();
	      reqText += "</" + HANDLER_NAME + ">";
	      // If building or parsing the text throws, the catch below clears the flag and write
	      // returns false without sending anything.
	      request = getXMLDoc(reqText);
	   }
	   catch (Exception e) {
	      writingToLog = false;
	      return false;
	   }

	   //send the request
	   rm.putOutXML(request);

	   //get the remote response
	   try {
	      // A refused send or an exception while reading the reply both end the call with false.
	      if (!rm.sendRequest()) {
	         writingToLog = false;
	         return false;
	      }
  
	      reply = rm.getInXML();
	   }
	   catch (Exception e) {
	      writingToLog = false;
	      return false;
	   }

	   writingToLog = false;
	   // Only a status text equal to success, ignoring case (e.g. SUCCESS), counts as written; any
	   // other status gives false.
	   if (getText(reply, "status").equalsIgnoreCase("success")) return true;
     
	   return false;
	}


	/**
	 * Casts the message to StatMessage, so callers must pass an entry that passed write's
	 * instanceof check; the date comes from the entry's time, numbers are written with
	 * String.valueOf and strings are encoded through xmlText.
	 */
	public StringBuffer entryToXML(LogEntry entry) {
	   StatMessage msg = (StatMessage)entry.getMsg();
	   StringBuffer ret = new StringBuffer();
  
	   //entry attributes
	   ret.append("<entry>");
	   ret.append("  <dbid>" + String.valueOf(msg.getId()) + "</dbid>");
	   ret.append("  <date>" + dateFormat.format(entry.getTime()) + "</date>");
	   ret.append("  <evtid>" + xmlText(msg.getEvtId()) + "</evtid>");
	   ret.append("  <type>" + String.valueOf(msg.getType()) + "</type>");
	   ret.append("  <subtype>" + String.valueOf(msg.getSubType()) + "</subtype>");
	   ret.append("  <valuestr>" + xmlText(msg.getValueStr()) + "</valuestr>");
	   ret.append("  <valuestr2>" + xmlText(msg.getValueStr2()) + "</valuestr2>");
	   ret.append("  <valuestr3>" + xmlText(msg.getValueStr3()) + "</valuestr3>");
	   ret.append("  <valuestr4>" + xmlText(msg.getValueStr4()) + "</valuestr4>");
	   ret.append("  <valuestr5>" + xmlText(msg.getValueStr5()) + "</valuestr5>");
	   ret.append("  <valuestr6>" + xmlText(msg.getValueStr6()) + "</valuestr6>");
	   ret.append("  <valuestr7>" + xmlText(msg.getValueStr7()) + "</valuestr7>");
	   ret.append("  <valuestr8>" + xmlText(msg.getValueStr8()) + "</valuestr8>");
	   ret.append("  <valuestr9>" + xmlText(msg.getValueStr9()) + "</valuestr9>");
	   ret.append("  <valueint>" + String.valueOf(msg.getValueInt()) + "</valueint>");
	   ret.append("  <valueint2>" + String.valueOf(msg.getValueInt2()) + "</valueint2>");
	   ret.append("  <valueint3>" + String.valueOf(msg.getValueInt3()) + "</valueint3>");
	   ret.append("  <valueint4>" + String.valueOf(msg.getValueInt4()) + "</valueint4>");
	   ret.append("  <valueint5>" + String.valueOf(msg.getValueInt5()) + "</valueint5>");
	   ret.append("  <valueint6>" + String.valueOf(msg.getValueInt6()) + "</valueint6>");
	   ret.append("  <valueint7>" + String.valueOf(msg.getValueInt7()) + "</valueint7>");
	   ret.append("  <valueint8>" + String.valueOf(msg.getValueInt8()) + "</valueint8>");
	   ret.append("  <valueint9>" + String.valueOf(msg.getValueInt9()) + "</valueint9>");
	   ret.append("  <valuefloat>" + String.valueOf(msg.getValueFloat()) + "</valuefloat>");
	   ret.append("  <valuelong>" + String.valueOf(msg.getValueLong()) + "</valuelong>");
	   // The value date is written empty when it is not set.
	   ret.append("  <valuedate>" + (msg.getValueDate() == null ? "" : dateFormat.format(msg.getValueDate())) + "</valuedate>");
	   ret.append("  <classfactory>" + xmlText(msg.getClassFactory()) + "</classfactory>");
	   ret.append("  <clusterid>" + xmlText(msg.getClusterId()) + "</clusterid>");
	   ret.append("  <serverid>" + xmlText(msg.getServerId()) + "</serverid>");
	   ret.append("</entry>");
  
	   return ret;
	}

	/**
	 * String.valueOf turns a null value into the text null before encoding, so null fields arrive
	 * as that word rather than as empty elements.
	 */
	private static String xmlText(Object value) {
	   return XMLencode.encode(String.valueOf(value));
	}
}
