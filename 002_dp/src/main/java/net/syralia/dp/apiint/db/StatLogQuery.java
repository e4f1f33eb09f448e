package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.syralia.dp.db.ConfigDB;

/**
 * Holds paging state shared by the query classes: the query type, a resume mark, the group size
 * and a more-rows flag.
 */
public class StatLogQuery {

  private ConfigDB theDB;

  private String currentQuery; // Keeps the type of the current query
  private String currentMarkStr; // Keeps track of where the current query's last group ended.

  private int groupSize; // Size of the group to be return on each query

  private boolean hasMore; // Indicates if a query result has more elements than the ones returned

  private Date startInterval;
  private Date endInterval;

  /**
   * Constructs a StatLogQuery to query DB for different stats: average duration, average failures,
   * ...
   */
  public StatLogQuery() {
    // When no database is configured, theDB stays null and execute fails.
    if (ConfigDB.hasDatabase()) theDB = new ConfigDB();
    reset();
  }

  public ResultSet execute(String sql) throws java.sql.SQLException {
    theDB.getStatement();

    // One row more than the group size is requested, so a caller can see that another group
    // exists; 0 means no limit.
    if (groupSize > 0)  theDB.setMaxRows(groupSize + 1);
    else  theDB.setMaxRows(0);

    ResultSet res = theDB.executeQuery(sql);

    if (groupSize > 0) theDB.setMaxRows(0);
    // Reset for each query; the caller sets it again if an extra row is found.
    hasMore = false;

    // The returned ResultSet is read after this close, so the behaviour depends on what
    // ConfigDB.close does.
    theDB.close(); // close after the query has been executed.
    return res;
  }

  public void current(String type) {
    // Switching to a different query type clears the mark, so paging restarts; repeating the same
    // type keeps it.
    if (!currentQuery.equals(type)) {
      currentQuery = type;
      currentMarkStr = "";
    }
  }

  public String getMark() { return currentMarkStr; }
  public void setMark(String mark) { currentMarkStr = mark; }

  public void setHasMore(boolean more) { hasMore = more; }

  public Date getBeg() { return startInterval; }
  public Date getEnd() { return endInterval; }

  public int getGroupSize() { return groupSize; }
  public void setGroupSize(int size) { groupSize = size; }

  public void setInterval(Date b, Date e) {
    startInterval = b;
    endInterval = e;
  }

  public void reset() {
    // The default group size is 10 rows per page.
    groupSize = 10;
    currentQuery = "";
    currentMarkStr = "";
    hasMore = false;
  }

  public boolean hasMore() { return hasMore; }

  // Closes the result set and requests a garbage collection
  public void workaround(ResultSet res) {
    if (res != null) {
      try {
        res.close();
      } catch (SQLException e) { /* ignore */
      }
      res = null;
      // Only a request; the JVM may ignore System.gc.
      System.gc();
    }
  }

  /**
   * Returns an SQL fragment that starts with " AND ", or an empty string when no bounds are set;
   * both bounds are inclusive.
   */
  public String getInterval(String table) {
    String sql = "";
    String fecha = "";

    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    if (startInterval != null) {
      fecha = formatter.format(startInterval);
      sql = sql + " AND " + table + ".time >= '" + fecha + "'";
    }
    if (endInterval != null) {
      fecha = formatter.format(endInterval);
      sql = sql + " AND " + table + ".time <= '" + fecha + "'";
    }
    return sql;
  }

}
