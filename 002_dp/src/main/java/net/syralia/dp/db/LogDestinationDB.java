package net.syralia.dp.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.util.db.DB;
import net.syralia.util.log.LogArchive;
import net.syralia.util.log.LogArchiveFilter;
import net.syralia.util.log.LogClass;
import net.syralia.util.log.LogDestination;
import net.syralia.util.log.LogEntry;
import net.syralia.util.log.db.LogClassSQLObj;
import net.syralia.util.log.db.LogEntrySQLObj;

/**
 * This object is the destination for server's logs when the center has
 * not been chosen to collect them. 
 */
public class LogDestinationDB implements LogDestination, LogArchive {

	public LogDestinationDB() {
	}
	


	private boolean writingToLog = false;
	
	/**
	 * write one entry to the database
	 * 
	 * return success
	 */
	public synchronized boolean write(LogEntry e) {
		// avoid reentrancy
		if( writingToLog ) return false;
		writingToLog = true;
		boolean ret = writeToDb(e);
		writingToLog = false;
		return ret;
	}
	
	/**
	 * Writes one entry, registering its class name and splitting long messages into overflow entries.
	 */
	public static boolean writeToDb(LogEntry e) {
		ConfigDB theDB = null;
		try {

    	  theDB = new ConfigDB();
        // keep only the simple class name of the caller
        String className = e.getCallerName();
        if(className == null || className.equals("")) {
          className = "<none>";
          e.setCallerName(className);
        }
        int dotIdx = className.lastIndexOf('.');
        if(dotIdx != -1) {
          className = className.substring(dotIdx+1);
          e.setCallerName(className);
        }
			// insert the class
			LogClass cls = (LogClass)theDB.logClass.get(className);
			if(cls == null) {
				cls = new LogClass(className);
				// A class name is stored once, before the first entry that references it.
				if(!theDB.logClass.add(cls,true)) return false;
			}

			// An unknown DBMS type leaves the limit at 0, and getOverflow then decides how a 0
			// limit splits the message.
			int maxChars = 0;  // maximum message size per row for the DBMS type
      if(DB.getDBMSType() == 1) {
            maxChars = 5900;
      }
      if(DB.getDBMSType() == 2) {
            maxChars = 6900;
      }
      if(DB.getDBMSType() == 3) {
            maxChars = 4000;
      }
			// Each pass stores one chunk and continues with the remainder, so a long message
			// becomes several rows. A failure partway leaves the earlier chunks stored.
			do {
				LogEntry oo = e.getOverflow(maxChars);
				if(!theDB.logEntry.add(e,false)) return false;
				e = oo;
			}while(e != null);

			return true;
		}catch(Exception ee) {
			ee.toString();
			return false;
		} finally {
			if(theDB != null) theDB.close();
		}
	}

	/**
	 * Get the entries matching the filter, limited to the filter's maximum number
	 */
	public synchronized ArrayList getEntries(LogArchiveFilter ff) {
		ConfigDB theDB = new ConfigDB();
		LogFilterDB f = (LogFilterDB)ff;
		LogEntrySQLObj o = f.getSql();
		theDB.setMaxRows(f.getMaxNb());
		ArrayList ret = theDB.logEntry.getList(o);
		// The row limit is reset so the next user of this ConfigDB is not capped.
		theDB.setMaxRows(0);
		theDB.close();
		return ret;
	}

	public int getCount(LogArchiveFilter ff) {
		ConfigDB theDB = new ConfigDB();
		LogFilterDB f = (LogFilterDB)ff;
		LogEntrySQLObj o = f.getSql();
		int nb = theDB.logEntry.getCount(o);
		theDB.close();
		return nb;
	}


	public int getTotal(LogArchiveFilter ff) {
		ConfigDB theDB = new ConfigDB();
		LogFilterDB f = (LogFilterDB)ff;
		LogEntrySQLObj o = f.getSql();
		// Clearing the last item counts the whole filtered set rather than only the rows after the
		// current page.
		o.setLastItem(null);
		int total = theDB.logEntry.getCount(o);
		theDB.close();
		return total;
	}


