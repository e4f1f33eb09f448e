package net.syralia.dp.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.srvcomp.attributes.Validator;
import net.syralia.util.log.LogClass;
import net.syralia.util.log.LogEntry;

import org.w3c.dom.Document;

/**
 * Stores one log entry sent by a remote server and replies with a status.
 */
public class HandleLogsFromRemote extends HandleDataFromRemote {

  public static final String RESULT = "result";
  public static final String XML_RESULT = "<result>";
  public static final String XML_END_RESULT = "</result>";
  public static final String ERROR = "error";
  public static final String STATUS = "status";

  public static final String HANDLER_NAME = "handle_remote_logs";
  public static final String HANDLER_APP = "_handle_remote_logs";
  
  /**
   * Hides the inherited validator and is never assigned, so validate() still uses the parent's
   * validator that checks for id.
   */
  private Validator validator;
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss");
  /**
   * Stays "Success" unless a write fails. The field is per instance and is reset before each
   * write, so it reports the outcome of the current request.
   */
  private String finalStatus = "Success";
  
  boolean ret = false;
  

  /**
   * Constructor.
   *
   */
  public HandleLogsFromRemote() {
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
    Document document = paramSrc.getDocument();
  StringBuffer buffer = null;
    validate(document);
    String cmcId = getID(document);
      LogEntry le = new LogEntry
        (null, null, null, null, null, 0, 0, null, null, null);
      le.setThread(getText(document, "thread", ""));
      le.setCallerName(getText(document, "caller", ""));
      le.setCallerInstance(getText(document, "instance", ""));
      le.setCallerString(getText(document, "string", ""));
      le.setMsg(getText(document, "message", ""));
      le.setSeverity(getIntValue(getText(document, "severity", "")));
      le.setKeywords(getIntValue(getText(document, "keywords", "")));
      String d = getText(document, "date", "");
      Date ld = null;
      try {
        synchronized (dateFormat) {
          ld = dateFormat.parse(d);
        }
      }
      catch (ParseException e) {
        // An unparsable or missing date is stored as the epoch, not rejected.
        ld = new Date(0);
      }
      le.setTime(ld);
      le.setTag(getText(document, "tag", ""));
      le.setClusterId(getText(document, "clusterid", ""));
      le.setServerId(getText(document, "serverid", ""));
      // Writes through LogDestinationDB; the private writeLogToDB below is not called here.
      this.finalStatus = "Success";
      if(LogDestinationDB.writeToDb(le) == false)
        this.finalStatus = ERROR;
       
    // Build and return the XML result
    buffer = new StringBuffer();
    buffer.append(XML_HEADER);
    buffer.append(XML_RESULT);
    append(buffer, ID, cmcId);
    append(buffer, ERROR, "");
    append(buffer, STATUS, this.finalStatus);
    
    buffer.append(XML_END_RESULT);

    return new ResultImpl(parseResult(buffer.toString()));
  }
  
  private boolean writeLogToDB(ConfigDB cdb, LogEntry log) {
    String classBN;
    int lastDot;
    
    if (cdb == null)
      return false;
    
    classBN = log.getCallerName();
    if ((classBN == null) || classBN.equals(""))
      log.setCallerName(classBN = "<none>");
    
    // If class name is full path, just use class basename 
    lastDot = classBN.lastIndexOf('.');
    if (lastDot != -1) {
      // Only the simple class name is kept, e.g. "a.b.Foo" becomes "Foo".
      classBN = classBN.substring(lastDot + 1);
      log.setCallerName(classBN);
    }
    
    // The log class row is created on first use before the entry that refers to it is added.
    if (cdb.logClass.get(classBN) == null) {
      LogClass lc = new LogClass(classBN);
      if (cdb.logClass.add(lc, true) == false)
        return false;
    }
    
    return cdb.logEntry.add(log, false);
    
  }
}
