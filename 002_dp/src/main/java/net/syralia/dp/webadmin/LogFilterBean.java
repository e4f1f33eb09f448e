/*
 * Struts form behind a log search page that turns submitted filter fields into a LogFilterDB held
 * in laf, and turns laf back into form values for redisplay. Struts calls reset, then the setters:
 * some write straight into laf, while the "Disp", raw id and time-picker setters only store
 * strings. validate then resolves the cluster and server selections into laf's server list,
 * applies the keyword mask and rebuilds the start and end times from the picker fields. Errors
 * from parsing setters and from the time builders gather in myErrors until validate drains them.
 * Label/value getters and three Server table queries feed the option lists.
 */
package net.syralia.dp.webadmin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;

import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.LogFilterDB;
import net.syralia.dp.db.ServersListManager;
import net.syralia.util.db.DB;
import net.syralia.util.log.Log;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/** 
  * LogFilterBean is a bean that represents a LogFilter.
  */
public class LogFilterBean extends ActionForm {
  
  // Constants
  protected final String DESC = "Desc";
  /**
   * Display values for the sort-order picker: showReversed false shows DESC and true shows ASC.
   */
  protected final String ASC = "Asc";
  /**
   * When matchKeywords equals ANY the keyword mask goes to setKeywords, and any other value sends
   * it to setMustKeywords.
   */
  protected final String ANY = "Any";
  protected final String ALL = "All";

  // Attributes
  protected LogFilterDB laf;
  /**
   * sf reads and writes 12-hour text with an AM/PM marker, and sf24 reads 24-hour text with no
   * marker. Both are lenient, so out-of-range fields roll over instead of failing.
   */
  protected SimpleDateFormat sf;
  protected SimpleDateFormat sf24;
  /**
   * Holds ActionError objects added by setTimeStartDisp, setTimeEndDisp and the two build methods
   * until validate copies them out and clears the list.
   */
  protected ArrayList myErrors = null;
  /**
   * Keeps the rejected start text so getTimeStartDisp can show the user's input back instead of
   * the stored date.
   */
  protected String timeStartErr = null;
  protected String timeEndErr = null;
  protected String matchKeywords = "Any";
  protected boolean showReversed = false;
  /**
   * Keyword bitmask summed from the submitted checkboxes; it reaches laf only in validate.
   */
  protected int myKeywords = 0;
  /**
   * serverIds and clusterIds hold the resolved selections shown back to the form, while the raw
   * arrays hold what was submitted and are read only by validate.
   */
  protected String[] serverIds = new String[0];
  protected String[] clusterIds = new String[0];
  protected String[] rawServerIds = new String[0];
  protected String[] rawClusterIds = new String[0];
  /**
   * Used by the three option-list queries, each of which closes it in its finally block.
   */
  protected ConfigDB theDB = null;
  /**
   * Time-picker fields kept as submitted strings; null or "" means the part was not given.
   */
  protected String timeStartHr = null;
  protected String timeStartMin = null;
  protected String timeStartSec = null;
  protected String timeStartAm = null;
  protected String timeEndHr = null;
  protected String timeEndMin = null;
  protected String timeEndSec = null;
  protected String timeEndAm = null;
  protected String timeStartDate = null;
  protected String timeEndDate = null;
  
  /**
   * Default Constructor
   */
  public LogFilterBean() {
    laf = new LogFilterDB();
    sf = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");
    sf.setLenient(true);
    sf24 = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    sf24.setLenient(true);
    myErrors = new ArrayList();
    theDB = new ConfigDB();
  }
  
  /**
   * Get the LogFilterDB bean for this bean
   * @return the LogFilterDB bean
   */
  public LogFilterDB getLogArchiveFilter() {
    return laf;
  }

  /**
   * Clears filter state before Struts fills the form again. matchKeywords, timeStartErr and
   * timeEndErr keep their values.
   */
  public void reset() {
    laf.reset();
    myKeywords = 0;
    myErrors.clear();
    serverIds = new String[0];
    clusterIds = new String[0];
    rawServerIds = new String[0];
    rawClusterIds = new String[0];
    showReversed = false;
    timeStartHr = null;
    timeStartMin = null;
    timeStartSec = null;
    timeStartAm = null;
    timeEndHr = null;
    timeEndMin = null;
    timeEndSec = null;
    timeEndAm = null;
    timeStartDate = null;
    timeEndDate = null;
  }
  
