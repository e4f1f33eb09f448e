/*
 * Holds one row of per-server statistics: a cluster and server pair, a summary date, a stat code
 * with integer and floating values, an averaging weight and a completion flag. STAT_TYPES lines up
 * position by position with the stat codes. Accessors read and write fields directly, except
 * completed, which is stored as 1 or 0.
 */
package net.syralia.dp.db;

import java.util.Date;

import net.syralia.util.db.IdbObj;

/**
* <p>Description: Class to hold server statistics obtained from the Statistics table.</p>
*/

public class ServerStats implements IdbObj
{

   /**
    * Stat codes, running from 1 to 12 without gaps; STAT_CODES lists the same values.
    */
   public static final int MINOR_ERRORS        = 1;
   public static final int MAJOR_ERRORS        = 2;
   public static final int NEW_DEVICE_CONN     = 3;
   public static final int DEVICE_CONN         = 4;
   public static final int TOTAL_SESSIONS      = 5;
   public static final int TOTAL_TIME_ONLINE   = 6;
   public static final int AVERAGE_SESSION     = 7;
   public static final int AVERAGE_NEW_CONN    = 8;
   public static final int MAX_CONN            = 9;
   public static final int AVERAGE_CONN        = 10;
   public static final int CURRENT_CONN        = 11;
   public static final int APP_CONN            = 12;
   
   /**
    * Aggregation kinds referenced by STAT_TYPES.
    */
   public static final int STAT_SUM = 1;
   public static final int STAT_MIN = 2;
   public static final int STAT_MAX = 3;
   public static final int STAT_AVG = 4;
   public static final int STAT_AVGTIME = 5;
   public static final int STAT_CURRENT = 6;
   public static final int STAT_SUMD = 7;
 
   public static final int[] STAT_CODES =
   {1,2,3,4,5,6,7,8,9,10,11,12};
   
   /**
    * Position n holds the kind for stat code n, and position 0 is a filler 0. For example,
    * position 6 (TOTAL_TIME_ONLINE) holds STAT_SUMD, and position 9 (MAX_CONN) holds STAT_MAX.
    */
   public static final int[] STAT_TYPES =
    {0,STAT_SUM,STAT_SUM,STAT_SUM,STAT_SUM,STAT_SUM,
     STAT_SUMD,STAT_AVG,STAT_AVGTIME,STAT_MAX,
     STAT_AVG,STAT_CURRENT, STAT_SUM};
   
   
   private String  clusterId;
   private String  serverId;
   private Date summdate;
   private int  lastId;
   private int  type;
   private int  statvalue;
   private double  statvaluefloat;
   private int  avgweight;
   /**
    * Kept as an int, 1 for true and 0 for false, and exposed only as a boolean.
    */
   private int  completed;


   public ServerStats(String clusterId, String serverId, Date summdate,
                      int lastId, int type, int statvalue, double statvaluefloat, 
                      int avgweight, boolean completed)
   {
      this.clusterId = clusterId;
      this.serverId = serverId;
      this.summdate = summdate;
      this.lastId = lastId;
      this.type = type;
      this.statvalue = statvalue;
      this.statvaluefloat = statvaluefloat;
      this.avgweight = avgweight;
      setCompleted(completed);
   }


   /**
    * Copy constructor
   */
   public ServerStats(ServerStats otn)
   {
      // Field-by-field copy; the summdate Date object is shared with the source rather than
      // cloned.
      this(otn.clusterId, otn.serverId, otn.summdate, otn.lastId,
           otn.type, otn.statvalue, otn.statvaluefloat, otn.avgweight, otn.getCompleted());
   }

   public String getName()
   {
      // Joined with no separator, so cluster c1 and server s2 give c1s2. A null part appears as
      // the text null.
      return clusterId+serverId;
   }

   public String getClusterId() {return clusterId; }
   public void setClusterId(String clusterId) { this.clusterId=clusterId; }

   public int getLastId() { return lastId; }
   public void setLastId(int lastId) { this.lastId=lastId; }

   public String getServerId() { return serverId; }
   public void setServerId(String x) { serverId = x; }

   public int getStatvalue() { return statvalue; }
   public void setStatvalue(int x) { statvalue = x; }

   public Date getSummdate() { return summdate; }
   public void setSummdate(Date x) { summdate = x; }

   public int getType() { return type; }
   public void setType(int x) { type = x; }

   public int getAvgweight() { return avgweight; }
   public void setAvgweight(int x) { avgweight = x; }

   /**
    * True only when the stored value is exactly 1.
    */
   public boolean getCompleted() { return (completed == 1); }
   public void setCompleted(boolean x) { completed = x?1:0; }

   public double getStatvaluefloat() { return statvaluefloat; }
   public void setStatvaluefloat(double x) { statvaluefloat = x; }
}
