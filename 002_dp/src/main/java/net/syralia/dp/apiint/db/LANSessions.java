/*
 * Counts StatMessage rows with type 1 and subType 3, limited to the shared query's time interval,
 * and reports SQL errors as a QueryException.
 */
package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;

public class LANSessions {
  private StatLogQuery query;

  public LANSessions(StatLogQuery query) {
    this.query = query;
  }

  /**
   * Perform a query.
   */
  public int query() throws Statistics.QueryException {
    try {
      query.current("");
      return getLANSessions();
    } catch (SQLException e) {
      throw new Statistics.QueryException(e.toString());
    }
  }

  public int getLANSessions() throws SQLException {

    // With no interval bounds set, getInterval adds nothing and every matching row is counted.
    String sql = "SELECT COUNT(*) FROM StatMessage"
        + " WHERE type = "+1+" AND subType = "+3
        + query.getInterval("StatMessage")
        + ";";

    ResultSet res = query.execute(sql);
    res.next();
    int ret = res.getInt(1);
    query.workaround(res);
    return ret;
  }
}
