package net.syralia.dp.db;

import java.util.ArrayList;
import java.util.HashMap;

import net.syralia.util.db.DisplayListSource;
import net.syralia.util.db.SQLObj;
import net.syralia.util.log.LogArchive;
import net.syralia.util.log.LogArchiveFilter;
import net.syralia.util.log.LogEntry;
import net.syralia.util.log.db.LogEntrySQLObj;

/**
 * This object uses several log sources to get the data through each one
 * individually and then merge it by time stamps.
 * 
 * This is implemented as a DisplayListSource to interface with the displayListNavigator
 */

public class LogArchiveMerger implements DisplayListSource {
	
	protected LogArchive logArchive = null;
	protected LogArchiveFilter filter = null;
	
	public LogArchiveMerger(LogArchive via) {
		logArchive = via;
	}
	
	protected LogBuffers logBuffers = null;
	protected HashMap errors = null;
	
	// the servers to query are taken from the filter itself
	public ArrayList getList(SQLObj ff,int maxNb) {
	    LogEntrySQLObj f = (LogEntrySQLObj)ff;
	    LogFilterBuilder o = new LogFilterBuilder(f);
		// get the list of servers to query
	    ServersListManager slm = new ServersListManager();
	    ArrayList servers = o.getServers();
	    slm.setServers(servers);

	    LogEntry j = (LogEntry)f.getLastItem(); 
	    if(j==null) {
	    	// beginning of the search, redo the buffers
		    logBuffers = new LogBuffers(slm);
	    }
	    
	    logBuffers.getData(f,maxNb);
	    errors = logBuffers.errors;
	    logBuffers.genResults(f,maxNb);
		return logBuffers.results;
	}

	/**
	 * Returns 0 until getList has built the buffers.
	 */
	public int getCount(SQLObj ff) {
		if(logBuffers != null) return logBuffers.getCount();
		else return 0;
	}

	public HashMap getErrors() {
		return errors;
	}
	
	
	/**
	 * Source 0 is always the local database source, and the remote sources follow it. getData and
	 * the merge rely on this order.
	 */
	class LogBuffers {
		public ArrayList logSources = new ArrayList();
		public ArrayList results = new ArrayList();
		public ArrayList resSources = new ArrayList(); 
		public HashMap errors = null;
		private LogEntry nextLog = null;
		private int nextSource = 0;
		
		public LogBuffers( ServersListManager slm ) {
			// create the local logsource
		    ArrayList localDbServers = slm.localDbServers();
		    LogSource localLogSource = new LogSource(localDbServers);
		    logSources.add(localLogSource);
		    // create all the remote logsources
		    ArrayList remoteTargets = slm.remoteTargets();
		    for(int i=0;i<remoteTargets.size();i++) {
		    	Server r = (Server)remoteTargets.get(i);
		    	// for this one, find the servers that we should send along to remote
		    	ArrayList remoteServers = slm.getTargetServers(r);
			    LogSource ls = new LogSource(r,remoteServers);
			    logSources.add(ls);
		    }
		}
		
		public void getData(LogEntrySQLObj o,int maxNb) {
		    LogSource localLogSource = (LogSource)logSources.get(0);
		    // Only the local source gets true for the last argument; errors are gathered from
		    // remote sources only.
		    localLogSource.getLogs(o,maxNb,results,true);
		    for(int i=1;i<logSources.size();i++) {
		    	LogSource ls = (LogSource)logSources.get(i);
		    	ls.getLogs(o,maxNb,results,false);
		    	HashMap errs = ls.getErrors();
		    	if(errs != null) {
		    		// Errors from later sources overwrite earlier ones with the same key.
		    		if(errors == null) errors = new HashMap();
		    		errors.putAll(errs);
		    	}
		    }
		}
		
		public void genResults(LogEntrySQLObj o,int maxNb) {
			results = new ArrayList();
			resSources = new ArrayList(); 
			// Returns at most maxNb entries and stops early once every source is exhausted.
			for(int i=0;i<maxNb;i++) {
				getNext(o.isAscending());
				if(nextLog != null) {
					results.add(nextLog);
					resSources.add(new Integer(nextSource));
				}else{
					break;
				}
			}
		}

		public int getCount() {
			int nb=0;
			for(int i=0;i<logSources.size();i++) {
		    	LogSource ls = (LogSource)logSources.get(i);
		    	nb += ls.getTotal();
		    }
		    return nb;
		}

		/**
		 * Takes the first source that has an entry, then lets each later source replace it when
		 * its getNext(ascending, current) returns an entry. This k-way merge yields entries in
		 * time order across sources.
		 */
		private void getNext(boolean ascending) {
			nextLog = null;
			nextSource = 0;
		    for(nextSource=0; nextSource < logSources.size(); nextSource++) {
			    LogSource ls = (LogSource)logSources.get(nextSource);
			    nextLog = ls.getNext();
			    if(nextLog != null) break;
		    }

		    for(int i=nextSource+1; i<logSources.size(); i++) {
		    	LogSource ls = (LogSource)logSources.get(i);
		    	LogEntry next = ls.getNext(ascending,nextLog);
		    	if(next != null) {
		    		nextLog = next;
		    		nextSource = i;
		    	}
		    }
		    
		    // when we get here, we have the next parameters
		    if(nextLog != null) ((LogSource)logSources.get(nextSource)).lastMerged++;
		}

	} // end LogBuffers
	
	
}
