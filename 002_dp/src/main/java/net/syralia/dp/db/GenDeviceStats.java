/*
 * Computes per-device statistics (connection counts, transfer totals, minimum and maximum rates,
 * total time, first and last session dates, error counts) by combining three sources: summary rows
 * already stored through ConfigDB, rows added to the StatMessage or LogEntry tables since those
 * summaries, and values returned by remote servers over XML. Each gen method first calls
 * getStatsSummary, which resets the running result and seeds it from stored rows and remote
 * replies. It then calls executeQueryServers, which runs an incremental SQL query restricted to
 * local servers and folds the result in through mergeResults. updateStatsSummary writes the merged
 * value back and must run right after the gen call whose result it stores, because all of these
 * steps share the instance's mutable fields.
 */
package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.appproto.RemoteMessage;
import net.syralia.util.XMLUtil;
import net.syralia.util.db.DB;
import net.syralia.util.db.ServerIdentification;
import net.syralia.util.log.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * Generate summary statistics for each component 
 * 
 *  @param devId String: unique device identifier
 * 
 *  @param evtId String: optional unique event identifier (this ID must be
 *          a component of a unique device ID)
 * 
 */
public class GenDeviceStats {
/**
 * Merge modes chosen by each gen method; SUM, MIN and MAX act on the integer result, while MINDATE
 * and MAXDATE act on the date result and make executeQueryServers read the second query column as
 * a timestamp.
 */
private static final int MERGE_SUM = 1;
private static final int MERGE_MIN = 2;
private static final int MERGE_MAX = 3;
private static final int MERGE_MINDATE = 4;
private static final int MERGE_MAXDATE = 5;

// XML elements
public static final String STAT_TYPE = "Type";
/**
 * Element that statsFromXML looks for in a remote reply; its Int and Date attributes carry the
 * remote value.
 */
public static final String STAT_VALUES = "Values";
    // XML object attributes
    public static final String ATTR_TYPE = "Code";
        
/**
 * Element names written by getXMLRequest: one Servers element holding a Server element per remote
 * server, plus the Id element naming the device.
 */
public static final String STAT_SERVERS = "Servers";
public static final String STAT_SERVER = "Server";
public static final String STAT_ID = "Id";

public static final String ATTR_CLUSTER = "ClusterId";
public static final String ATTR_SERVER = "ServerId";

public static final String ATTR_INT = "Int";
public static final String ATTR_DATE = "Date";
    public static final String ATTR_ID = "Id";
    public static final String ATTR_EVTID = "EvtId";
    
private int maxId = 0;

// Input Parameters :----------------------------------------------------
private String devID = null;    
    private String evtID = null;
    
    /**
     * Set by getStatsSummary and stored with a new DeviceStats record, so it must match the gen
     * method that produced currStatInt or currStatDate.
     */
    private int statType = 0;
    