  public int getMaxNb() {
    return laf.getMaxNb();
  }
  public boolean getShowReversed() {
    return showReversed;
  }
  public String getShowReversedDisp() {
    if (!this.showReversed)
      return DESC;
    else
      return ASC;
  }

  public int getSeverity() {
    return laf.getSeverity();
  }
  /**
   * Splits the severity bitmask into one checkbox value per set bit, with 0 meaning any severity.
   * For example, 6 gives {"2","4"}; bits above 8 are not reported.
   */
  public String[] getSeverityDisp() {
    int severity = getSeverity();
    if (severity==0) {
      return new String[] {"0"};
    }
    ArrayList al = new ArrayList();
    if ((severity & 1)==1) {
      al.add("1");
    }
    if ((severity & 2)==2) {
      al.add("2");
    }
    if ((severity & 4)==4) {
      al.add("4");
    }
    if ((severity & 8)==8) {
      al.add("8");
    }
    String[] severityStrings = new String[al.size()];
    for (int i=0; i<al.size(); i++) {
      severityStrings[i] = (String) al.get(i);
    }
    return severityStrings;
  }
  /**
   * Labels pair by index with getSeverityValues, so "Debug" goes with "1" and "Major" with "8".
   */
  public Collection getSeverityLabels() {
    String[] severityLabels = {"Any Severity",
                               "Debug",
                               "Info",
                               "Minor",
                               "Major"};
    ArrayList al = new ArrayList();
    for (int i=0; i<severityLabels.length; i++) {
      al.add(severityLabels[i]);
    }
    return al;
  }
  public Collection getSeverityValues() {
    int[] severityValues = {0,
                            1,
                            2,
                            4,
                            8};
    ArrayList al = new ArrayList();
    for (int i=0; i<severityValues.length; i++) {
      al.add(severityValues[i]+"");
    }
    return al;
  }
  /**
   * Reads the mask from whichever laf field matchKeywords selects and stores it in myKeywords,
   * then lists 1<<i for each set bit i below Log.KEYWORDS.length. For example, mask 5 gives
   * {"1","4"}, and 0 gives {"0"}.
   */
  public String[] getKeywordsDisp() {
    if (matchKeywords.equals(ANY))
      myKeywords = getKeywords();
    else
      myKeywords = getMustKeywords();
    if (myKeywords==0) {
      return new String[] {"0"};
    }
    ArrayList keywords = new ArrayList();
    for (int i=0; i<Log.KEYWORDS.length; i++) {
      if ((myKeywords & (1<<i))!=0) {
        keywords.add((1<<i)+"");
      }
    }
    String[] keywordDisp = new String[keywords.size()];
    for (int i=0; i<keywords.size(); i++) {
      keywordDisp[i] = (String) keywords.get(i);
    }
    return keywordDisp;
  }

  /**
   * "Any Keyword" pairs with value "0" from getKeywordsValues; keyword i pairs with 1<<i.
   */
  public Collection getKeywordsLabels() {
    ArrayList al = new ArrayList();
    al.add("Any Keyword");
    for (int i=0; i<Log.KEYWORDS.length; i++) {
      al.add(Log.KEYWORDS[i]);
    }
    return al;
  }
  public Collection getKeywordsValues() {
    ArrayList al = new ArrayList();
    al.add("0");
    for (int i=0; i<Log.KEYWORDS.length; i++) {
      al.add((1<<i)+"");
    }
    return al;
  }

  public int getKeywords() {
    return laf.getKeywords();
  }

  public String getMatchKeywords() {
    return matchKeywords;
  }
  public int getMustKeywords() {
    return laf.getMustKeywords();
  }
  public String getThread() {
    return laf.getThread();
  }
  public String getClassName() {
    return laf.getClassName();
  }
  /**
   * An empty class name is shown as "-", which setClassNameDisp maps back to "".
   */
  public String getClassNameDisp() {
    String className = getClassName();
    if (className.equals(""))
      return "-";
    return className;
  }
  /**
   * An empty resolved selection is shown as the single "-" option, which validate reads as all
   * clusters.
   */
  public String[] getClusterDisp() {
    String[] allClusters = new String[]{"-"};
    if (clusterIds.length>0)
      return clusterIds;
    return allClusters;
  }
  /**
   * Only records the submission; validate resolves it into clusterIds and laf's servers.
   */
  public void setClusterDisp(String[] clusterIds) {
    rawClusterIds = clusterIds;
  }
  public String[] getServerDisp() {
    String[] allServers = new String[]{"-"};
    if (serverIds.length>0)
      return serverIds;
    return allServers;
  }
  public void setServerDisp(String[] serverIds) {
    rawServerIds = serverIds;
  }
  /**
   * Unlike setServerDisp, this writes laf's server list at once from integer ids.
   */
  public void setServerDispI(int[] servers) {
    ServersListManager slm = new ServersListManager(servers);
    laf.setServers(slm.getServers());
  }

