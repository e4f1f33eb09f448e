/*
 * Builds the WHERE and ORDER BY text for querying Server rows, with optional keyset paging that
 * resumes after a previously returned Server. Callers set filters, a sort key and optionally a
 * last item, then call toString. toString resets where, lets getSortClause add the paging
 * predicate and choose orderS, then appends one predicate per set filter. When isPreparedStatement
 * is true the text holds "?" placeholders, and setPsValues must be called on the statement
 * prepared from that same text, with unchanged state, so that values are bound in the order
 * toString emitted them.
 */
package net.syralia.dp.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ListSQLObj;
import net.syralia.util.db.SQLObjUtils;
import net.syralia.util.db.WhereSQLAbs;

/**
 * Filters, sortKey and lastItem persist until changed, while where and orderS are rebuilt on every
 * toString, so one instance can page repeatedly by feeding back each page's last row through
 * setLastItem.
 */
public class ServerSQLObj
   extends WhereSQLAbs
   implements ListSQLObj
{


   /**
    * NAME: SORT_FULLNAME.
    * DESC: Sort key for full name.
    */
   public static final int SORT_FULLNAME = 1;
   
   /**
    * NAME: SORT_SERVERID.
    * DESC: Sort key for server id.
    */
   public static final int SORT_SERVERID = 2;
   
   /**
    * NAME: SORT_CLUSTERID.
    * DESC: Sort key for cluster id.
    */
   public static final int SORT_CLUSTERID = 3;
   
   /**
    * NAME: SORT_TYPE.
    * DESC: Sort key for type.
    */
   public static final int SORT_TYPE = 4;
   
   /**
    * NAME: SORT_STATUS.
    * DESC: Sort key for status.
    */
   public static final int SORT_STATUS = 5;
   
   /**
    * NAME: SORT_NEEDSRESTART.
    * DESC: Sort key for needs restart attribute.
    */
   public static final int SORT_NEEDSRESTART = 6;
   

   /**
    * A null string or an int of -1 means no filter. Note that a clusterId of "" still filters, as
    * does a fullName of "".
    */
   protected String clusterId = null;
   protected String serverId = null;
   protected String fullName = null;
   protected int ID = -1;
   protected int type = -1;
   protected int status = -1;
   protected int logType = -1;
   protected int needsRestart = -1;
   /**
    * A null or empty array adds no predicate.
    */
   protected int[] IDs = null;
   /**
    * Both bounds are strict and are emitted as placeholders, never as literal dates.
    */
   protected Date maxExpiration = null;
   protected Date minExpiration = null;

   /**
    * Scratch output of toString; orderS starts with a space so it can be appended directly after
    * the predicates.
    */
   protected String where = "";
   protected String orderS = "";

   /**
    * Restored by setSortKeyDefault; full-name order is also the only sort that pages through
    * placeholders.
    */
   protected int sortKeyDefault = SORT_FULLNAME;
   protected int sortKey = sortKeyDefault;
   /**
    * When non-null, getSortClause restricts results to rows that come after this Server in the
    * current sort direction.
    */
   protected Server lastItem = null;

   public void setClusterId(String clusterId) { this.clusterId = clusterId; }
   public void setFullName(String fullName) { this.fullName = fullName; }
   public void setID(int ID) { this.ID = ID; }
   public void setIDs(int[] IDs) { this.IDs = IDs; }
   public void setLogType(int logType) { this.logType = logType; }
   public void setMaxExpiration(Date maxE) { this.maxExpiration = maxE; }
   public void setMinExpiration(Date minE) { this.minExpiration = minE; }
   public void setNeedsRestart(boolean needsRestart) 
   {
      // Stores 1 or 0 for the predicate. Once set, this setter cannot return the field to -1 (no
      // filter).
      this.needsRestart = needsRestart?1:0;
   }
   public void setServerId(String serverId) { this.serverId = serverId; }
   public void setStatus(int status) { this.status = status; }
   public void setType(int type) { this.type = type; }

   /**
    * Only the full-name paging and the expiration bounds use "?" placeholders; the caller must
    * bind them with setPsValues when this returns true.
    */
   public boolean isPreparedStatement() { 
      // Must stay in step with the branches of setPsValues. For example, with only minExpiration
      // set this returns true, and one Timestamp is bound at index 1.
      return minExpiration != null || maxExpiration != null
         || (lastItem != null && sortKey == SORT_FULLNAME);
   }

   /**
    * Doubles single quotes so a value can be placed inside a SQL string literal.
    */
   private static String escapeQuotes(String value)
   {
      // For example, O'Brien becomes O''Brien. A null value passes through and is rendered by
      // concatenation as the text null.
      return value == null ? null : value.replace("'", "''");
   }

   public String toString()
   {
      where = "";
      
      // Runs before any filter is added, so the three full-name paging placeholders take indices 1
      // to 3 ahead of the expiration ones. It also throws for an unknown sortKey before any other
      // work is done.
      getSortClause();
      
      if (clusterId != null)
      {  
         // With noCase both the column and the value are upper-cased. When DB.dbMgrType is 3, an
         // empty clusterId is matched as NULL rather than as ''.
         if (noCase) 
         {  
            if (clusterId.equals("") && DB.dbMgrType == 3)
            {  
               where = SQLObjUtils.addPredicate(where,"clusterId is NULL"); 
            }
            else {
               where = SQLObjUtils.addPredicate(where,
                                              "UPPER(clusterId) = '"+escapeQuotes(clusterId.toUpperCase())+"'");
            }
         }
         else
         {  
            if (clusterId.equals("") && DB.dbMgrType == 3)
            {  
               where = SQLObjUtils.addPredicate(where,"clusterId is NULL"); 
            }
            else {
               where = SQLObjUtils.addPredicate(where,"clusterId = '"+escapeQuotes(clusterId)+"'");
            }
         }
      }
   
      // Unlike clusterId and fullName, an empty serverId is ignored entirely.
      if ((serverId != null) && !serverId.equals("")) 
      {
         if (noCase) { 
            where = SQLObjUtils.addPredicate(where,
                                             "UPPER(serverId) = '"+escapeQuotes(serverId.toUpperCase())+"'");
         }
         else {
            where = SQLObjUtils.addPredicate(where,"serverId = '"+escapeQuotes(serverId)+"'");
         }
      }
   
      if (fullName != null) 
      {
         if (noCase) { 
            where = SQLObjUtils.addPredicate(where,
                                             "UPPER(fullName) = '"+escapeQuotes(fullName.toUpperCase())+"'");
         }
         else {
            where = SQLObjUtils.addPredicate(where,"fullName = '"+escapeQuotes(fullName)+"'");
         }
      }
   
      if (ID != -1) 
      {
            where = SQLObjUtils.addPredicate(where, "ID = "+ID);
      }
      
      if (type != -1) where = SQLObjUtils.addPredicate(where,"type = "+type);
      
      if (logType != -1) where = SQLObjUtils.addPredicate(where,"logType = "+logType);
   
      if (needsRestart != -1) where = SQLObjUtils.addPredicate(where,"needsRestart = "+needsRestart);
      
      if (status != -1) where = SQLObjUtils.addPredicate(where,"status = "+status);
      
      // Emitted before the minExpiration placeholder; setPsValues binds the two in this same
      // order.
      if (maxExpiration != null) where = SQLObjUtils.addPredicate(where,"expiration < ?");
      
      if (minExpiration != null) where = SQLObjUtils.addPredicate(where,"expiration > ?");
   
      // For example, IDs {3, 7} become the predicate (ID = 3 OR ID = 7), with parentheses keeping
      // the OR from mixing with the surrounding ANDs.
      if ((IDs != null) && (IDs.length > 0))
      {
         // Create a where predicate for the IDs.
         String idP = "";
         for (int i=0; i<IDs.length; i++)
         {
            if (idP.length() > 0) idP = idP + " OR ";
            idP = idP + "ID = "+IDs[i];
         }
         where = SQLObjUtils.addPredicate(where,"("+idP+")");
      }    
      
      
      // The ORDER BY goes last, after every predicate. With skipOrder set, only the predicates are
      // returned.
      if (!skipOrder) where += orderS;
      return where;
   }
   
   /**
    * For each sort key, optionally adds a "strictly after lastItem" predicate and sets orderS,
    * using Server.ID as the tiebreak so rows with equal keys still have a fixed order. order true
    * means ascending.
    */
   protected void getSortClause()
   {
      // Build order by clause and add where predicate for next/previous
      // given the last item that was returned.
      
      switch (sortKey)
      {
           // Example: ascending, with the last item named alpha and ID 42, rows match fullName >
           // 'alpha' or (fullName = 'alpha' and ID > 42). The three values are bound later by
           // setPsValues.
           case SORT_FULLNAME:
            // Rows sharing lastItem's full name are ordered and paged by Server.ID.
            if (lastItem!=null) 
            {
               if (order) 
               {
                  where = SQLObjUtils.addPredicate(where, 
                     "(fullName > ? OR (fullName = ? AND Server.ID > ?))");
               } else {
                  where = SQLObjUtils.addPredicate(where, 
                     "(fullName < ? OR (fullName = ? AND Server.ID < ?))");
               }
            }
            orderS = order?" ORDER BY fullName ASC, Server.ID ASC": " ORDER BY fullName DESC, Server.ID DESC";
            break;
            
         // Literal values are taken from lastItem. When DB.dbMgrType is 3, an empty cluster id is
         // compared as NULL.
         case SORT_CLUSTERID:
            if (lastItem!=null) 
            {
               if (order) 
               {
                  if (lastItem.getClusterId().equals("") && 
                      DB.dbMgrType == 3)
                  {
                     where = SQLObjUtils.addPredicate(where, 
                         "(clusterId IS NOT NULL  OR "+
                         "(clusterId IS NULL  AND Server.ID > '"+escapeQuotes(lastItem.getName())+"'))");
                  }
                  else {
                     where = SQLObjUtils.addPredicate(where, 
                         "(clusterId > '"+escapeQuotes(lastItem.getClusterId())+"' OR "+
                         "(clusterId = '"+escapeQuotes(lastItem.getClusterId())+"' AND Server.ID > '"+escapeQuotes(lastItem.getName())+"'))");
                  }
               } 
               else 
               {
                  
                  if (lastItem.getClusterId().equals("") && 
                      DB.dbMgrType == 3)
                  {
                     where = SQLObjUtils.addPredicate(where, 
                         "(clusterId IS NULL  AND Server.ID < '"+escapeQuotes(lastItem.getName())+"')");
                  }
                  else {
                     where = SQLObjUtils.addPredicate(where, 
                         "(clusterId < '"+escapeQuotes(lastItem.getClusterId())+"' OR "+
                         "(clusterId = '"+escapeQuotes(lastItem.getClusterId())+"' AND Server.ID < '"+escapeQuotes(lastItem.getName())+"'))");
                  }
               }
            }
            orderS = order?" ORDER BY clusterId ASC, Server.ID ASC": " ORDER BY clusterId DESC, Server.ID DESC";
            break;
   
         case SORT_SERVERID:
            if (lastItem!=null) 
            {
               if (order) 
               {
                  where = SQLObjUtils.addPredicate(where, 
                     "(serverId > '"+escapeQuotes(lastItem.getServerId())+"' OR "+
                     "(serverId = '"+escapeQuotes(lastItem.getServerId())+"' AND Server.ID > '"+escapeQuotes(lastItem.getName())+"'))");
               } 
               else 
               {
                  where = SQLObjUtils.addPredicate(where, 
                    "(serverId < '"+escapeQuotes(lastItem.getServerId())+"' OR "+
                     "(serverId = '"+escapeQuotes(lastItem.getServerId())+"' AND Server.ID < '"+escapeQuotes(lastItem.getName())+"'))");
               }
            }
            orderS = order?" ORDER BY serverId ASC, Server.ID ASC": 
                           " ORDER BY serverId DESC, Server.ID DESC";
            break;
   
         // Numeric keys are inlined without quotes, unlike the string keys above.
         case SORT_TYPE:
            if (lastItem!=null) 
            {
               if (order) 
               {
                  where = SQLObjUtils.addPredicate(where, 
                     "(type > "+lastItem.getType()+" OR "+
                     "(type = "+lastItem.getType()+" AND Server.ID > "+lastItem.getName()+"))");
               } 
               else 
               {
                  where = SQLObjUtils.addPredicate(where, 
                     "(type < "+lastItem.getType()+" OR "+
                     "(type = "+lastItem.getType()+" AND Server.ID < "+lastItem.getName()+"))");
               }
            }
            orderS = order?" ORDER BY type ASC, Server.ID ASC": 
                           " ORDER BY type DESC, Server.ID DESC";
            break;
   
         case SORT_STATUS:
            if (lastItem!=null) 
            {
               if (order) 
               {
                  where = SQLObjUtils.addPredicate(where, 
                     "(status > "+lastItem.getStatus()+" OR "+
                     "(status = "+lastItem.getStatus()+" AND Server.ID > "+lastItem.getName()+"))");
               } 
               else 
               {
                  where = SQLObjUtils.addPredicate(where, 
                     "(status < "+lastItem.getStatus()+" OR "+
                     "(status = "+lastItem.getStatus()+" AND Server.ID < "+lastItem.getName()+"))");
               }
            }
            
            orderS = order?" ORDER BY status ASC, Server.ID ASC": 
                              " ORDER BY status DESC, Server.ID DESC";
            break;
   
         // The boolean from lastItem is written as 1 or 0, matching how setNeedsRestart stores the
         // filter.
         case SORT_NEEDSRESTART:
            if (lastItem!=null) 
            {
               if (order) 
               {
                  where = SQLObjUtils.addPredicate(where, 
                     "(needsRestart > "+(lastItem.getNeedsRestart()?1:0)+" OR "+
                     "(needsRestart = "+(lastItem.getNeedsRestart()?1:0)+" AND Server.ID > "+lastItem.getName()+"))");
               } 
               else 
               {
                  where = SQLObjUtils.addPredicate(where, 
                     "(needsRestart < "+(lastItem.getNeedsRestart()?1:0)+" OR "+
                     "(needsRestart = "+(lastItem.getNeedsRestart()?1:0)+" AND Server.ID < "+lastItem.getName()+"))");
               }
            }
            orderS = order?" ORDER BY needsRestart ASC, Server.ID ASC": 
                              " ORDER BY needsRestart DESC, Server.ID DESC";
      
            break;   
   
         // Any sortKey outside the six constants reaches this branch, including values passed to
         // setSortKey.
         default:
            throw new IllegalArgumentException("ManagedDeviceSQLObj: Unsupported Sort key "+sortKey);
      }
   
   }
   
   /**
    * i is the 1-based JDBC parameter index. It advances through paging values, then maxExpiration,
    * then minExpiration, mirroring the placeholder order produced by toString.
    */
   public void setPsValues(PreparedStatement preparedStatement)
      throws SQLException
   {
      int i = 1;
      if (lastItem != null && sortKey == SORT_FULLNAME) {
         preparedStatement.setString(i++, lastItem.getFullName());
         preparedStatement.setString(i++, lastItem.getFullName());
         preparedStatement.setInt(i++, lastItem.getID());
      }
      if (maxExpiration != null) {
         // Built from epoch milliseconds, so the time of day is kept in the bound value.
         java.sql.Timestamp ts = new Timestamp(maxExpiration.getTime());
         preparedStatement.setTimestamp(i++, ts);
      }
      if (minExpiration != null) {
         java.sql.Timestamp ts = new Timestamp(minExpiration.getTime());
         preparedStatement.setTimestamp(i++, ts);
      }
   }

  /**
   * Lists only the bound expiration dates, max first, joined by ", ". It returns an empty string
   * when neither date is set.
   */
  public String showValues() { 
     String values = "";
     
     if (maxExpiration != null) {
        if (!values.equals("")) values = values + ", ";
        values = values+maxExpiration.toString();
     }
     if (minExpiration != null) {
        if (!values.equals("")) values = values + ", ";
        values = values+minExpiration.toString();
     }
     return values;
  }

   public void setLastItem(IdbObj lastItem)
   {
      // Throws ClassCastException if the item is not a Server.
      this.lastItem = (Server)lastItem;
   }

   /**
    * Method: getLastItem
    * Arg-In: None.
    * Arg-Out: IdbObj
    * 
    * Description: returns the last item obj retrieved from db.
    *
   */
   public IdbObj getLastItem()
   {
      return lastItem;
   }

   /**
    * Not validated here; an unsupported key only fails at the next toString.
    */
   public void setSortKey(int sortKey)
   {
      this.sortKey = sortKey;
   }

   /**
    * Method: getSortKey
    * Arg-In: none.
    * Arg-Out: integer representing the sort key for this object.
    * 
    * Description: Retrieves the sort key that is used for this object.
    *
   */
   public int getSortKey() { return sortKey; }

   /**
    * Method: setSortKeyDefault
    * Arg-In: none.
    * Arg-Out: none.
    * 
    * Description: Sets the sort key to the default value.
    *
   */
   public void setSortKeyDefault() { sortKey = sortKeyDefault; }
}