    /**
     * Stored summary row found by getStatsSummary; its last ID makes executeQuery count only newer
     * rows. When it is null the whole table is scanned, and updateStatsSummary adds a new record
     * instead of updating one.
     */
    private DeviceStats currentSummary = null;
    
/**
 * Highest table ID seen by the last executeQuery; 0 means no new rows, and updateStatsSummary then
 * leaves the stored record alone.
 */
private int newMaxId = 0;
/**
 * Value from a single source (one stored row, one remote reply or one local query) before
 * mergeResults folds it into the current values.
 */
private int newStatInt = 0;
private Date newStatDate = null;

/**
 * Running merged result that the gen methods return and updateStatsSummary stores.
 */
private int currStatInt = 0;
private Date currStatDate = null;
    
/**
 * ServerIdentification entries used to restrict local queries; null runs them unrestricted and an
 * empty list skips them. targets holds remote Server entries to ask over XML; null or empty asks
 * none.
 */
private ArrayList localServers = null;
private ArrayList targets = null;
ServersListManager slm = null;

private ConfigDB theDb = new ConfigDB();

/**
 * 
 * @param devId String: unique device identifier
 * Initialize with null servers list, so summary for all local and remote
 * servers will be generated.
 */
public GenDeviceStats(String devId) {

    // evtID stays null here, so remote requests carry no EvtId attribute.
    devID = devId;
    
    slm = new ServersListManager((int[])null);
    localServers = slm.localDbServers();
    targets = slm.remoteTargets();        
}
        
public GenDeviceStats(ArrayList serverList, String devId, String EvtID) {

    devID = devId;
    evtID = EvtID;
    
    // With a null list, slm, localServers and targets all stay null: local queries run
    // unrestricted and no remote server is asked.
    if (serverList != null) {
	slm = new ServersListManager(serverList);
	localServers = slm.localDbServers();
	targets = slm.remoteTargets();
    }
}

/**
 * Called for a single device ID
 * @param devId String: unique device identifier
 * @param localServers ArrayList: local servers to summarize
 */
public GenDeviceStats(String devId, ArrayList localServers, String EvtId) {
    
    devID = devId;
    evtID = EvtId;
    
    // No ServersListManager is made and targets stays null, so only local stored rows and local
    // queries feed the result.
    this.localServers = localServers;
}

/**
 * Doubles single quotes so a value can be embedded in an SQL string literal.
 */
static String escapeSql(String value) {
    // For example O'Brien becomes O''Brien. A null input returns null, which string concatenation
    // then writes as the text null.
    return value == null ? null : value.replace("'", "''");
}

// trouble shooting
public int genSessionErrors() {
    // Counts LogEntry rows tagged with evtID at severity 4 or above across servers; the LogEntry
    // filter does not use devID, and counts from each source are added.
    getStatsSummary(18, MERGE_SUM);
    
    // Can find errors involving this device if session appears in
    // session log.  Unable to filter by device, however, so query
    // may be large
    String sql = "SELECT count (*) FROM LogEntry WHERE " +
	    "tag = '" + escapeSql(evtID) + 
	    "' AND " +
	    "severity >= " + 4;
    
    executeQueryServers(sql, "LogEntry", MERGE_SUM);

    return currStatInt;
}

public double genDownloadMB() {
    
    // Sums valueInt3 over type 5 and 6 rows of the device and scales by 1,000,000, so a merged sum
    // of 2,500,000 returns 2.5. genUploadMB is the same but sums valueInt4.
    getStatsSummary(6, MERGE_SUM);

    String sql = "SELECT SUM(valueInt3) FROM StatMessage WHERE " +
	    "(type = " + 5 + 
	    " OR type = " + 6 + ") AND " +
	    "valueStr = '" + escapeSql(devID) + "'";
    
    executeQueryServers(sql, "StatMessage", MERGE_SUM);

    return (double)getCurrStatInt()/1000000.0;
}

public double genUploadMB() {
    
    getStatsSummary(5, MERGE_SUM);

    String sql = "SELECT SUM(valueInt4) FROM StatMessage WHERE " +
	    "(type = " + 5 + 
	    " OR type = " + 6 + ") AND " +
	    "valueStr = '" + escapeSql(devID) + "'";
    
    executeQueryServers(sql, "StatMessage", MERGE_SUM);

    return (double)getCurrStatInt()/1000000.0;
}

public int genMinDialupSpeed() {
    
    int summaryType = 16;

    // Only rows with subType 1 or 2 take part; with MERGE_MIN a zero result counts as no value
    // (see mergeResults).
    getStatsSummary(summaryType, MERGE_MIN);

    String sql = "SELECT MIN(valueInt2) FROM StatMessage WHERE " +
	    "(type = " + 5 + 
	    " OR type = " + 6 + ") AND " +
	    "valueStr = '" + escapeSql(devID) + "'" + " AND " +
	    "(subType = " + 1 + 
	    " OR " +
	    "subType = " + 2 + 
	    ")";

    executeQueryServers(sql, "StatMessage", MERGE_MIN);

    return getCurrStatInt();
}

public int genMaxDialupSpeed() {

    int summaryType = 17;

    getStatsSummary(summaryType, MERGE_MAX);

    String sql = "SELECT MAX(valueInt2) FROM StatMessage WHERE " +
	    "(type = " + 5 + 
	    " OR type = " + 6 + ") AND " +
	    "valueStr = '" + escapeSql(devID) + "'" + " AND " +
	    "(subType = " + 1 + 
	    " OR " +
	    "subType = " + 2 + 
	    ")";

    executeQueryServers(sql, "StatMessage", MERGE_MAX);

    return getCurrStatInt();
}

public int genMinDialupXfer() {
    
    int summaryType = 12;

    getStatsSummary(summaryType, MERGE_MIN);
    
    // Rate per row is (valueInt3 + valueInt4) * 8 divided by the date difference; for example 1000
    // and 500 over a difference of 60 give 12000 / 60 = 200. The "> 0" condition keeps the divisor
    // positive by dropping rows whose difference is zero or negative.
    String sql = "SELECT CAST(MIN(" +
	    "(valueInt3 + valueInt4)* 8  / " +
	    DB.dateDiff("valueDate", "time") + ") AS INTEGER)" +
	    " FROM StatMessage WHERE " +
	    "(type = " + 5 + 
	    " OR type = " + 6 + ")" + 
	    " AND " +
	    	    DB.dateDiff("valueDate", "time") + " > 0 " +
	    " AND " +
	    	    "(subType = " + 1 + 
	    	    " OR " +
	    	    "subType = " + 2 + 
	    	    ")" +
	    " AND " +
	    	    "valueStr = '" + escapeSql(devID) + "'";

    executeQueryServers(sql, "StatMessage", MERGE_MIN);

    return getCurrStatInt();
}

public int genMaxDialupXfer() {

    int summaryType = 13;

    getStatsSummary(summaryType, MERGE_MAX);
    
    String sql = "SELECT CAST(MAX(" +
	    "(valueInt3 + valueInt4)* 8  / " +
	    DB.dateDiff("valueDate", "time") + 
	    ") AS INTEGER)" +
	    " FROM StatMessage WHERE " +
	    	    "(type = " + 5 + 
	    	    " OR type = " + 6 + ")" + 
	    " AND " +
	    	    DB.dateDiff("valueDate", "time") + " > 0 " +
	    " AND " +
	    	    "(subType = " + 1 + 
	    	    " OR " +
	    	    "subType = " + 2 + 
	    	    ")" +
	    " AND " +
	    	    "valueStr = '" + escapeSql(devID) + "'";

    executeQueryServers(sql, "StatMessage", MERGE_MAX);

    return getCurrStatInt();
}

public int genMinEtherXfer() {

    int summaryType = 10;

    getStatsSummary(summaryType, MERGE_MIN);

    // Same rate formula as the dialup variants, but only subType 3 rows; genMaxEtherXfer differs
    // only in taking MAX.
    String sql = "SELECT CAST(MIN(" +
	    "(valueInt3 + valueInt4)* 8  / " +
	    DB.dateDiff("valueDate", "time") + ") AS INTEGER) " +
	    " FROM StatMessage WHERE " +
	    "(type = " + 5 + 
	    " OR type = " + 6 + ")" + 
	    " AND " +
	    DB.dateDiff("valueDate", "time") + " > 0 " +
	    " AND " +
	    	    "subType = " + 3 + 
	    " AND " +
	    	    "valueStr = '" + escapeSql(devID) + "'";

    executeQueryServers(sql, "StatMessage", MERGE_MIN);

    return getCurrStatInt();
}

public int genMaxEtherXfer() {
    
    int summaryType = 11;
    getStatsSummary(summaryType, MERGE_MAX);

    String sql = "SELECT CAST(MAX(" +
	    "(valueInt3 + valueInt4)* 8  / " +
	    DB.dateDiff("valueDate", "time") + ") AS INTEGER) " +
	    " FROM StatMessage WHERE " +
	    "(type = " + 5 + 
	    " OR type = " + 6 + ")" + 
	    " AND " +
	    DB.dateDiff("valueDate", "time") + " > 0 " + 
	    " AND " +
	    	    "subType = " + 3 + 
	    " AND " +
	    	    "valueStr = '" + escapeSql(devID) + "'";

    executeQueryServers(sql, "StatMessage", MERGE_MAX);

    return getCurrStatInt();
}

public int genTotalTime() {
    int summaryType = 9;
    getStatsSummary(summaryType, MERGE_SUM);

    // Adds the date difference of every matching row, cast to an integer so executeQuery can read
    // it with getInt.
    String sql = "SELECT CAST(SUM (" +
	    DB.dateDiff("valueDate", "time") +
	    ") AS INTEGER)" +
	    " FROM StatMessage WHERE " +
	    "(type = " + 5 + 
	    " OR type = " + 6 + ")" + 
	    " AND " +
	    "valueStr = '" + escapeSql(devID) + "'";

    executeQueryServers(sql, "StatMessage", MERGE_SUM);

    return getCurrStatInt();
}

