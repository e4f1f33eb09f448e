/*
 * Turns one remote stats request into a stored StatMessage row and answers with an XML status.
 * execute validates the document through the inherited validator, which checks for the id field,
 * then reads every field as text with an empty default. Numeric fields go through the inherited
 * lenient parsers and the two date fields through a cloned formatter, and the results build a
 * StatMessage. writeToDB stores it through a ConfigDB created for the request. The write outcome
 * becomes the status element of a result that is built as a string, parsed back into a Document
 * and wrapped in a ResultImpl.
 */
package net.syralia.dp.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.util.log.Log;
import net.syralia.util.log.StatMessage;

import org.w3c.dom.Document;

public class HandleStatsFromRemote extends HandleDataFromRemote {
  
  /**
   * These public constants hide the inherited protected ones with the same names and values, so
   * references in this class resolve here.
   */
  public static final String ID = "id";
  public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
  public static final String XML_REQUEST = "<request>";
  public static final String XML_END_REQUEST = "</request>";
  
  public static final String RESULT = "result";
  public static final String XML_RESULT = "<result>";
  public static final String XML_END_RESULT = "</result>";
  public static final String ERROR = "error";
  public static final String STATUS = "status";
  
  public static final String HANDLER_NAME = "handle_remote_stats";
  public static final String HANDLER_APP = "_handle_remote_stats";
  
  /**
   * Starts at "error" and is set on each request to "success" or "error" by the database write
   * result.
   */
  private String finalStatus = ERROR;
  /**
   * Shared by all instances, but execute never parses with it directly: it clones it per parse,
   * because SimpleDateFormat keeps mutable parse state that concurrent requests could otherwise
   * disturb.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss");
  
  /**
   * Replaced with a new ConfigDB on every execute call, just before the write.
   */
  ConfigDB theDB = null;

  /**
   * Constructor.
   *
   */
  public HandleStatsFromRemote() {
    super(HANDLER_APP, HANDLER_NAME);
  }

  /**
   * Handle the Request sent to this application.
   *
   * @param paramSrc Source of the request document.
   * @return Result object, null if no result required.
   * @exception BadParameterException thrown if we had a parameter problem.
   */
  public Result execute(ParameterSource paramSrc) throws BadParameterException {
    StringBuffer buffer;
      
    Document document = paramSrc.getDocument();
    
    validate(document);
    String id = getID(document);
    
    // Absent fields become empty strings. The numeric ones then become 0, because getIntValue,
    // getFloatValue and getLongValue swallow the NumberFormatException an empty string raises; a
    // missing valueint9, for example, is stored as 0.
    String dbid = getText(document, "dbid", "");
    String date = getText(document, "date", "");
    String evtid = getText(document, "evtid", "");
    String type = getText(document, "type", "");
    String subtype = getText(document, "subtype", "");
    String valuestr = getText(document, "valuestr", "");
    String valuestr2 = getText(document, "valuestr2", "");
    String valuestr3 = getText(document, "valuestr3", "");
    String valuestr4 = getText(document, "valuestr4", "");
    String valuestr5 = getText(document, "valuestr5", "");
    String valuestr6 = getText(document, "valuestr6", "");
    String valuestr7 = getText(document, "valuestr7", "");
    String valuestr8 = getText(document, "valuestr8", "");
    String valuestr9 = getText(document, "valuestr9", "");
    String valueint = getText(document, "valueint", "");
    String valueint2 = getText(document, "valueint2", "");
    String valueint3 = getText(document, "valueint3", "");
    String valueint4 = getText(document, "valueint4", "");
    String valueint5 = getText(document, "valueint5", "");
    String valueint6 = getText(document, "valueint6", "");
    String valueint7 = getText(document, "valueint7", "");
    String valueint8 = getText(document, "valueint8", "");
    String valueint9 = getText(document, "valueint9", "");
    String valuefloat = getText(document, "valuefloat", "");
    String valuedate = getText(document, "valuedate", "");
    String valuelong = getText(document, "valuelong", "");
    String classfactory = getText(document, "classfactory", "");  
    String serverid = getText(document, "serverid", "");
    String clusterid = getText(document, "clusterid", "");
    
    Date statDate = null;
    Date valueDate = null;
    
    // An empty or malformed date falls back to the epoch, Date(0), so the stat still gets a
    // timestamp.
    try {
      statDate = ((SimpleDateFormat) dateFormat.clone()).parse(date); 
    }
    catch (ParseException e) {
      statDate = new Date(0);
    }

    // Unlike the stat date, a missing or malformed valuedate is left null rather than replaced.
    try {
      valueDate = ((SimpleDateFormat) dateFormat.clone()).parse(valuedate); 
    }
    catch (ParseException e) {
    }

    StatMessage stat = new StatMessage(	getIntValue(dbid), 
				    								statDate, 
				    								evtid, 
				    								getIntValue(type), 
				    								getIntValue(subtype), 
				    								valuestr, 
				    								valuestr2, 
				    								valuestr3, 
				    								valuestr4, 
				    								valuestr5, 
				    								valuestr6,
				    								valuestr7, 
				    								valuestr8, 
				    								valuestr9,
				    								getIntValue(valueint),
				    								getIntValue(valueint2), 
				    								getIntValue(valueint3),
				    								getIntValue(valueint4), 
				    								getIntValue(valueint5), 
				    								getIntValue(valueint6), 
				    								getIntValue(valueint7), 
				    								getIntValue(valueint8), 
				    								getIntValue(valueint9), 
				    								getFloatValue(valuefloat), 
				    								valueDate, 
				    								getLongValue(valuelong), 
				    								classfactory, 
				    								clusterid, 
				    								serverid );
    
    theDB = new ConfigDB();
    
    // A failed write yields status error, but the response is still built and returned instead of
    // throwing.
    if(writeToDB(theDB, stat)) {
    	finalStatus = "success";
    } else {
    	finalStatus = ERROR;
    }

    buffer = new StringBuffer();
    // If building the body throws, appendExceptionInfo writes the id and the exception message
    // into the same buffer.
    try {          
      buffer.append(XML_HEADER);
      buffer.append(XML_RESULT);
      append(buffer, ID, id);
      append(buffer, ERROR, "");
      append(buffer, STATUS, finalStatus);
      
      buffer.append(XML_END_RESULT);
      
    }
    catch (Exception ex) {
      appendExceptionInfo(id, buffer, ex);
    }
    // Values pass through the inherited escaping append, so an id containing characters such as &
    // or < still gives parseable XML; a parse failure would surface as BadParameterException.
    return new ResultImpl(parseResult(buffer.toString()));
  }
  
  /**
   * Returns false for a null connection or when add returns false; exceptions are caught, logged
   * and also reported as false, so execute never sees them.
   */
  private boolean writeToDB(ConfigDB cdb, StatMessage stat) {
    try {
      if(cdb == null)
	return false;
      return cdb.statMessage.add(stat, false);
    }
    catch (Exception e) {
      String s = e.toString();
      Log.log(this, "HandleStatsFromRemote: Error writing stats to DB.",
	      4, 16);
      return false;
    }
  }
}
