package net.syralia.dp.db;

import java.util.ArrayList;

import net.syralia.util.log.LogEntry;
import net.syralia.util.log.db.LogEntrySQLObj;

/**
 * LogEntrySQLObj that exposes its servers and converts itself into a LogFilterDB.
 */
public class LogFilterBuilder extends LogEntrySQLObj {
	
	public LogFilterBuilder(LogEntrySQLObj lf) {
		super(lf);
	}
	
	public ArrayList getServers() {
		return servers;
	}
	
	
	/**
	 * here we transform the server's version of the object into the log archive version of the object
	 */
	public LogFilterDB getLogFilter(int maxNb,LogEntry l,ArrayList servers) {
		LogFilterDB logFilter = new LogFilterDB();

		logFilter.setClassName(className);
		logFilter.setSeverity(sev);
		logFilter.setKeywords(anyKeyw);
		logFilter.setMustKeywords(allKeyw);
		logFilter.setThread(thread);
		logFilter.setClassName(className);
		logFilter.setMsg(msgSubstr);
		logFilter.setTimeStart(startInterval);
		logFilter.setTimeEnd(endInterval);
		logFilter.setTag(tag);
		logFilter.setId(recId);
		logFilter.setMaxNb(maxNb);
	    if(l != null) {
	    	logFilter.setLastShown(l.getName(), l.getTime());
	    }
	    logFilter.setDescending(!isAscending());
	    logFilter.setServers(servers);
		
	    return logFilter;
	}
	


}