	/**
	 * get all the class names
	 */
	public synchronized ArrayList getClassNames() {
		ConfigDB theDB = new ConfigDB();
		
		LogClassSQLObj o = new LogClassSQLObj();
		o.setAscending(true);
		return theDB.logClass.getList(o);
	}

	/**
	 * Clear all the records
	 */
	public synchronized boolean clear() {
		ConfigDB theDB = new ConfigDB();
		
		boolean ret = false;
		// Entries are deleted before classes inside one transaction, so no class is removed while
		// entries still reference it.
		ret = theDB.startTransaction();
		if( ret ) ret = theDB.logEntry.delete();
		if( ret ) ret = theDB.logClass.delete();
		if( ret ) ret = theDB.commitTransaction();
		else theDB.rollbackTransaction();
		return ret;
	}

	/**
	 * keep only the newest nb records, delete ALL others.
	 */
	public int trim(int nb) throws SQLException {
		String trimSelectQuery = null;
    if(DB.getDBMSType() == 1) {
		// The inner query picks the newest nb rows, and the outer order puts the oldest of those
		// first. Its (time, ID) pair is the cutoff for the delete.
		trimSelectQuery = "SELECT TT.ID, TT.time "+
							"FROM (SELECT TOP "+nb+" ID, time "+
							"FROM LogEntry "+
							"ORDER BY time DESC, ID DESC) AS TT "+
							"ORDER BY TT.time, TT.ID";
    }
    if(DB.getDBMSType() == 2) {
    trimSelectQuery =
    "SELECT TT.ID, TT.time " +
    "FROM (SELECT ID, time " +
    "FROM LogEntry " +
    "ORDER BY time DESC, ID DESC LIMIT "+nb+") AS TT "+
    "ORDER BY TT.time, TT.ID";
    }
    if(DB.getDBMSType() == 3) {
      trimSelectQuery = "SELECT TT.ID, TT.time FROM "+
        "(SELECT * FROM (SELECT ID, time FROM LogEntry "+
        "ORDER BY time DESC, ID DESC) WHERE ROWNUM <= "+nb+" ) TT "+
        "ORDER BY TT.time, TT.ID";
    }

	ConfigDB theDB = new ConfigDB();
	// Only the first row, which is the cutoff, is needed.
	theDB.setMaxRows(1);
	
	ResultSet rs = theDB.executeQuery(trimSelectQuery);
	int trimed = 0;
	// With no rows, for example nb = 0 or an empty table, nothing is deleted.
	if(rs.next()) {
		int id = rs.getInt(1);
		Timestamp time = rs.getTimestamp(2);
		// delete everything before time or (time == passed time and ID < passed ID)
		String deleteQuery =	"DELETE FROM LogEntry "+
								"WHERE time < ? "+
								"OR time = ? AND ID < ?";
		PreparedStatement st = theDB.con.prepareStatement(deleteQuery);
		st.setTimestamp(1,time);
		st.setTimestamp(2,time);
		st.setInt(3,id);
		trimed = st.executeUpdate();
	}
	
	theDB.close();
	return trimed;
	}

	
	/**
	 * keep only the records since some date, and delete ALL others.
	 */
	public int trim(Date date) throws SQLException {
		int trimed = 0;
	
		ConfigDB theDB = new ConfigDB();

		Timestamp time = new Timestamp(date.getTime());
		
		// delete everything before time
		String deleteQuery =	"DELETE FROM LogEntry "+
								"WHERE time < ? ";

		// Rows at exactly the given date are kept.
		PreparedStatement st = theDB.con.prepareStatement(deleteQuery);
		st.setTimestamp(1,time);
		trimed = st.executeUpdate();
		
		return trimed;
	}


}
