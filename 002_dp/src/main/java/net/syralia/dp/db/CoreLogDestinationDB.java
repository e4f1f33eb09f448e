package net.syralia.dp.db;

import java.util.Iterator;

import net.syralia.util.log.CoreLogDestination;
import net.syralia.util.log.LogEntry;
import net.syralia.util.log.LogFilter;
import net.syralia.util.log.ThreadLogInfo;

/**
 * Log destination that writes buffered and per-thread entries to the configuration database.
 */
public class CoreLogDestinationDB extends CoreLogDestination
{  
  private LogDestinationDB ldb = null;
  
  /* Constructs a database destination for log entries using the given level and filters.
  */
  public CoreLogDestinationDB(int lvl, LogFilter data, LogFilter alarm) 
  { 
    super(lvl, data, alarm);
    ldb = new LogDestinationDB();
  }

 /* Dumps the current buffer's data to the database; stops at the first failed write.
 */
 protected boolean dumpBuffer() {
  // Stops at the first failed write and reports failure; entries after it stay unwritten.
  LogEntry entry = null;
  for(Iterator iter = cb.iterator(); iter.hasNext(); ) {
   entry = (LogEntry)iter.next();
   if (!ldb.write(entry)) return false;
  }
  return true;
 }


 /* Dumps the entries belonging to the specific thread to the database.
 */
 protected boolean dumpThread(ThreadLogInfo ti){ return ti.dumpLogs(ldb); }

}
