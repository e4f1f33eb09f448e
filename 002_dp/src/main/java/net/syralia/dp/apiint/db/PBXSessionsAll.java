/*
 * Counts every StatMessage row with type 1 and subType 2 in the shared query's time interval,
 * without the valueStr3 prefix filter that PBXSessions applies.
 */
package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;

public class PBXSessionsAll {
  private StatLogQuery query;

  public PBXSessionsAll(StatLogQuery query) {
    this.query = query;
  }

  /**
   * Perform a query.
   */
  public int query() throws Statistics.QueryException {
    try {
      query.current("");
      return getAllPBXSessions();
    } catch (SQLException e) {
      throw new Statistics.QueryException(e.toString());
    }
  }

  public int getAllPBXSessions() throws SQLException {

    String sql = "SELECT COUNT(*) FROM StatMessage"
        + " WHERE type = "+1+" AND subType = "+2+" "
        + query.getInterval("StatMessage")
        + ";";

    ResultSet res = query.execute(sql);
    // COUNT(*) without GROUP BY yields one row, so next() succeeds even when nothing matches.
    res.next();
    return res.getInt(1);
  }
}
