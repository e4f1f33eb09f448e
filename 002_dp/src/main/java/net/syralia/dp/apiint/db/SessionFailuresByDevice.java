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

    // Neither count is limited to the interval. If both counts are integers, the division is
    // integer division before the scaling.
    String sql = "SELECT ("
        + "(SELECT COUNT(*) FROM StatMessage WHERE type = " + 3 + ")"
        + " /" + "(SELECT COUNT(*) FROM ManagedDevice)"
        + ")"
        + ";";
    ResultSet res = query.execute(sql);
    res.next();
    // Scaling happens after the value is read as an int, so any fraction is already gone; 3
    // failures over 2 devices would give 1000000 when the division is an integer one.
    return res.getInt(1) * 1000000;
  }
}
