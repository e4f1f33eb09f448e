/*
 * Builds the per-device detail page: a paged list of one device's session records, merged from the
 * selected servers, plus a block of device totals. Callers set the request, the device id and
 * optionally the event, cluster and server ids, then call process. A "Dev" request creates a
 * DisplayListManager that lists newest first, while Next/Prev move that existing one, so the same
 * object must persist between requests. Each record becomes a ConnectionEntry inner object that
 * reads the outer formatters and server list. Totals come from GenDeviceStats and are computed on
 * the first process call only, then reused for later pages.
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
import net.syralia.dp.db.ServersListManager;
import net.syralia.dp.db.StatMessageMerger;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.log.StatMessage;
import net.syralia.util.log.db.StatMessageSQLObj;

public class DevDetailActivity {

  protected DisplayListManager dlm = null;
  protected DecimalFormat df = null;
  protected DecimalFormat ff = null;
  protected ManagedDevice md = null;
  protected ConfigDB theDb = null;
  protected BasicStatistics bs = null;
  protected SimpleDateFormat dd = null;
  /**
   * Stays null until the first process call; once set, later calls skip recomputing every total
   * below.
   */
  protected GenDeviceStats genStats = null;

  protected String req = null;
  protected String id = null;
  protected String evtId = null;
  protected String clusterId = null;
  protected String serverId = null;

  protected ArrayList connectionsList = null;

  protected boolean prevLink = false;
  protected boolean nextLink = false;

  /**
   * The "-" and zero defaults remain when GenDeviceStats has no data for a field.
   */
  protected String allDurationS = "-";
  protected int nModem = 0;
  protected int nEther = 0;
  protected int nWless = 0;
  protected int nTot = 0;
  protected double upload = 0;
  protected double download = 0;
  protected int minSpeed = 0;
  protected int maxSpeed = 0;
  protected int minRateEth = 0;
  protected int maxRateEth = 0;
  protected int minRateDup = 0;
  protected int maxRateDup = 0;
  protected String firstUsedS = "-";
  protected String lastUsedS = "-";
  
  protected ServersListManager slm = null;
  protected Map serversList = null;
  
  protected HashMap errors = null;
  
  /**
   * Read once when the object is created; setPageSize can replace it before a Dev request applies
   * it to the list.
   */
  protected int dlmPageSize = PropertiesManager.getInstance().getNumericProperty
                  ("webadmin.all.list.pagesize");

  
  public DevDetailActivity(int[] servers) {
    dd = new SimpleDateFormat("MM/dd/yy");
    df = new DecimalFormat("###,###");
    ff = new DecimalFormat("###,###.##");

    bs = new BasicStatistics();
    slm = new ServersListManager(servers);

    serversList = ActivityReport.genServersList(slm.getServers());
  }

  public String getCurrentTime() {
    return DevActivityReport.dispTime(new Date());
  }

  public String getId() {
    return id;
  }

  public String getEventId() {
    return evtId;
  }
  
  public String getClusterId() {
    return clusterId;
  }
  
  public String getServerId() {
    return serverId;
  }
  
  public String getDeviceType() {
    return md.getDeviceType();
  }
  
  public String getStatusDisp() {
    return DevActivityReport.dispStatus(md.getStatus());
  }
  
  public Collection getConnectionsList() {
    return connectionsList;
  }

  public String getNextLink() {
    return nextLink?"y":"n";
  }

  public String getPrevLink() {
    return prevLink?"y":"n";
  }

  public String getSinglePage() {
    return (!prevLink && !nextLink)?"y":"n";
  }

  public String getModem() {
    return df.format(nModem);
  }

  public String getEthernet() {
    return df.format(nEther);
  }

  public String getMinRateEthernet() {
    return df.format(minRateEth);
  }

  public String getMaxRateEthernet() {
    return df.format(maxRateEth);
  }

  public String getWireless() {
    return df.format(nWless);
  }

  public String getOther() {
    // Connections not counted as modem, Ethernet or wireless: 10 total with 4, 3 and 2 gives 1.
    return df.format(nTot-nModem-nEther-nWless);
  }

  public String getTotal() {
    return df.format(nTot);
  }

  public String getMinRateDialup() {
    return df.format(minRateDup);
  }

  public String getMaxRateDialup() {
    return df.format(maxRateDup);
  }

  public String getMinSpeed() {
    return df.format(minSpeed);
  }

  public String getMaxSpeed() {
    return df.format(maxSpeed);
  }

  public String getUpload() {
    return ff.format(upload);
  }

  public String getDownload() {
    return ff.format(download);
  }

  public String getFirstUsed() {
    return firstUsedS;
  }

  public String getLastUsed() {
    return lastUsedS;
  }

  public String getTotalTime() {
    return allDurationS;
  }
	
	public int getPageSize() {
		return dlmPageSize;
	}

  public void setRequest(String req) {
    this.req = req;
  }

  public void setId(String id) {
    this.id = id;
  }
  
  public void setEventId(String evtId) {
    this.evtId = evtId;
  }
  
  public void setClusterId(String clusterId) {
    this.clusterId = clusterId;
  }
  
  public void setServerId(String serverId) {
    this.serverId = serverId;
  }
	
	public void setPageSize(int pageSize) {
		this.dlmPageSize = pageSize;
	}

  public Map getServersList() {
    return serversList;
  }

  public void process()  {
    theDb = new ConfigDB();
    // Reloaded on each call; getDeviceType and getStatusDisp read this object.
    md = (ManagedDevice) theDb.managedDevice.get(id);

    StatMessageSQLObj dao = new StatMessageSQLObj();
    dao.setDevId(id);
    // The event filter is applied only when all three ids are set; otherwise the query covers all
    // records for the device.
    if ((null != evtId) && (null != clusterId) && (null != serverId)) {
      dao.setEventId(evtId);
      dao.setClusterId(clusterId);
      dao.setServerId(serverId);
    }

    dao.setServers(slm.getServers());
    
    // Only Dev builds the list manager, set to descending order with the configured page size.
    if(req.equals("Dev")) {
      StatMessageMerger smm = new StatMessageMerger(slm);
      dlm = new DisplayListManager(smm, dao);
      dlm.calcTotal(false);
      dlm.setPageSize(dlmPageSize);
      dlm.setSortAscending(false);
    }

    // Next and Prev rely on dlm from an earlier Dev call on this same object.
    if(req.equals("Next")) {
      dlm.setForward(true);
    }
    if(req.equals("Prev")) {
      dlm.setForward(false);
    }

    dlm.getItems();

    // errors
    errors = dlm.getErrors();
    // The error map is passed to LogListBean.processErrors before getErrors exposes it.
    LogListBean.processErrors(errors);

    connectionsList = new ArrayList();

    // Row shading starts at odd and alternates for each record.
    boolean odd = true;
    while(dlm.hasNext()) {
      StatMessage sm = (StatMessage) dlm.next();
      ConnectionEntry ce = new ConnectionEntry(sm, odd);
      odd = !odd;
      connectionsList.add(ce);
    }
    
    prevLink = dlm.prevLink();
    nextLink = dlm.nextLink();
    
    // genStats being null is the only trigger, so totals reflect the first process call even while
    // later calls page through records.
    if(genStats == null) {
      genStats = new GenDeviceStats(slm.getServers(), id, null);
      upload = genStats.genUploadMB();
      download = genStats.genDownloadMB();
      minSpeed = genStats.genMinDialupSpeed();
      maxSpeed = genStats.genMaxDialupSpeed();
      minRateDup = genStats.genMinDialupXfer();
      maxRateDup = genStats.genMaxDialupXfer();
      minRateEth = genStats.genMinEtherXfer();
      maxRateEth = genStats.genMaxEtherXfer();

      nModem = genStats.genConnModem();
      nEther = genStats.genConnEthernet();
      nWless = genStats.genConnWireless();
      nTot = genStats.genConnTotal();
      Date firstSession = genStats.genFirstSession();
      // A missing first or last session leaves the "-" default.
      if(firstSession!=null) {
	firstUsedS = dd.format(firstSession);
      }
      Date lastSession = genStats.genLastSession();
      if(lastSession!=null) {
	lastUsedS = dd.format(lastSession);
      }

      allDurationS = dispDuration(genStats.genTotalTime());
    }
    
  }
  
  /**
   * Same h:mm:ss rule as DevActivityReport.dispDuration; as an instance method it is also what
   * ConnectionEntry.getDuration calls.
   */
  protected String dispDuration(int time) {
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

  public HashMap getErrors() {
    return errors;
  }
  
  /**
   * Non-static so each row can use the outer df formatter and slm server list. It holds one
   * session record's display fields, all derived in the constructor.
   */
  public class ConnectionEntry {

    protected boolean odd;
    
    protected StatMessage sm = null;
    protected int errCount = 0;
    /**
     * These defaults show when the record lacks the related values.
     */
    protected String speed = "n/a";
    protected String smTime = null;
    protected String sm2End = "-";
    protected String sm2I = "-";
    protected String sm2I2 = "-";
    protected int duration = 0;
    protected String rate = "-";
    protected String clusterId = null;
    protected String serverId = null;
    protected String clName = "";
    protected String clVers = "";
    protected String clRx = "";
    protected String clTx = "";
    protected String clWait = "";
    protected String protName = "";
    protected String protVers = "";
    protected String remAddr = "";
    protected String network = "";
    protected String via = "";
    
    public ConnectionEntry(StatMessage sm, boolean odd) {
      this.odd = odd;
      this.sm = sm;
      clusterId = sm.getClusterId();
      serverId = sm.getServerId();
      SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy - hh:mm:ss a");
      // Session-level stats built from the record's string value and event id, used here only for
      // the error count.
      GenDeviceStats gds = new GenDeviceStats(DevDetailActivity.this.slm.getServers(), sm.getValueStr(),sm.getEvtId());
      errCount = gds.genSessionErrors();
      // Initially the record time; replaced by the start time below when the record has a value
      // date.
      smTime = df.format(sm.getTime());

      // subtypes 1 (modem) and 2 (PBX) carry a dial-up speed
      if(sm.getSubType()==1 || sm.getSubType()==2  ) {
	// Uses the outer class's number formatter, not the local date formatter df.
	speed = DevDetailActivity.this.df.format(sm.getValueInt2());
      }

      // With a value date, the record spans valueDate to time: duration is their difference in
      // seconds, start shows valueDate, end shows time, and valueInt3/valueInt4 give upload and
      // download.
      if(sm.getValueDate()!=null) {
	duration = (int)(( sm.getTime().getTime() - sm.getValueDate().getTime())/1000);
	smTime = df.format(sm.getValueDate());
	sm2End = df.format(sm.getTime());
	sm2I = DevDetailActivity.this.df.format(sm.getValueInt3());
	sm2I2 = DevDetailActivity.this.df.format(sm.getValueInt4());

	if(duration>0) {
	  // Eight times the summed values divided by duration, truncated to int: 1000 and 1500 over 10
	  // seconds give 2000. The duration>0 check avoids dividing by zero and leaves "-".
	  rate = DevDetailActivity.this.df.format((int)( 8.0*( sm.getValueInt3() + sm.getValueInt4()) / duration));
	}
	
      }
      
      clName = sm.getValueStr4();
      clVers = ""+sm.getValueInt5();
      clRx = ""+sm.getValueInt6();
      clTx = ""+sm.getValueInt7();
      clWait = ""+sm.getValueInt8();

      protName = sm.getValueStr5();
      // Shown as hex, so 258 becomes "0x102".
      protVers = "0x"+Integer.toHexString(sm.getValueInt9());
      remAddr = sm.getValueStr6();
      network = sm.getValueStr7();
      via = sm.getValueStr8();
    }
    
    public String getOdd() {
      return odd?"y":"n";
    }

    public String getErrCount() {
      return ""+errCount;
    }

    public String getEvtIdSubs() {
      return sm.getEvtId().trim().substring(35);
    }

    public String getEvtId() {
      return sm.getEvtId().trim();
    }

    public String getTime() {
      return smTime;
    }

    public String getEndTime() {
      return sm2End;
    }

    public String getSpeed() {
      return speed;
    }

    public String getDuration() {
      return dispDuration(duration);
    }

    public String getMethod() {
      return dispMethod(sm.getSubType());
    }

    public String getSource() {
      return sm.getValueStr2();
    }

    public String getUpload() {
      return sm2I;
    }

    public String getDownload() {
      return sm2I2;
    }

    public String getRate() {
      return rate;
    }

    public String getServerId() {
      return serverId;
    }
    
    public String getClusterId() {
      return clusterId;
    }
    
    public String getClName() {
      return clName;
    }
    
    public String getClVers() {
      return clVers;
    }

    public String getClRx() {
      return clRx;
    }

    public String getClTx() {
      return clTx;
    }

    public String getClWait() {
      return clWait;
    }

    public String getProtName() {
      return protName;
    }
    
    public String getProtVers() {
      return protVers;
    }

    public String getRemAddr() {
      return remAddr;
    }

    public String getNetwork() {
      return network;
    }

    public String getVia() {
      return via;
    }

    private String dispMethod(int subType) {
      // Subtypes 1 to 4 map to names; any other value gives "Unknown".
      if(subType==1) {
	return "Modem";
      } else if(subType==2) {
	   return "PBX";
      } else if(subType==3) {
	      return "Ethernet";
      } else if(subType==4) {
	return "Wireless";
      }


      return "Unknown";
    }


  }
  
}
