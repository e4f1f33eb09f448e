package net.syralia.dp.db;

import java.util.Iterator;

import net.syralia.util.log.CoreLogDestination;
import net.syralia.util.log.LogEntry;
import net.syralia.util.log.LogFilter;
import net.syralia.util.log.ThreadLogInfo;

/**
 * Log destination that forwards buffered and per-thread entries to a CMC.
 */
public class CoreLogDestinationCMC extends CoreLogDestination {
 private LogDestinationCMC ldb = null;
 private String cmcname = null;
 private String ourname = null;
  
/* Constructs a CMC destination for log entries using the given level and filters for data and alarm entries.
*/ 
 public CoreLogDestinationCMC(String u, String o, int lvl, LogFilter data, LogFilter alarm) 
 { 
  // The cmcname and ourname fields are never set; the names go only to LogDestinationCMC.
  super(lvl, data, alarm);
  ldb = new LogDestinationCMC(u, o);
 }


 /* This override writes the buffer's entries to the CMC destination; stops at the first failed write.
 */
 protected boolean dumpBuffer() {
  // Returns false at the first failed write, so later entries are not attempted; the buffer itself
  // is not changed here.
  LogEntry entry = null;
  for(Iterator iter = cb.iterator(); iter.hasNext(); ) {
   entry = (LogEntry)iter.next();
   if (!ldb.write(entry)) return false;
  }
  return true;
 }


 /* This override dumps the entries belonging to the specific thread to the CMC destination.
 */
 protected boolean dumpThread(ThreadLogInfo ti){ return ti.dumpLogs(ldb); }
}
