package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import net.syralia.dp.api.Statistics;
import net.syralia.util.log.Log;

public class ModuleSessions implements Statistics.SessionQuery, Iterator {

  private StatLogQuery query;


  public ModuleSessions(StatLogQuery query) {
    this.query = query;
  }

  private final static String Q_ModuleSessions = "ModuleSessions";
  private Iterator iter;

  /**
   * Perform a query.
   */
  public Iterator query() throws Statistics.QueryException {
    try {
      query.current(Q_ModuleSessions);
      iter = getModuleSessions();
      return this;
    } catch (SQLException e) {
      throw new Statistics.QueryException(e.toString());
    }
  }

  public boolean hasNext() {
    // Uses a non-short-circuit OR, so both sides are evaluated; true while rows remain locally or
    // another group can be fetched.
    return (iter != null) ? iter.hasNext() | query.hasMore() : false;
  }

  /**
   * Returns this iterator itself, positioned on the current module count, or null when nothing is
   * left.
   */
  public Object next() {

    // NOT YET INITIALIZED
    if (iter == null) {
         return null;
    }

    // HAS A PORTION OF THE ANSWER ALREADY
    else if (iter.hasNext()) {
      session = (Sessions) iter.next();
      return this;
    }

    // GET MORE SESSIONS FROM THE STORAGE
    else if (query.hasMore()) {
      try {
        // Fetches the next group of modules whose names sort after the saved mark.
        query();
        return next();
      } catch (Statistics.QueryException e) {
        Log.log(this, e.toString(), 4, 16);
        return null;
      }
    }

    // NO MORE RESULTS
    else {
      return null;
    }
  }

  /**
   * Removal is not supported; calls are silently ignored.
   */
  public void remove()  { /* Ignore */ }

  /**
   * Reads the entry chosen by the last successful next(); before that, session is null.
   */
  public String getModule() {
    return session.module;
  }

  public int getCount() {
    return session.count;
  }

  /** The structure returned by next() in this class **/
  private Sessions session; // Returned by next()

  private class Sessions {
    public String module;
    public int count;

    private Sessions(String module, int count) {
      this.module = module;
      this.count = count;
    }
  }

  // Implemented as an array but will be returned as an iterator
  private Iterator getModuleSessions() throws SQLException {

    // Quotes are doubled so the mark stays a literal
    String mark = query.getMark();
    // On the first query the mark is empty, so every non-empty module name sorts after it.
    String safeMark = (mark == null) ? null : mark.replace("'", "''");

    // Counts type 1 records per module name, ordered by name so that paging by the last name seen
    // continues the list.
    String sql = "SELECT SM1.valueStr, count(*)"
        + " FROM StatMessage SM1"
        + " WHERE SM1.type = " + 1
        + query.getInterval("SM1")
        + " AND SM1.valueStr > '"+ safeMark + "'"
        + " GROUP BY SM1.valueStr"
        + " ORDER BY SM1.valueStr;";

    ArrayList values = new ArrayList();
    ResultSet res = query.execute(sql);
    int i = 0;
    // Only store group elements
    while (res.next()) {
      String module = res.getString(1);
      int count = res.getInt(2);

      Sessions sessions = new Sessions(module, count);

      // The row past the group size is not kept and only signals that more remain. For example,
      // with a group size of 10, rows 0 to 9 are kept.
      if (i >= query.getGroupSize() && query.getGroupSize() != 0) {
        query.setHasMore(true);
      }
      else {
        values.add(sessions);
        // The mark is the last module name kept; the next group uses it as a strict lower bound.
        query.setMark(module);
      }
      i++;
    }
    query.workaround(res);
    return values.iterator();
  }


}
