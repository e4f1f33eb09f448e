/*
 * Counts StatMessage rows with type 1 and subType 2 whose valueStr3 starts with the given prefix,
 * within the shared query's time interval.
 */
package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;

public class PBXSessions {
  private StatLogQuery query;
  private String prefix;

  public PBXSessions(StatLogQuery query, String prefix) {
    this.query = query;
    this.prefix = prefix;
  }

  /**
   * Perform a query.
   */
  public int query() throws Statistics.QueryException {
    try {
      query.current("");
      return getPBXSessions();
    } catch (SQLException e) {
      throw new Statistics.QueryException(e.toString());
    }
  }

  public int getPBXSessions() throws SQLException {

    // Quotes are doubled so the prefix stays a literal
    String safePrefix = (prefix == null) ? null : prefix.replace("'", "''");

    // The prefix becomes a LIKE pattern, so prefix 12 matches 1234; a % or _ in the prefix still
    // acts as a wildcard.
    String sql = "SELECT COUNT(*) FROM StatMessage"
        + " WHERE type = "+1+" AND subType = "+2
        + " AND valueStr3 LIKE '" + safePrefix + "%' "
        + query.getInterval("StatMessage")
        + ";";

    ResultSet res = query.execute(sql);
    res.next();
    int ret = res.getInt(1);
    query.workaround(res);
    return ret;
  }
}
