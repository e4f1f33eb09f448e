/*
 * Counts StatMessage rows of type 3 inside the shared query's time interval, reporting SQL errors
 * as a QueryException.
 */
package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;

public class SessionFailures {
  private StatLogQuery query;

  public SessionFailures(StatLogQuery query) {
    this.query = query;
  }

  /**
   * Perform a query.
   */
  public int query() throws Statistics.QueryException {
    try {
      // current("") clears the shared mark if another query type was current; this count itself
      // uses no mark.
      query.current("");
      return getSessionFailures();
    } catch (SQLException e) {
      throw new Statistics.QueryException(e.toString());
    }
  }

  public int getSessionFailures() throws SQLException {

    String sql = "SELECT COUNT(*) FROM StatMessage"
        + " WHERE type = " + 3
        + query.getInterval("StatMessage")
        + ";";

    ResultSet res = query.execute(sql);
    res.next();
    return res.getInt(1);
  }
}