    public int genConnModem() {
	
	int summaryType = 1;
	
	getStatsSummary(summaryType, MERGE_SUM);
	
	// Counts rows, and counts from each source are added: for example a stored 10, a remote 4 and
	// 3 new local rows give 17.
	String sql = "SELECT COUNT(*) FROM StatMessage WHERE " +
    	    "(type = " + 5 + 
	    " OR type = " + 6 + ") AND " +
    	    "(subType = " + 1 + 
    	    " OR " +
    	    "subType = " + 2 + 
    	    ") AND " +	    
	"valueStr = '" + escapeSql(devID) + "'";
	
	executeQueryServers(sql, "StatMessage", MERGE_SUM);
	
	return currStatInt;
    }
    public int genConnEthernet() {
	
	int summaryType = 2;
	
	getStatsSummary(summaryType, MERGE_SUM);
	
	String sql = "SELECT COUNT(*) FROM StatMessage WHERE " +
    	    "(type = " + 5 + 
	    " OR type = " + 6 + ") AND " +
    	    "subType = " + 3 + 
    	    " AND " +
	"valueStr = '" + escapeSql(devID) + "'";
	
	executeQueryServers(sql, "StatMessage", MERGE_SUM);
	
	return currStatInt;
    }
    public int genConnWireless() {
	
	int summaryType = 3;
	
	getStatsSummary(summaryType, MERGE_SUM);
	
	String sql = "SELECT COUNT(*) FROM StatMessage WHERE " +
    	    "(type = " + 5 + 
	    " OR type = " + 6 + ") AND " +
    	    "subType = " + 4 + 
    	    " AND " +
	"valueStr = '" + escapeSql(devID) + "'";
	
	executeQueryServers(sql, "StatMessage", MERGE_SUM);
	
	return currStatInt;
    }
    public int genConnTotal() {
	
	int summaryType = 4;
	
	getStatsSummary(summaryType, MERGE_SUM);
	
	String sql = "SELECT COUNT(*) FROM StatMessage WHERE "  +
	    "(type = " + 5 + 
	    " OR type = " + 6 + ") AND " +
	"valueStr = '" + escapeSql(devID) + "'";
	
	executeQueryServers(sql, "StatMessage", MERGE_SUM);
	
	return currStatInt;
    }
    
public Date genFirstSession() {
    
    int summaryType = 7;
    getStatsSummary(summaryType, MERGE_MINDATE);

    // Earliest valueDate; because MERGE_MINDATE is a date mode, executeQuery reads column 2 as a
    // timestamp and resets newStatInt to 0.
    String sql = "SELECT MIN(valueDate) FROM StatMessage WHERE " +
	    "(type = " + 5 + 
	    " OR type = " + 6 + ") AND " +
	    "valueStr = '" + escapeSql(devID) + "'";
    
    executeQueryServers(sql, "StatMessage", MERGE_MINDATE);

    return currStatDate;
}

public Date genLastSession() {
    
    int summaryType = 8;
    getStatsSummary(summaryType, MERGE_MAXDATE);

    String sql = "SELECT MAX(valueDate) FROM StatMessage WHERE " +
	    "(type = " + 5 + 
	    " OR type = " + 6 + ") AND " +
	    "valueStr = '" + escapeSql(devID) + "'";
    
    executeQueryServers(sql, "StatMessage", MERGE_MAXDATE);

    return currStatDate;
}

/**
 * Runs the gen method for a summary type code and keeps the result only in currStatInt or
 * currStatDate for the getters; it stores nothing, and an unlisted code changes nothing.
 */
public void genStat(int statType) {
    
    switch (statType) {

    	case 2: // ethernet connections
    	    genConnEthernet();
	    break;
    	case 7: // first session
    	    genFirstSession();
	    break;
    	case 8: // last session
    	    genLastSession();
	    break;
    	case 17: // max dialup speed
    	    genMaxDialupSpeed();
	    break;
    	case 13: // max dialup transfer rate
    	    genMaxDialupXfer();
	    break;
    	case 11: // max ethernet transfer rate
    	    genMaxEtherXfer();
	    break;
    	case 16: // min dialup speed
    	    genMinDialupSpeed();
	    break;
    	case 12: // min dialup transfer rate
    	    genMinDialupXfer();
	    break;
    	case 10: // min ethernet transfer rate
    	    genMinEtherXfer();
	    break;
    	case 1: // modem connections
    	    genConnModem();
	    break;
    	case 6: // total download MB
    	    genDownloadMB();
	    break;
    	case 4: // total connections
    	    genConnTotal();
	    break;
    	case 9: // total time
    	    genTotalTime();
	    break;
    	case 5: // total upload MB
    	    genUploadMB();
	    break;
    	case 3: // wireless connections
    	    genConnWireless();
	    break;
        case 18: // session errors
            genSessionErrors();
    	    break;
	}
}

