package net.syralia.dp.db;

import net.syralia.util.log.Log;
import net.syralia.util.log.LogDestination;
import net.syralia.util.log.LogEntry;
import net.syralia.util.log.StatMessage;

/**
 * The class that saves StatMessages in the database.
 *
 */
public class StatLogDestination implements LogDestination {
	/**
	 * Saves StatMessage entries with the entry's time; other entries are ignored.
	 */
	public synchronized boolean write(LogEntry entry) {
		String errMsg = null;
		if (!(entry.getMsg() instanceof StatMessage)) {
			//only StatMessages are saved
			return true;
		}
    
		try {
			ConfigDB cdb = new ConfigDB();
			StatMessage msg = (StatMessage)entry.getMsg();
			// The stored time is the entry's time, not any time already set on the message.
			msg.setTime(entry.getTime());
      
			// Any exception is logged and reported as false, so the caller never receives it.
			return cdb.statMessage.add(msg, false);
		}
		catch (Exception e) {
			errMsg = e.toString();
			Log.log(this, "write() "+errMsg, 4, 16);
			return false;
		}
	}
 }