  public ArrayList getServerList() {
    return laf.getServers();
  }

  /**
   * Lists distinct non-empty cluster ids of servers whose logType is not 3. If the query throws
   * SQLException, the rows read so far are returned.
   */
  public Collection getClusterNames() {
    ArrayList al = new ArrayList();
    String sql = "SELECT DISTINCT(clusterId)"
    +" FROM Server"
    +" WHERE clusterId != ''"
    +" AND logType != 3"
    +" ORDER BY ClusterId";
    try {
      ResultSet rs = theDB.executeQuery(sql);
      while (rs.next()) {
        String clusterName = DB.getString(rs,1);
        al.add(clusterName);
      }
    } catch (SQLException e) {

    } finally {
      if (theDB != null) {
        theDB.close();
      }
    }
    return al;
  }

  /**
   * Uses the same WHERE and ORDER BY as getServerValues, so label i ("cluster/server") and value i
   * (the id) come from the same row while the table is unchanged between calls.
   */
  public Collection getServerNames() {
    ArrayList al = new ArrayList();
    String sql = "SELECT clusterId"
               +", serverId"
               +" FROM Server"
               +" WHERE logType != 3"
               +" ORDER BY clusterId, serverId";
    try {
      ResultSet rs = theDB.executeQuery(sql);
      while (rs.next()) {
        String clusterName = DB.getString(rs,1);
        String serverName = DB.getString(rs,2);
        al.add(new StringBuffer().append(clusterName)
                                 .append("/")
                                 .append(serverName).toString());
      }
    } catch (SQLException e) {

    } finally {
      if (theDB != null) {
        theDB.close();
      }
    }
    return al;
  }
  public Collection getServerValues() {
    ArrayList al = new ArrayList();
    String sql ="SELECT id"
               +", clusterId"
               +", serverId"
               +" FROM Server"
               +" WHERE logType != 3"
               +" ORDER BY clusterId, serverId";
    try {
      ResultSet rs = theDB.executeQuery(sql);
      while (rs.next()) {
        int id = rs.getInt(1);
        al.add(id+"");
      }
    } catch (SQLException e) {

    } finally {
      if (theDB != null) {
        theDB.close();
      }
    }
    return al;
  }
  public String getMsg() {
    return laf.getMsg();
  }
  /**
   * Rejected text wins so the user sees what they typed; otherwise the stored start is formatted
   * with sf, or "" when there is none.
   */
  public String getTimeStartDisp() {
    String ts = "";
    if (timeStartErr!=null)
      ts = timeStartErr;
    else if (laf.getTimeStart()!=null)
      ts = sf.format(laf.getTimeStart());
    return ts;
  }
  public String getTimeEndDisp() {
    String ts = "";
    if (timeEndErr!=null)
      ts = timeEndErr;
    else if (laf.getTimeEnd()!=null)
      ts = sf.format(laf.getTimeEnd());
    return ts;
  }
  public String getTag() {
    return laf.getTag();
  }
  public String getId() {
    return laf.getId();
  }
  public void setMaxNb(int maxNb) {
    laf.setMaxNb(maxNb);
  }
  /**
   * Only the exact string "Asc" gives ascending; any other value sets descending.
   */
  public void setShowReversedDisp(String showReversedDisp) {
    showReversed = showReversedDisp.equals(ASC);
  }
  public void setSeverity(int severity) {
    laf.setSeverity(severity);
  }
  /**
   * Sums the checkbox values, so {"2","4"} gives 6. All four levels (1+2+4+8 = 15) collapse to 0,
   * meaning any severity, and a non-numeric value throws NumberFormatException.
   */
  public void setSeverityDisp(String[] severities) {
    int severity = 0;
    int i;
    for (i=0; i<severities.length; i++) {
      severity += Integer.parseInt(severities[i]);
    }
    if (severity==15) // all
      setSeverity(0);
    else
      setSeverity(severity);
  }
  public void setKeywords(int keywords) {
    laf.setKeywords(keywords);
  }
  /**
   * Sums the values so each keyword bit is set once, for example {"1","4"} gives 5.
   */
  public void setKeywordsDisp(String[] keywords) {
    myKeywords = 0;
    for (int i=0; i<keywords.length; i++) {
      myKeywords += Integer.parseInt(keywords[i]);
    }
  }
  public void setMatchKeywords(String matchKeywords) {
    this.matchKeywords = matchKeywords;
  }
  public void setMustKeywords(int mustKeywords) {
    laf.setMustKeywords(mustKeywords);
  }
  public void setThread(String thread) {
    laf.setThread(thread);
  }
  public void setClassName(String className) {
    laf.setClassName(className);
  }
  public void setClassNameDisp(String className) {
    if (className.equals("-"))
      setClassName("");
    else      
      setClassName(className);
  }
  public void setMsg(String msg) {
    laf.setMsg(msg);
  }
  public void setStartTime(Date timeStart) {
    laf.setTimeStart(timeStart);
  }
  /**
   * Clears the start first so blank input means no lower bound. A trailing digit selects sf24, so
   * "03/04/05 13:00:00" parses as 24-hour and "03/04/05 01:00:00 PM" uses sf. On failure the error
   * is queued and the raw text kept.
   */
  public void setTimeStartDisp(String timeStart) {
    laf.setTimeStart(null);
    if (timeStart!=null && !timeStart.equals("")) {
      try {
        String trimmed = timeStart.trim();
        if (Character.isDigit(trimmed.charAt(trimmed.length()-1))) {
          laf.setTimeStart(sf24.parse(trimmed));
        } else {
          laf.setTimeStart(sf.parse(trimmed));
        }
        timeStartErr = null;
      } catch (Exception e) {
        this.myErrors.add(new ActionError("error.log.badDateFormat", "Start Time"));
        timeStartErr = timeStart;
      }
    }
  }
  public void setEndTime(Date timeEnd) {
    laf.setTimeEnd(timeEnd);
  }
  /**
   * Same rules as setTimeStartDisp, applied to the end time and timeEndErr.
   */
  public void setTimeEndDisp(String timeEnd) {
    laf.setTimeEnd(null);
    if (timeEnd!=null && !timeEnd.equals("")) {
      try {
        String trimmed = timeEnd.trim();
        if (Character.isDigit(trimmed.charAt(trimmed.length()-1))) {
          laf.setTimeEnd(sf24.parse(trimmed));
        } else {
          laf.setTimeEnd(sf.parse(trimmed));
        }
        timeEndErr = null;
      } catch (Exception e) {
        this.myErrors.add(new ActionError("error.log.badDateFormat", "End Time"));
        timeEndErr = timeEnd;
      }
    }
  }

