package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.syralia.dp.api.Statistics;
import net.syralia.util.log.Log;

/**
 * Activity records of a DP module, returned in groups as an iterator.
 */
public class ModuleActivity implements Statistics.ActivityQuery, Iterator {

  /**
   * Compared against SM2.valueStr of type 1 records to select activity in the same event.
   */
  private String moduleId = null;
  private StatLogQuery query;


  /** Construct for a particular moduleId **/
  public ModuleActivity(StatLogQuery query, String moduleId) {
    this.query = query;
    this.moduleId = moduleId;
  }

  private final static String Q_ModuleActivity = "ModuleActivity";
  private Iterator iter;

  /**
   * Perform a query.
   */
  public Iterator query() throws Statistics.QueryException {
    try {
      query.current(Q_ModuleActivity);
      iter = getModuleActivity();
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
   * Returns this iterator itself, positioned on the current activity, or null when nothing is
   * left.
   */
  public Object next() {

    // NOT YET INITIALIZED
    if (iter == null) { return null;  }

    // HAS A PORTION OF THE ANSWER ALREADY
    else if (iter.hasNext()) {
      activity = (Activity) iter.next();
      return this;
    }

    // GET MORE ACTIVITIES FROM THE STORAGE
    else if (query.hasMore()) {
      try {
        // Fetches the next group starting below the saved mark, then recurses to return its first
        // element.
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
   * Reads the activity chosen by the last successful next(); before that, activity is null.
   */
  public Date getTime() {
    return activity.time;
  }

  public int getType() {
    return activity.type;
  }

  public int getSubType() {
    return activity.subType;
  }

  public int getValueInt() {
    return activity.valueInt;
  }

  public String getValueStr() {
    return activity.valueStr;
  }

  /** Current activity **/
  private Activity activity; // Returned by next()

  /** The structure returned by next() in this class **/
  private class Activity {
    public Date time;
    public int type; // from StatMessage: general category
    public int subType; // from StatMessage: more specific message identifier
    public String valueStr; // from StatMessage: string value
    public int valueInt; // from StatMessage: integer value

    private Activity(Date time, int type, int subType, String valueStr, int valueInt) {
      this.time = time;
      this.type = type;
      this.subType = subType;
      this.valueStr = valueStr;
      this.valueInt = valueInt;
    }
  }

  // Implemented as an array but will be returned as an iterator
  private Iterator getModuleActivity() throws SQLException {

    String mark = query.getMark();
    // With no mark yet, every ID is below Integer.MAX_VALUE, so the first group starts from the
    // newest record.
    if (mark == null || mark.equals("")) {  mark = String.valueOf(Integer.MAX_VALUE); }

    // Quotes are doubled so the id stays a literal
    String safeModuleId = (moduleId == null) ? null : moduleId.replace("'", "''");

    // Rows are returned newest first by ID; the mark holds the lowest ID already handed out, so
    // the next group continues below it.
    String sql = "SELECT SM1.time, SM1.type, SM1.subType, SM1.valueStr, SM1.valueInt, SM1.ID "
        + " FROM StatMessage SM1, StatMessage SM2 "
        + " WHERE SM2.type = "+1
        + query.getInterval("SM1")
        + " AND SM2.valueStr = '" + safeModuleId + "'"
        + " AND SM1.ID < " + mark
        + " AND SM1.evtId = SM2.evtId"
        + " ORDER BY SM1.Id DESC";

    ArrayList values = new ArrayList();
    ResultSet res = query.execute(sql);
    int i = 0;
    // Only store group elements
    while (res.next()) {
      Timestamp time = res.getTimestamp(1);
      int type = res.getInt(2);
      int subType = res.getInt(3);
      String valueStr = res.getString(4);
      int valueInt = res.getInt(5);
      int id = res.getInt(6);

      Activity activity = new Activity(time, type, subType, valueStr, valueInt);

      // execute asks for groupSize + 1 rows; the extra row only signals that more remain. For
      // example, with a group size of 10, rows 0 to 9 are kept and row 10 sets hasMore.
      if (i >= query.getGroupSize() && query.getGroupSize() != 0) {
        query.setHasMore(true);
      }
      else {
        values.add(activity);
        // The mark advances only for rows that were kept, so the extra row is fetched again as
        // part of the next group.
        query.setMark(id + "");
      }
      i++;
    }
    return values.iterator();
  }


}
