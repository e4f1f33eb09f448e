/*
 * Totals the same per-pair value that SessionDuration averages: for each type 1 row and type 2 row
 * sharing an evtId, the int-cast time difference divided by 300.
 */
package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;

public class SessionDurationTotal {
  private StatLogQuery query;

  public SessionDurationTotal(StatLogQuery query) {
    this.query = query;
  }

  /**
   * Perform a query.
   */
  public int query() throws Statistics.QueryException {
    try {
      query.current("");
      return getTotalSessionDuration();
    } catch (SQLException e) {
      throw new Statistics.QueryException(e.toString());
    }
  }

  public int getTotalSessionDuration() throws SQLException {
    // Only SM1, the type 1 row, is tested against the interval.
    String sql = "SELECT SUM(nn) FROM (SELECT " +
    "nn = (CAST(CAST( SM2.time AS binary) AS int) -  CAST(CAST( SM1.time AS binary) AS int))/300" +
    " FROM StatMessage SM1, StatMessage SM2 "
    + " WHERE (SM1.type = "+1+" AND SM2.type = "+2
    + " AND SM1.evtId = SM2.evtId"
    + query.getInterval("SM1") + ")) zz" + " ;";

    ResultSet res = query.execute(sql);
    res.next();
    // With no pairs in the interval SUM gives NULL, which getInt returns as 0.
    return res.getInt(1);
  }
}