  public void setTag(String tag) {
    laf.setTag(tag);
  }

  public void setId(String id) {
    laf.setId(id);
  }
  
  /**
   * Resolves the selections, applies the keyword mask, rebuilds both times and returns every
   * queued error, also storing them in the session under "err".
   */
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    final String ERROR_KEY = "LogFilterError";
    String[] dummyArray = new String[0];
    // "-" alone means all clusters and gives an empty server list; otherwise the clusters' servers
    // replace laf's list.
    if (rawClusterIds.length==1 && rawClusterIds[0].equals("-")) { // All
      clusterIds = dummyArray;
      laf.setServers(new ArrayList());
    } else {
      clusterIds = rawClusterIds;
      ServersListManager slm = new ServersListManager();
      slm.setClusters(clusterIds);
      laf.setServers(slm.getServers());
    }
    if (rawServerIds.length==1 && rawServerIds[0].equals("-")) { // All
      serverIds = dummyArray;
    } else {
      // An id that fails to parse leaves 0 in its slot of tmpIntArray.
      int[] tmpIntArray = new int[rawServerIds.length];
      for (int i=0; i<rawServerIds.length; i++) {
        try {
          tmpIntArray[i] = Integer.parseInt(rawServerIds[i]);
        } catch (NumberFormatException e) {
        }
      }
      serverIds = rawServerIds;
      ServersListManager slm = new ServersListManager(tmpIntArray);
      // Adds the chosen servers to the list built from the clusters above, so the filter covers
      // the union of both choices.
      ArrayList servers = laf.getServers();
      servers.addAll(slm.getServers());
      laf.setServers(servers);
    }
    // The mask is written to one laf field only, chosen by matchKeywords.
    if (matchKeywords.equals(ANY))
      setKeywords(myKeywords);
    else
      setMustKeywords(myKeywords);
    // Both build methods run before the drain below so their errors are returned in this call.
    // They also replace any times set through setTimeStartDisp or setTimeEndDisp.
    buildStartTime();
    buildEndTime();
    ActionErrors errors = new ActionErrors();
    for (int i=0; i<myErrors.size(); i++) {
      errors.add(ERROR_KEY, (ActionError)myErrors.get(i));
    }
    // Clearing leaves the next request starting with no queued errors.
    myErrors.clear();
    request.getSession().setAttribute("err", errors);
    return errors;
  }
  /**
   * Builds the start time only when at least one of hour, minute, second or date is non-empty;
   * otherwise laf's start stays null.
   */
  private void buildStartTime() {
    laf.setTimeStart(null);
    if ((timeStartHr  !=null && !timeStartHr.equals("")) ||
        (timeStartMin !=null && !timeStartMin.equals("")) ||
        (timeStartSec !=null && !timeStartSec.equals("")) ||
        (timeStartDate!=null && !timeStartDate.equals(""))) {
      try {
        Date d = null;
        Calendar c = new GregorianCalendar();
        if (timeStartDate!=null && !timeStartDate.equals("")) {
          // An unparseable date falls back to today instead of raising an error.
          SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");

          try {
            d = sdf.parse(timeStartDate);
          } catch (ParseException pe) {
            d = new Date();
          }
        } else {
          d = new Date();
        }
        c.setTime(d);
        // Defaults of hour 12 with am give midnight, so a date alone starts at 00:00:00 of that
        // day.
        int hr = 12;
        int am = 0;
        int min = 0;
        int sec = 0;
        if (timeStartHr!=null && !timeStartHr.equals("")) {
          hr = Integer.parseInt(timeStartHr);
          // The am/pm choice is read only when an hour is given.
          am = timeStartAm.equals("am")?0:1;
        }
        if (timeStartMin!=null && !timeStartMin.equals("")) {
          min = Integer.parseInt(timeStartMin);
        }
        if (timeStartSec!=null && !timeStartSec.equals("")) {
          sec = Integer.parseInt(timeStartSec);
        }
        // Converts to 24-hour: 12 pm stays 12, 12 am becomes 0, and 1 to 11 pm become 13 to 23.
        // For example, "3" pm with minute "15" gives 15:15:00. HOUR_OF_DAY above 23 rolls into the
        // next day because the calendar is lenient.
        int hr24 = hr;
        if (am==1 && hr!=12) // PM
          hr24 = hr+12;
        if (am==0 && hr==12) // AM
          hr24 = 0;
        c.set(Calendar.HOUR_OF_DAY, hr24);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sec);
        laf.setTimeStart(c.getTime());
      } catch (NumberFormatException e) {
        this.myErrors.add(new ActionError("error.log.badDateFormat", "Start Time"));
      }
    }
  }
  /**
   * Builds the end time when any end field is given. A date with no time parts means the very end
   * of that day, so the whole day is included.
   */
  private void buildEndTime() {
    laf.setTimeEnd(null);
    if ((timeEndHr  !=null && !timeEndHr.equals("")) ||
        (timeEndMin !=null && !timeEndMin.equals("")) ||
        (timeEndSec !=null && !timeEndSec.equals("")) ||
        (timeEndDate!=null && !timeEndDate.equals(""))) {
      try {
        Date d = null;
        Calendar c = new GregorianCalendar();
        if (timeEndDate!=null && !timeEndDate.equals("")) {
          SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
          try {
            d = sdf.parse(timeEndDate);
          } catch (ParseException pe) {
            d = new Date();
          }
        } else {
          d = new Date();
        }
        c.setTime(d);
        int hr = 0;
        int am = 0;
        int min = 0;
        int sec = 0;
        // When any time part is given, a missing hour defaults to 12, which becomes midnight with
        // am. For example, "11" pm with minute "30" gives 23:30:00.
        if ((timeEndHr !=null && !timeEndHr.equals("")) ||
            (timeEndMin!=null && !timeEndMin.equals("")) ||
            (timeEndSec!=null && !timeEndSec.equals(""))) {
          if (timeEndHr!=null && !timeEndHr.equals("")) {
            hr = Integer.parseInt(timeEndHr);
          } else {
            hr = 12;
          }
          // Here am/pm is read whenever any time part is present, not only when an hour is given.
          am = timeEndAm.equals("am")?0:1;
          if (timeEndMin!=null && !timeEndMin.equals("")) {
            min = Integer.parseInt(timeEndMin);
          }
          if (timeEndSec!=null && !timeEndSec.equals("")) {
            sec = Integer.parseInt(timeEndSec);
          }
          int hr24 = hr;
          if (am==1 && hr!=12) // PM
            hr24 = hr+12;
          if (am==0 && hr==12) // AM
            hr24 = 0;
          c.set(Calendar.HOUR_OF_DAY, hr24);
          c.set(Calendar.MINUTE, min);
          c.set(Calendar.SECOND, sec);
        } else {
          // only a date given: end of that day
          c.set(Calendar.HOUR_OF_DAY, 23);
          c.set(Calendar.MINUTE, 59);
          c.set(Calendar.SECOND, 59);
          c.set(Calendar.MILLISECOND, 999);
        }
        laf.setTimeEnd(c.getTime());
      } catch (NumberFormatException e) {
        this.myErrors.add(new ActionError("error.log.badDateFormat", "End Time"));
      }
    }
  }

  /**
   * Null fields become "" so the form shows a blank; buildStartTime and buildEndTime treat "" the
   * same as null.
   */
  public String getTimeEndHr() {
    if (timeEndHr==null) timeEndHr = "";
    return timeEndHr;
  }
  public String getTimeEndMin() {
    if (timeEndMin==null) timeEndMin = "";
    return timeEndMin;
  }
  public String getTimeEndSec() {
    if (timeEndSec==null) timeEndSec = "";
    return timeEndSec;
  }
  /**
   * Defaults to "am" so the picker has a selection on first display.
   */
  public String getTimeEndAm() {
    if (timeEndAm==null) timeEndAm = "am";
    return timeEndAm;
  }
  public void setTimeEndAm(String timeEndAm) {
    this.timeEndAm = timeEndAm;
  }
  public void setTimeEndHr(String timeEndHr) {
    this.timeEndHr = timeEndHr;
  }
  public void setTimeEndMin(String timeEndMin) {
    this.timeEndMin = timeEndMin;
  }
  public void setTimeEndSec(String timeEndSec) {
    this.timeEndSec = timeEndSec;
  }
  public String getTimeStartAm() {
    if (timeStartAm==null) timeStartAm = "am";
    return timeStartAm;
  }
  public void setTimeStartAm(String timeStartAm) {
    this.timeStartAm = timeStartAm;
  }
  public String getTimeStartHr() {
    if (timeStartHr==null) timeStartHr = "";
    return timeStartHr;
  }
  public void setTimeStartHr(String timeStartHr) {
    this.timeStartHr = timeStartHr;
  }
  public String getTimeStartMin() {
    if (timeStartMin==null) timeStartMin = "";
    return timeStartMin;
  }
  public void setTimeStartMin(String timeStartMin) {
    this.timeStartMin = timeStartMin;
  }
  public String getTimeStartSec() {
    if (timeStartSec==null) timeStartSec = "";
    return timeStartSec;
  }
  public void setTimeStartSec(String timeStartSec) {
    this.timeStartSec = timeStartSec;
  }
  /**
   * A never-set date is stored as "", which the build methods treat as no date, falling back to
   * today.
   */
  public String getTimeStartDate() {
    if (timeStartDate==null)
      timeStartDate = "";
    return timeStartDate;
  }
  public void setTimeStartDate(String timeStartDate) {
    this.timeStartDate = timeStartDate;
  }
  public String getTimeEndDate() {
    if (timeEndDate==null)
      timeEndDate = "";
    return timeEndDate;
  }
  public void setTimeEndDate(String timeEndDate) {
    this.timeEndDate = timeEndDate;
  }
}
