/*
 * Sums DB.dateDiff over each type 1 row carrying the device id in valueStr and the type 2 row
 * sharing its evtId; only the type 1 row's time is checked against the interval.
 */
package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;
import net.syralia.util.db.DB;

public class SessionDevDurationTotal {
  private StatLogQuery query;
  private String devId;

  public SessionDevDurationTotal(StatLogQuery query, String devId) {
    this.query = query;
    this.devId = devId;
  }

  /**
   * Perform a query.
   */
  public int query() throws Statistics.QueryException {
    try {
      query.current("");
      return getTotalDevSessionDuration();
    } catch (SQLException e) {
      throw new Statistics.QueryException(e.toString());
    }
  }

  public int getTotalDevSessionDuration() throws SQLException {

    // Quotes are doubled so the device id stays a literal
    String safeDevId = (devId == null) ? null : devId.replace("'", "''");

    // A type 1 row with no type 2 row of the same evtId contributes nothing, since the join needs
    // both rows.
    String sql = "SELECT SUM ("+ DB.dateDiff("SM1.time", "SM2.time") +") " +
        " FROM StatMessage SM1, StatMessage SM2 " +
        " WHERE (SM1.type = " + 1 +
        " AND SM1.valueStr = '" + safeDevId + "'" +
        " AND SM2.type = " + 2 +
        " AND SM1.evtId = SM2.evtId" + query.getInterval("SM1")
        + ")";

    ResultSet res = query.execute(sql);
    res.next();
    // SUM over no matching pairs is SQL NULL, which getInt reports as 0.
    return res.getInt(1);
  }
}
