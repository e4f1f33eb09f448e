package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;

public class SessionFailuresByDevice {
  private StatLogQuery query;

  public SessionFailuresByDevice(StatLogQuery query) {
    this.query = query;
  }

  /**
   * Perform a query.
   */
  public int query() throws Statistics.QueryException {
    try {
      query.current("");
      return getSessionFailuresByDevice();
    } catch (SQLException e) {
      throw new Statistics.QueryException(e.toString());
    }
  }

  /**
   * Returned multiplied by 1000000.
   *
   */
  public int getSessionFailuresByDevice() throws SQLException {

    // Neither count is limited to the interval. The scaling is applied before the division.
    String sql = "SELECT ("
        + "(SELECT COUNT(*) FROM StatMessage WHERE type = " + 3 + ") * 1000000"
        + " /" + "(SELECT COUNT(*) FROM ManagedDevice)"
        + ")"
        + ";";
    ResultSet res = query.execute(sql);
    res.next();
    // The value is already scaled, so 3 failures over 2 devices give 1500000.
    return res.getInt(1);
  }
}
