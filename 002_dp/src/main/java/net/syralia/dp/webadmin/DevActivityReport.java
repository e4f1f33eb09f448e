/*
 * Builds the paged device activity report for the web admin. The constructor collects server-wide
 * session and online-time totals over a single "All" interval and reads the device ID display
 * format. The action then calls setRequest, optionally setFrom and setTo, and then process.
 * process picks a display mode, builds or pages a DisplayListManager query, and fills devicesList
 * with one entry bean per device carrying its connection count and online seconds. The getters
 * format these results for the page, and the ones that use df or dlm depend on process having run
 * first.
 */
package net.syralia.dp.webadmin;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.apiint.BasicStatistics;
import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.GenDeviceStats;
import net.syralia.dp.db.GenServerStats;
import net.syralia.dp.db.IntStatsList;
import net.syralia.dp.db.ManagedDeviceSQLObj;
import net.syralia.dp.db.ServersListManager;
import net.syralia.dp.db.TimeInterval;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.log.Log;

public class DevActivityReport {
  /**
   * ACTIVITY, CONNECTIONS and NEW are the three values dispType takes; ACTIVITY lists every
   * device, and the other two filter by the from/to interval.
   */
  protected final int ACTIVITY = 0;

  private final int CONNECTIONS = 1;
  private final int NEW = 2;
  
  // statistic ids: 5 = sessions, 6 = online time
  protected final static int[] stats = { 5, 6 };
  
  protected String errMsg = "";
  protected ConfigDB theDb = null;
  protected BasicStatistics bs = null;
  protected DisplayListManager dlm = null;
  protected DecimalFormat df = null;
  protected DecimalFormat ff = null;
  /**
   * Starts as ACTIVITY and survives Next/Prev requests, because process only reassigns it for
   * Reset, Display, New or Dev.
   */
  protected int dispType = 0;
  /**
   * Null when no positive time was given; the subtitle shows the range only when both bounds are
   * set.
   */
  protected Date dispFrom = null;  
  protected Date dispTo = null;
  protected String subTitle = "";
  
  protected int allDevices = 0;
  protected int firstDeviceOrd = 0;
  protected int lastDeviceOrd = 0;
  protected String allDurationS = null;
  protected int allSessions = 0;
  protected int allOnlineTime = 0;
  protected String req = null;
  /**
   * Rebuilt on every getDevices call, so it only ever holds the current page's
   * DevActivityEntryBean rows.
   */
  protected ArrayList devicesList = null;
  protected boolean prevLink = false;
  protected boolean nextLink = false;
  protected ManagedDeviceSQLObj mdaObj = null;
  protected Map serversList = null;
  protected ServersListManager slm = null;
  
  /**
   * Errors reported by GenServerStats while computing the totals; the action copies them into
   * Struts errors.
   */
  protected HashMap errors = null;
  
  /**
   * "yes" when interval totals were produced, "no" otherwise.
   */
  protected String available = null;
  
  /**
   * Assigned from the property only when totals are available; otherwise stays 0 unless
   * setDeviceFormat is called.
   */
  protected int deviceFormat;
  
  public DevActivityReport(int[] servers) {
    ReportDates rd = new ReportDates();
    slm = new ServersListManager(servers);
    
    serversList = ActivityReport.genServersList(slm.getServers());

    HashMap epochs = new HashMap();
    // The only epoch requested is "All", spanning rd.getAll() to rd.getToday(), so "All" is the
    // only key getIntervalStats can answer.
    epochs.put("All",new TimeInterval(rd.getAll(), rd.getToday()));
    GenServerStats gss = new GenServerStats(slm, stats, epochs);
    
    errors = gss.getErrors();
    
    IntStatsList all = gss.getIntervalStats("All");
    // A null result leaves allSessions and allOnlineTime at 0 and marks the report unavailable.
    if(all!=null) {
      available = "yes";
      allSessions = all.getStat(5);
      allOnlineTime = all.getStat(6);
      
      String format = PropertiesManager.getInstance().getProperty("webadmin.device.id.display.format");
      // Integer.parseInt throws on a null or non-numeric property value, and the catch logs that
      // before falling back.
      try {
	deviceFormat = Integer.parseInt(format);
      } catch(Exception e) {
	logDeviceIDFormatError(e);
	// default to 32
	deviceFormat = 32;
      }
    } else { 
      available = "no";
    }

  }
  
  public void process() {
    
    // Reset and Display both list every device and clear the subtitle; Next and Prev keep whatever
    // dispType the earlier request set.
    if(req.equals("Reset") || req.equals("Display")) {
      dispType = ACTIVITY;
      subTitle="";
    } else if(req.equals("New")) {
      dispType = NEW;
    } else if(req.equals("Dev")) {
      dispType = CONNECTIONS;
    }
    if(dispType!=ACTIVITY) {

      // For example, Dev without both dates yields "Devices with connections", and adding dates
      // appends " between <from> and <to>".
      subTitle = "Devices with ";
      
      if(dispType == NEW) {
	subTitle += "first connection ";
      }

      if(dispType == CONNECTIONS) {
	subTitle += "connections";
      }
      
      if(dispFrom!=null && dispTo!=null) {
	// This local df hides the DecimalFormat field only inside this block.
	SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");
	subTitle += " between "+df.format(dispFrom)+" and "+df.format(dispTo);
      }

    }
    
    // The number formatters are created here, so getAllDevices and similar getters fail if called
    // before process.
    df = new DecimalFormat("###,###");
    ff = new DecimalFormat("###,###.##");

    bs = new BasicStatistics();
    theDb = new ConfigDB();

    // Only these four requests build a new query, which starts from the first page; Next and Prev
    // reuse the dlm held in the session bean.
    if(req.equals("Reset") || req.equals("Display") || req.equals("Dev") || req.equals("New")) {
      ManagedDeviceSQLObj mdo = new ManagedDeviceSQLObj();

      if(dispType == CONNECTIONS) {
	mdo.setStartInterval(dispFrom);
	mdo.setEndInterval(dispTo);
      }

      // NEW additionally restricts to devices whose first connection falls in the range, while
      // CONNECTIONS only sets the interval.
      if(dispType == NEW) {
	mdo.selectOnFirstConnection();
	mdo.setStartInterval(dispFrom);
	mdo.setEndInterval(dispTo);
      }

      dlm = getDLM(mdo);
      dlm.setPageSize(PropertiesManager.getInstance().getNumericProperty
                                  ("webadmin.all.list.pagesize"));
    }

    // setForward only chooses a direction; the page actually moves when getDevices calls getItems.
    if(req.equals("Next")) {
      dlm.setForward(true);
    }
    if(req.equals("Prev")) {
      dlm.setForward(false);
    }

    getDevices();
    // The link flags are read after getItems so they describe the page just fetched.
    prevLink = dlm.prevLink();
    nextLink = dlm.nextLink();
  }
  