    /**
     * Stores one summary record per local server. It empties targets so getStatsSummary asks no
     * remote server, and narrows localServers to one entry so both the queries and the cluster and
     * server IDs written by updateStatsSummary belong to that server. localServers must not be
     * null here, since copying a null list throws NullPointerException. An exception inside the
     * loop leaves targets null and localServers narrowed. Session errors are not among the stored
     * statistics.
     */
    public void updateAllSummaries() throws SQLException
    {
        // Get Summaries for all local servers separately.
        // First clear out targets, so that loop over servers only updates
        // local servers
        ArrayList savedTargets = targets == null ? null : new ArrayList(targets);
        targets = null;
        ArrayList tmpServers = new ArrayList(localServers);
        ArrayList oneServer;
        ServerIdentification sid;
        for (int i = 0; i < tmpServers.size(); i++) {
            oneServer = new ArrayList();
            sid = (ServerIdentification)tmpServers.get(i);
            oneServer.add(sid);
            localServers = oneServer;

            genUploadMB();
            updateStatsSummary();
            genDownloadMB();
            updateStatsSummary();
            genMinDialupSpeed();
            updateStatsSummary();
            genMaxDialupSpeed();
            updateStatsSummary();
            genMinDialupXfer();
            updateStatsSummary();
            genMaxDialupXfer();
            updateStatsSummary();
            genMinEtherXfer();
            updateStatsSummary();
            genMaxEtherXfer();
            updateStatsSummary();
            genTotalTime();
            updateStatsSummary();
            genConnModem();
            updateStatsSummary();
            genConnEthernet();
            updateStatsSummary();
            genConnWireless();
            updateStatsSummary();
            genConnTotal();
            updateStatsSummary();
            genFirstSession();
            updateStatsSummary();
            genLastSession();
            updateStatsSummary();
        }
        targets = savedTargets;
        localServers = tmpServers;
    }
    
/**
 * Persists the merged result of the gen call just made. The record holds the merged total, since
 * currStatInt already includes the stored value, and its last ID moves forward so the next run
 * only counts newer rows.
 */
private void updateStatsSummary() throws SQLException {
    // No stats for current device, so don't update
    if (newMaxId == 0) return;

    // Takes the cluster and server IDs from the first entry only, which matches the single-server
    // list set up by updateAllSummaries.
    ServerIdentification sid = (ServerIdentification)localServers.get(0);
    
    if (currentSummary == null) {
        currentSummary = new DeviceStats(devID, newMaxId, statType,
        	currStatInt, currStatDate, sid.getClusterId(), sid.getServerId());
    if (theDb.deviceStats.add(currentSummary, false) == false) {
	    throw new SQLException("GenDeviceStats.updateStatsSummary(): Unable to add DeviceStatsRecord");
	}
    }
    else {
                currentSummary.setLastId(newMaxId);
                currentSummary.setStatdate(currStatDate);
                currentSummary.setStatvalue(currStatInt);
	if (theDb.deviceStats.update(currentSummary) == false) {
	    throw new SQLException("GenDeviceStats.updateStatsSummary(): Unable to update DeviceStatsRecord");
	}
    }

    return;
}

/**
 * Called when generating stats.  Retrieve the last generated summary, if
 * any, for the current statType and device.
 */
    private void getStatsSummary(int statType, int mergeType) {
	
	// Resets the running result before seeding it, so values left from the previous gen call never
	// leak into this statistic.
	this.statType = statType;
	currStatInt = 0;
	currStatDate = null;
	currentSummary = null;
	
	ArrayList deviceStats;

	DeviceStatsSQLObj dsql = new DeviceStatsSQLObj();
	dsql.setID(devID);
	dsql.setType(statType);
	// Equivalent to localServers being null or non-empty; with an empty list no stored rows are
	// read, matching executeQueryServers, which then runs nothing.
	if (localServers == null ||
	    localServers != null && localServers.size() > 0) {
	    // local servers, if any are local
	    if (localServers != null)
	        dsql.setServers(localServers);
	    deviceStats = theDb.deviceStats.getList(dsql);
	    for (int i = 0; i < deviceStats.size(); i++) {
		// Each stored row is merged in, and currentSummary is left on the last row of the list,
		// whose last ID then bounds the incremental query.
		currentSummary = (DeviceStats)deviceStats.get(i);
		if (currentSummary != null) {
		    newStatInt = currentSummary.getStatvalue();
		    newStatDate = currentSummary.getStatdate();
		    mergeResults(mergeType);
		}	
    	    }
	}
	// remote servers
	if (targets != null &&
	    targets.size() > 0) {
		    
	    Server s = null;
	    for (int j = 0; j < targets.size(); j++) {
		s = (Server)targets.get(j);

		if (slm.isActive(s)) {
		    ArrayList servs = slm.getTargetServers(s);
		
		    getRemote(statType, s.getURL(), servs);
		    // A zero reply is skipped for MIN because mergeResults would otherwise let it replace
		    // a real minimum: with current 300 and reply 0, 0 < 300 would make the result 0.
		    if (mergeType != MERGE_MIN || newStatInt != 0)
		        mergeResults(mergeType);  
		}
	    }
	}
	
    }

