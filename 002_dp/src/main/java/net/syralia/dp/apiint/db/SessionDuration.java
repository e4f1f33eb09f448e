/*
 * Averages a per-session value over type 1 rows joined to type 2 rows by evtId: their times cast
 * to binary then int, subtracted and divided by 300.
 */
package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;

public class SessionDuration {
  private StatLogQuery query;

  public SessionDuration(StatLogQuery query) {
    this.query = query;
  }

  /**
   * Perform a query.
   */
  public int query() throws Statistics.QueryException {
    try {
      query.current("");
      return getSessionDuration();
    } catch (SQLException e) {
      throw new Statistics.QueryException(e.toString());
    }
  }

  public int getSessionDuration() throws SQLException {
    // The inner select is named zz so the outer AVG can read its nn column; with no pairs AVG is
    // NULL, which getInt reads as 0.
    String sql = "SELECT AVG(nn) FROM (SELECT " +
    "nn = (CAST(CAST( SM2.time AS binary) AS int) -  CAST(CAST( SM1.time AS binary) AS int))/300" +
    " FROM StatMessage SM1, StatMessage SM2 "
    + " WHERE (SM1.type = "+1+" AND SM2.type = "+2
    + " AND SM1.evtId = SM2.evtId"
    + query.getInterval("SM1") + ")) zz" + " ;";

    ResultSet res = query.execute(sql);
    res.next();
    int ret = res.getInt(1);
    query.workaround(res);
    return ret;
  }
}