  public void setRequest(String req) {
    this.req = req;
  }
  
  /**
   * A time of zero or less clears the bound instead of setting it to the epoch.
   */
  public void setFrom(long time) {
    if(time>0) {
      dispFrom = new Date(time);
    } else {
      dispFrom = null;
    }
  }
  
  public void setTo(long time) {
    if(time>0) {
      dispTo = new Date(time);
    } else {
      dispTo = null;
    }
  }
  
  
  public String getCurrentTime() {
    return dispTime(new Date());
  }
  
  public String getAllDevices() {
    return df.format(dlm.getTotal());
  }
  
  public String getFirstDeviceOrd() {
    return df.format(dlm.getFrom());
  }
  
  public String getLastDeviceOrd() {
    return df.format(dlm.getTo());
  }
  
  public String getAllSessions() {
    return df.format(allSessions);
  }
  
  public String getAllOnlineTimeDisp() {
    return dispDuration(allOnlineTime);
  }
  
  public int getDispType() {
    return dispType;
  }

  public Collection getDevicesList() {
    return devicesList;
  }
  
  /**
   * Counts rows on the current page only, unlike getAllDevices, which reports dlm's overall total.
   */
  public String getNbDevices()  {
    return ""+devicesList.size();
  }

  public String getNextLink() {
    return nextLink?"y":"n";
  }

  public String getPrevLink() {
    return prevLink?"y":"n";
  }
  
  public String getSinglePage() {
    // "y" when there is neither a previous nor a next page.
    return (!prevLink && !nextLink)?"y":"n";
  }

  /// utility methods
  
  static public String dispDuration(int time) {
    // Negative input gives " - ". Otherwise the result is h:mm:ss with minutes and seconds padded
    // and hours unpadded: 3725 gives 3725/3600=1, (3725%3600)/60=2 shown as "02", and 3725%60=5
    // shown as "05", so "1:02:05".
    String retval = " - ";
    if(time > -1) {
      retval = "";

      retval += (time/3600)+":";

      if( (time%3600)/60<10)	retval += "0";
      retval += (time%3600)/60+":";

      if( (time%60)<10)	retval += "0";
      retval += (time%60);
    }
    return retval;
  }
  
  static public String dispStatus(int status) {
    String retval = "Unrestricted";

    // Only the bit with value 2 is tested; any other bits in status leave the result
    // "Unrestricted".
    if((status & 2) != 0) {
      retval = "Restricted";
    }
    
    return retval;
  }
  
  static public String dispTime(Date time) {
    // A new formatter is built on each call, using the default locale and time zone.
    SimpleDateFormat dateFlash = new SimpleDateFormat("EEEE, MMMM dd, yyyy, zzz - h:mm a");
    return dateFlash.format(time);
  }

  public Map getServersList() {
    return serversList;
  }

  protected void getDevices() {
    dlm.getItems();
    DevActivityEntryBean detb ;

    devicesList = new ArrayList();
    boolean odd = true;
    
    // Row shading starts at odd=false for ACTIVITY lists and at odd=true for filtered lists, then
    // alternates per row.
    if(dispType==ACTIVITY) 
      odd = false;

    while(dlm.hasNext()) {
      detb = new DevActivityEntryBean((ManagedDevice)dlm.next(), odd);
      // Totals per device are computed across all selected servers with a null third argument,
      // whereas ConnectionEntry passes an event id for per-session figures.
      GenDeviceStats gds = new GenDeviceStats(slm.getServers() , detb.getDeviceID(), null);
      detb.setConnections(gds.genConnTotal());
      detb.setOnlineSeconds(gds.genTotalTime());

      devicesList.add(detb);
      odd = !odd;
    }		
  }

  protected DisplayListManager getDLM(ManagedDeviceSQLObj mda) {
    // Requires theDb to be set, which process does before calling this.
    return new DisplayListManager(theDb.managedDevice, mda);
  }

  public String getSubTitle() {
    return subTitle;
  }
  
  public void setDeviceFormat(int deviceFormat) {
    this.deviceFormat = deviceFormat;
  }
  
  public int getDeviceFormat() {
    return deviceFormat;
  }
  
  private void logDeviceIDFormatError(Exception e) {
    logMessage("Invalid device identifier format\n" + e.toString());
  }
  
  private void logMessage(String msg) {
    Log.log(this, msg, 2, 6144);
  }

  public HashMap getErrors() {
    return errors;
  }
  
  public String getAvailable() {
    return available;
  }  
  
}
