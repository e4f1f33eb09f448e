/*
 * Builds a new LogEntrySQLObj from this filter's fields, including the paging position (last id
 * and time) and the server list.
 */
package net.syralia.dp.db;

import net.syralia.util.log.LogArchiveFilter;
import net.syralia.util.log.db.LogEntrySQLObj;

/**
 * LogArchiveFilter that can produce the equivalent LogEntrySQLObj to query the database with.
 */

public class LogFilterDB extends LogArchiveFilter {

    public LogEntrySQLObj getSql() {
	    LogEntrySQLObj o = new LogEntrySQLObj();

	    // The flag is negated, so a true order yields a descending query.
	    o.setAscending(!order);
	    o.setLastId(lastId);
	    o.setLastTime(lastTime);
	    o.setSeverity(severity);
	    o.setAnyKeyword(keywords);
	    o.setAllKeywords(mustKeywords);
	    o.setThread(thread);
	    o.setClassName(className);
	    o.setMsgSubstr(msg);
	    o.setStartInterval(timeStart);
	    o.setEndInterval(timeEnd);
	    o.setRecId(id);
	    o.setTag(tag);
	    o.setServers(servers);
    	return o;
    }
    

	
}
