package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;
import net.syralia.util.log.StatMessage;
import net.syralia.util.log.db.StatMessageSQLObj;

//
// Generate device summaries (SummaryInfo table) from the stats log.
//

public class GenDeviceSummaries {

  /**
   * Row ID in SummaryInfo that records where the last finished pass stopped in StatMessage.
   */
  private static final int COMPLETED_GEN = 0;
  /**
   * Row ID in SummaryInfo for the pass in progress: last device done plus the StatMessage ID cap
   * fixed when the pass began.
   */
  private static final int CURRENT_GEN = 1;

  /**
   * An empty lastId means no pass is in progress; a non-empty one resumes after that device.
   */
  private String lastId = "";
  int statId = 0;
  int lastStatId = 0;

  private ConfigDB theDb;
  private StatMessageSQLObj smsql;
  private StatMessage sm;
  
  public GenDeviceSummaries() {
  
    theDb = new ConfigDB();
    smsql = new StatMessageSQLObj();
    sm = null;
  
  }

  //
  // Generate all device summaries from the last one done to the
  // last device in the stats table.
  //

  public void generate() {
    
    String query;
    ResultSet theRs;
    StatMessage curm = null;
    
    try {

    // Get the last device done and corresponding statId from previous round
    // and use this info to start with the next device.
    
      query = "SELECT devId, statId from SummaryInfo WHERE ID = " + CURRENT_GEN;
      theRs = theDb.executeQuery(query);
      // With no CURRENT_GEN row, lastId stays empty and statId stays 0, so a fresh pass is started
      // below.
      if (theRs.next()) {
        lastId = theRs.getString(1);
        statId = theRs.getInt(2);
      }
      
    }
    catch (SQLException e) {
      Log.log(this, "GenDeviceSummaries: Unable to read " +
        "SummaryInfo: " + e.toString(), 4, 513);
      return;
    }
    finally {
      theDb.close();
    }
    
    // If current generation has not started, set the current generation
    // statId from the highest stat message id and start scanning after the
    // message the last completed generation stopped at.

    if (lastId.equals("")) {

      try {

        query = "SELECT MAX(ID) FROM StatMessage";
        theRs = theDb.executeQuery(query);
        if (theRs.next()) {
          statId = theRs.getInt(1);
        }

        query = "SELECT statId from SummaryInfo WHERE ID = " + COMPLETED_GEN;
        theRs = theDb.executeQuery(query);
        // If summary exists get last stat row it used
        lastStatId = 0;
        if (theRs.next()) {
          lastStatId = theRs.getInt(1);
        }

        // If no new stats to process, done
        if (statId <= lastStatId) {
          return;
        }

        // The message at the completed mark becomes the scan start point, so only rows after it
        // are read.
        curm = (StatMessage) theDb.statMessage.get("" + lastStatId);
        // The cap is stored before any device is processed, so a later resumed run reads it back
        // instead of recomputing it.
        query = "UPDATE SummaryInfo SET statId = " + statId + " WHERE ID = " + CURRENT_GEN;
        theDb.executeUpdate(query);

      }
      catch (SQLException e) {
        Log.log(this, "GenDeviceSummaries:" + e.toString(), 
          4, 513);
        return;
      }
      finally {
        theDb.close();
      }
    }
      
    // Read the next client from the stats table
    
    smsql.setLastItem(curm);
    // Only messages of types 6 and 5 name devices to summarise; the same two types are pruned in
    // removeIndividualStats.
    int typesa[] = {6, 5};
    smsql.setTypes(typesa);
    smsql.setMaxId(statId);
    // Each pass of the loop fetches one message for the device after lastId, below the cap, until
    // none is left.
    do {
      smsql.setLastDevId(lastId);
      // Limits the lookup to a single row; the limit is reset right after so later queries on the
      // shared connection are not cut to one row.
      theDb.setMaxRows(1);
      sm = (StatMessage) theDb.statMessage.get(smsql);
      theDb.setMaxRows(0);
      theDb.close();
      if (sm != null) {
        lastId = sm.getValueStr();
  
        GenDeviceStats gds = new GenDeviceStats(lastId);
        try {
          gds.updateAllSummaries();
          
          // The device is recorded as done only after its summaries succeed, so a failure here
          // causes the device to be redone on the next run.
          query = "UPDATE SummaryInfo SET devId = '" + escapeSql(lastId) + "'" +
            " WHERE ID = " + CURRENT_GEN; 
          theDb.executeUpdate(query); 

          removeIndividualStats(lastId);
            
        }
        catch (SQLException e) {
          Log.log(this, "GenDeviceSummaries unable to update " +
            "SummaryInfo:" + e.toString(),
            4, 513);
          // On failure the current-generation row is kept, so the next run resumes from the last
          // device recorded.
          return;
        }
        finally {
          theDb.close();
        }

      }
    } while (sm != null);

    // The completed mark moves up and the current row is cleared only after every device is done;
    // clearing it also makes the next run start a fresh pass.
    try {
    
      // Update completed generation statId
      query = "UPDATE SummaryInfo SET statId = " + statId +
          " WHERE ID = " + COMPLETED_GEN;
      theDb.executeUpdate(query);

      // Reset current generation values
      query = "UPDATE SummaryInfo SET devId = '', statId = 0" +
          " WHERE ID = " + CURRENT_GEN;
      theDb.executeUpdate(query);

    }
    catch (SQLException e) {
      Log.log(this, "GenDeviceSummaries unable to update " +
        "SummaryInfo:" + e.toString(),
        4, 513);
      return;
    }
    finally {
      theDb.close();
    }

    
  }
  
  //
  // All summaries for this device are done - toss the corresponding stat entries
  // older than the retention period before the first server summary.
  //
  // Only keep connection info for requested amount of time (7 days by default). Keep 
  // other information forever.
  //
  
  private void removeIndividualStats(String devId) throws SQLException {
  
    String query;
    ConfigDB cdb = new ConfigDB();
    try {
    // Stats are pruned relative to the first server summary, not to the current time.
    Date min = GenServerStats.getFirstServSummaryDone(cdb);
    if (min == null) {
      // No server summary done, can not delete details until one is done
      return;
    }
    
    query = "DELETE FROM StatMessage" + 
      " WHERE " +
        " (type = 5 OR" +
        " type = 6)" +
        " AND valueStr = '" + escapeSql(devId) + "'" +
        " AND time < ? " +
        " AND ID <= " + statId;
    
    long timeMark = min.getTime();
    
    long minReportDayInterval = PropertiesManager.getInstance().getNumericProperty("server.report.connretention", 7); 
    // A retention of 0 days switches pruning off entirely rather than deleting everything.
    if (minReportDayInterval == 0)
      return;
    // Example: a 7 day retention gives 7 * 86,400,000 = 604,800,000 ms before the first server
    // summary. The first factor is a long, so the product does not overflow int.
    Timestamp ts = new Timestamp(timeMark - (minReportDayInterval * 24 * 60 * 60 * 1000));
    cdb.executeUpdate(query, ts);
    }
    finally {
      cdb.close();
    }
    
  }

  // Double single quotes so the value can be embedded in a SQL string literal
  private static String escapeSql(String value) {
    // Only single quotes are handled; a null value stays null, and concatenating it gives the text
    // "null".
    return value == null ? null : value.replace("'", "''");
  }
  
}
