/*
 * Counts StatMessage rows of type 1 whose subType is 1 or 2, within the shared query's time
 * interval.
 */
package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;

public class ModemSessions {
  private StatLogQuery query;

  public ModemSessions(StatLogQuery query) {
    this.query = query;
  }

  /**
   * Perform a query.
   */
  public int query() throws Statistics.QueryException {
    try {
      query.current("");
      return getModemSessions();
    } catch (SQLException e) {
      throw new Statistics.QueryException(e.toString());
    }
  }

  public int getModemSessions() throws SQLException {
    // The OR is parenthesised because the interval conditions are appended with AND; without the
    // parentheses they would bind only to the subType 2 test.
    String sql = "SELECT COUNT(*) FROM StatMessage"
        + " WHERE type = "+1+" AND ( subType = "
        + 1 + " OR "
        + " subType = "+2+")"
        + query.getInterval("StatMessage")
        + ";";

    ResultSet res = query.execute(sql);
    res.next();
    int ret = res.getInt(1);
    query.workaround(res);
    return ret;
 }
}
