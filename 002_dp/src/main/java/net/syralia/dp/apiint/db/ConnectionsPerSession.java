package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;

public class ConnectionsPerSession {

  private StatLogQuery query;

  public ConnectionsPerSession(StatLogQuery query) {
    this.query = query;
  }

  /**
   * Perform a query.
   */
  public float query() throws Statistics.QueryException {
    // An empty query type resets the paging mark, since this query does not page.
    try {
      query.current("");
      return getConnectionsPerSession();
    } catch (SQLException e) {
      throw new Statistics.QueryException(e.toString());
    }
  }

  /**
   * Ratio of established to terminated sessions.
   */
  public float getConnectionsPerSession() throws SQLException {

    // Both the start count and the end count are restricted by the interval. Multiplying by 1.0
    // forces non-integer division, and adding 0.0001 avoids division by zero; with 10 starts and 4
    // ends the result is about 2.5.
    String sql = "SELECT (SELECT COUNT(*)*1.0" + " FROM StatMessage" + " WHERE type = "
        + 1 + query.getInterval("StatMessage") + ")" + "/((SELECT COUNT(*)"
        + " FROM StatMessage" + " WHERE type = " + 2 + query.getInterval("StatMessage")
        + ") + 0.0001);";

    ResultSet res = query.execute(sql);
    res.next();
    float ret = res.getFloat(1);
    // Closes the result set once its value has been read.
    query.workaround(res);
    return ret;
  }
}