    /**
     * Sends one request to a remote server and leaves its value in newStatInt or newStatDate for
     * the caller to merge.
     */
    private void getRemote(int sType, String url, ArrayList servs) {
	
	Document inXML = null;

	Document outXML = getXMLRequest(sType, servs);
	
	// Cleared before sending, so a failed or unanswered request leaves 0 and null, which add
	// nothing under SUM, MAX and the date modes.
	newStatInt = 0;
	newStatDate = null;
	
	RemoteMessage remote = new RemoteMessage(url);
	remote.putOutXML(outXML);
	try {
	    // value returned in response 	    
	    if (remote.sendRequest()) {
		inXML = remote.getInXML();
		statsFromXML(inXML);
	    }
	} catch (Exception e) { 
    	    // Remote failures are ignored
    	    e.toString();
	}
    }
   
    /**
     * Builds a request of the form <stats app="_stats"> holding a StatsFamily element with
     * Family="Devices", a Type element with Code set to the summary type, an Id element with the
     * device ID and optional EvtId, and a Servers element with one Server element per entry of
     * servs.
     */
    private Document getXMLRequest(int sType, ArrayList servs) {
       
	Document outXML = XMLUtil.newDocument();
	        
	Element req = outXML.createElement("stats");
	req.setAttribute("app", "_stats");
	outXML.appendChild(req);
	    
	Element sf = outXML.createElement("StatsFamily");
	req.appendChild(sf);
	sf.setAttribute("Family", "Devices");
		    
	Element st = outXML.createElement(STAT_TYPE);
	req.appendChild(st);
	st.setAttribute(ATTR_TYPE, "" + sType);

	Element sid = outXML.createElement(STAT_ID);
	req.appendChild(sid);
	sid.setAttribute(ATTR_ID, devID);
	if (evtID != null) {
	    sid.setAttribute(ATTR_EVTID, evtID);
	}
	
	Element stats = outXML.createElement(STAT_SERVERS);
	req.appendChild(stats);
	
	Server s = null;
	for (int j = 0; j < servs.size(); j++) {
	    s = (Server)servs.get(j);
	    Element stat = outXML.createElement(STAT_SERVER);
	    stats.appendChild(stat);
	    stat.setAttribute(ATTR_CLUSTER, s.getClusterId());
	    stat.setAttribute(ATTR_SERVER, s.getServerId());
	}

	return outXML;
    }

    /**
     * Reads the remote value from the Values element found anywhere under the root. An empty Int
     * or Date attribute leaves 0 or null, and Date is read as milliseconds since the epoch.
     */
    private void statsFromXML(Document inXML) {
	
	Element topLevel = inXML.getDocumentElement();
	
	/* Assumes single top level */
	NodeList comps = topLevel.getElementsByTagName(STAT_VALUES);
	
	if (comps == null ||
	    comps.getLength() > 1) {
	    throw new IllegalArgumentException("Missing or multiple 'Values' " +
		    "element in stats request response");
	}
	
	try {
    	    String sint = null;
    	    String sdate = null;
    	    
    	    newStatInt = 0;
    	    newStatDate = null;
	    
    	    Element stat = (Element)comps.item(0);
	    sint = stat.getAttribute(ATTR_INT);
	    sdate = stat.getAttribute(ATTR_DATE);
	    
	    if (sint != null && !sint.equals("")) {
		newStatInt = Integer.parseInt(sint);
	    }
      	    if (sdate != null && !sdate.equals("")) {
      		newStatDate = new Date(Long.parseLong(sdate));	
      	    }
	} catch (NumberFormatException e) {
	    // Bad numbers become IllegalArgumentException, which getRemote catches along with any
	    // other exception.
	    throw new IllegalArgumentException("Bad attribute in <Values> " +
	    	    "element of remote stat response: " + e.toString());
	} 
    }

/*
 * Routine to execute query over a list of servers.
 *
 * If a list of localServers is set, the query is restricted to those
 * servers by appending a condition on clusterId and serverId.
 * If no servers list, the query is run unrestricted.
 */
private void executeQueryServers (String query, String tableName, int opt) {
	
	// True only for MERGE_MINDATE and MERGE_MAXDATE; it decides whether executeQuery reads column
	// 2 as a timestamp or as an integer.
	boolean retDates = false;
	if (opt == MERGE_SUM ||
	    opt == MERGE_MAX ||
	    opt == MERGE_MIN) {
	    retDates = false;
	}
	else retDates = true;
		
	// With a null list the query runs on all rows; with an empty list nothing runs and the result
	// is whatever getStatsSummary merged.
	if (localServers == null) {   
	    if (executeQuery(query, tableName, retDates)) {
	        mergeResults(opt);
	    }
	}
	// Run a single query restricted to the servers in the list.  Results
	// of query must have single 1 by 1 result set (e.g., count)
	else if (localServers.size() > 0) {
		
	    String sidString = "";
    	    for (int i = 0; i < localServers.size(); i++) {
    		if (i > 0) {
    		    sidString += " OR ";
    		}
    		ServerIdentification sid = (ServerIdentification)localServers.get(i);
    		
		String cluster = null;
		// An empty cluster ID is matched with IS NULL when DB.dbMgrType is 3, and compared as a
		// string otherwise.
		if (sid.getClusterId().equals("") &&
		    DB.dbMgrType == 3) {
		    cluster = tableName + ".clusterId is NULL";
		}
		else {
		    cluster = tableName + ".clusterId = '" + escapeSql(sid.getClusterId()) + "'";
		}
		    
    		// For servers (c1, s1) and (c2, s2) in StatMessage this builds "(StatMessage.clusterId
    		// = 'c1' AND StatMessage.serverId = 's1') OR (StatMessage.clusterId = 'c2' AND ...)",
    		// which is then ANDed onto the query, so the query must end inside its WHERE clause.
    		sidString += " (" + cluster + " AND " + 
    			     tableName + ".serverId = '" + escapeSql(sid.getServerId()) + "') ";
    	    }
	    if (!sidString.equals("")) {
		    query += " AND (" + sidString + ") ";
	    }
	    
            if (executeQuery(query, tableName, retDates)) {
        	mergeResults(opt);
	    }
	} 
}

/**
 * Folds newStatInt or newStatDate into the current values. MIN treats a current 0 as unset:
 * current 0 and new 120 give 120, and a later 80 gives 80. Date modes ignore a null new date and
 * take the first non-null one as is.
 */
private void mergeResults (int opt) {
    switch (opt) {
    	case MERGE_SUM:
	    currStatInt += newStatInt;
	    break;
    	case MERGE_MIN:
    	    if (currStatInt == 0 || newStatInt < currStatInt) {
	        currStatInt  = newStatInt;
    	    }
	    break;
    	case MERGE_MAX:
    	    if (newStatInt > currStatInt)  {
	        currStatInt = newStatInt;
    	    }
	    break;
	case MERGE_MINDATE:
	    if (newStatDate != null) {
            	if (currStatDate == null) 
            	    currStatDate = newStatDate;
            	else 
            	    if (newStatDate.before(currStatDate))
            	        currStatDate = newStatDate;
	    }
	    break;
	case MERGE_MAXDATE:
	    if (newStatDate != null) {
            	if (currStatDate == null) 
            	    currStatDate = newStatDate;
            	else 
            	    if (newStatDate.after(currStatDate))
            	        currStatDate = newStatDate;
	    }
	    break;
	}		
}

/**
* Execute a partial SQL query on stats table.
* 
* @param statSql String partial query to run against stats table
*/
private boolean executeQuery(String statSql, String tableName, boolean returnDate) {
// Turns "SELECT x FROM t WHERE ..." into "SELECT MAX(t.ID), x FROM t WHERE ... AND t.ID > last",
// dropping the six characters of SELECT. For example, with last ID 40, a COUNT(*) query becomes
// "SELECT MAX(StatMessage.ID),  COUNT(*) FROM StatMessage WHERE ... AND StatMessage.ID > 40".
if (statSql.startsWith("SELECT") == false) {
    throw new IllegalArgumentException("Error in net.syralia.dp.db.GenDeviceStats: SQL query " +
	    "does not begin with \"SELECT\": " + statSql);
}

String deviceId = "";
String constraint = "";
newMaxId = 0;

if (currentSummary != null) {
    deviceId = tableName + ".ID > " + currentSummary.getLastId();
    // Added at the very end, after any server condition, so it relies on the query already having
    // a WHERE clause, which every query built here has.
    constraint += " AND " + deviceId;
}

String sql = "SELECT MAX(" + tableName + ".ID)" + ", " + statSql.substring(6) + constraint;

    try {
        ResultSet rs = theDb.executeQuery(sql);
        if (rs.next() == false) {
            return false;
        }
        // MAX over no rows is SQL NULL, which getInt returns as 0, so zero here means no new rows
        // and nothing to merge.
        newMaxId = rs.getInt(1);
        if (newMaxId == 0) {
            return false;
        }
        if (returnDate) {
            newStatDate = null;
            Timestamp dt = rs.getTimestamp(2);
            // In date mode the integer result is zeroed, so the stored statvalue is 0 for date
            // statistics.
            newStatInt = 0;
            if (dt != null) {
        	newStatDate = dt;
            }
        }
        else {
            newStatInt = rs.getInt(2); 
        }
    }
    catch (SQLException e) {
        // A failed query is logged and reported as no result, so the running value keeps what
        // stored rows and remote replies gave.
        Log.log(this, "Error in net.syralia.dp.db.GenDeviceStats: " +
            e.toString(),
                4, 16);
		    return false;
    }
    finally {
	// Closing in finally releases the ConfigDB connection whether the query succeeded, returned
	// early or failed.
	theDb.close();
    }

    return true;
}

/**
 * Results of the most recent gen call; currStatDate is set only by the date statistics.
 */
public int getCurrStatInt() {
    return currStatInt;
}

public Date getCurrStatDate() {
    return currStatDate;
}
}
