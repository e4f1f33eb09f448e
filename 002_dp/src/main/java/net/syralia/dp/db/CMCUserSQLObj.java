package net.syralia.dp.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ListSQLObj;
import net.syralia.util.db.SQLObjUtils;
import net.syralia.util.db.WhereSQLAbs;

/**
 *
 *
 *
 *  CMCSearch objets are used by the ObjectDB class to 
 *  construct SQL statements.  Right now, the CMC uses 
 *  ObjectDB oject to create non-standard SQL statements!
 *
 *  This class is used by the "who is in the CMC" query
 *
 */ 
public class CMCUserSQLObj extends WhereSQLAbs implements ListSQLObj{
    // You can sort by Full Name, UserId, LoginTime or ID
    public static final int SORT_FULLNAME = 1;
    /**
     * Sort key constants; any other value makes getSortClause throw.
     */
    public static final int SORT_USERID = 2;
    public static final int SORT_LOGINTIME = 3;
    public static final int SORT_ID = 4;
    
    protected String userId = null;
    protected String fullName = null;
    protected Date loginTime = null;
    /**
     * -1 means no ID filter.
     */
    protected int ID = -1;
    protected String where = "";
    protected String orderS = "";

    /**
     * Sort key restored by setSortKeyDefault.
     */
    protected int defSortKey = SORT_USERID; 
    protected int sortKey = defSortKey;
    /**
     * Last row of the previous page; when set, the query continues after it in the chosen sort
     * order.
     */
    protected CMCUser lastItem = null;
    
    /**
     * Default constructor
     */
    public CMCUserSQLObj () {

    }
    /**
     * Setter for property userId.
     * @param userId New value of property userId.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**
     * Setter for property fullName.
     * @param fullName New value of property fullName.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    
    /**
     * Setter for property ID.
     * @param ID New value of property ID.
     */
    public void setID(int ID) {
        this.ID = ID;
    }
    
    /**
     * Setter for property loginTime.
     * @param loginTime New value of property loginTime.
     */
    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }
    
    /**
     * Indicates if it is needed to use getPreparedStatement.
     */
    public boolean isPreparedStatement() {
        // Both cases add '?' placeholders, which only a prepared statement can bind.
        if ( (loginTime != null) ||
        (sortKey == SORT_LOGINTIME && lastItem != null) )
            return true;
        
        return false;
    }

    /**
     * Doubles single quotes so a value can be placed inside an SQL string literal.
     */
    private static String quote(String value) {
        // Doubling quotes keeps a value such as O'Brien, written as O''Brien, inside one string
        // literal.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Function to create the WHERE clause portion of the SQL
     * statement.
     */
    public String toString() {
        
        where = "";
        // Must run first: it resets orderS and adds the paging predicate before the filters are
        // appended.
        getSortClause();
        
        // Empty strings are treated the same as no filter.
        if (userId != null && (!userId.equals(""))){
            where = SQLObjUtils.addPredicate (where,
            "userId = '" + quote(userId) + "'");
        }
        if (fullName != null && (!fullName.equals(""))){
            where = SQLObjUtils.addPredicate (where,
            "fullName = '" + quote(fullName) + "'");
        }
        if (ID != -1){
            where = SQLObjUtils.addPredicate (where,
            "ID = "+ID);
        }
        if (loginTime != null) {
            where = SQLObjUtils.addPredicate (where,
            "loginTime = ?");
        }
        
        // skipOrder is used as a flag to leave out the ORDER BY clause.
        if (!skipOrder)
            where += orderS;
        return where;
    }
    /**
     * Sets the ORDER BY and paging WHERE clause depending
     * on the required sort key.
     */
    protected void getSortClause() {
        switch (sortKey) {
            case SORT_FULLNAME:
                if (lastItem != null) {
                    // Keyset paging: ID breaks ties, so rows with equal names are neither repeated
                    // nor skipped between pages.
                    if (order) {
                        where = SQLObjUtils.addPredicate(where,
                        "(fullName > '" + quote(lastItem.getFullName()) + "'" +
                        " OR (fullName = '" + quote(lastItem.getFullName()) +
                        "' AND CMCUser.ID > "  +  lastItem.getID() +"))");
                    } else {
                        where = SQLObjUtils.addPredicate(where,
                        "(fullName < '" + quote(lastItem.getFullName()) + "'" +
                        " OR (fullName = '" + quote(lastItem.getFullName()) +
                        "' AND CMCUser.ID < "  +  lastItem.getID() +"))");
                    }
                }
                // The ORDER BY must list the same columns as the paging predicate for the
                // continuation to line up.
                orderS = (order) ?
                " ORDER BY fullName ASC, CMCUser.ID ASC" :
                " ORDER BY fullName DESC, CMCUser.ID DESC";
                
                break;
            case SORT_USERID:
                if (lastItem != null) {
                    if (order) {
                        where = SQLObjUtils.addPredicate(where,
                        "(userId > '" + quote(lastItem.getUserId()) + "'" +
                        " OR (userId = '" + quote(lastItem.getUserId())+
                        "' AND CMCUser.ID > "  +  lastItem.getID() + "))");
                    } else {
                        where = SQLObjUtils.addPredicate(where,
                        "(userId < '" + quote(lastItem.getUserId()) + "'" +
                        " OR (userId = '" + quote(lastItem.getUserId())+
                        "' AND CMCUser.ID < "  +  lastItem.getID() + "))");
                    }
                }
                orderS = (order) ?
                " ORDER BY userId ASC, CMCUser.ID ASC" :
                " ORDER BY userId DESC, CMCUser.ID DESC";
                
                break;
            case SORT_LOGINTIME:
                if (lastItem != null) {
                    // The two '?' placeholders both take the last item's login time; the ID is
                    // inlined through getName.
                    if (order) {
                        where = SQLObjUtils.addPredicate(where,
                        "(loginTime > ? "+
                        " OR (loginTime = ? "+
                        " AND CMCUser.ID > " +
                        lastItem.getName()+"))");
                    } else {
                        where = SQLObjUtils.addPredicate(where,
                        "(loginTime < ? "+
                        " OR (loginTime = ? "+
                        " AND CMCUser.ID < " +
                        lastItem.getName()+"))");
                    }
                }
                
                orderS = (order) ?
                " ORDER BY loginTime ASC, CMCUser.ID ASC" :
                " ORDER BY loginTime DESC, CMCUser.ID DESC";
                
                break;
            case SORT_ID:
                if (lastItem != null) {
                    if (order) {
                        where = SQLObjUtils.addPredicate(where,
                        "ID > " + lastItem.getID() );
                    } else {
                        where = SQLObjUtils.addPredicate(where,
                        "ID < " + lastItem.getID() );
                    }
                }
                orderS = (order) ?
                " ORDER BY ID ASC" :
                " ORDER BY ID DESC";
                
                break;
            default:
                // The message names another class, but an unknown sort key is rejected here.
                throw new IllegalArgumentException(
                "ManagedDeviceSQLObj: Unsupported Sort key " + sortKey);
        }
    }
    
    /**
     * method to set the ? values of the prepared Statement.
     */
    public void setPsValues (PreparedStatement ps) throws SQLException {
        // Placeholder order must match toString: paging timestamps first, then the loginTime
        // filter.
        int index = 1;
        Timestamp loginTs;
        if (sortKey == SORT_LOGINTIME && lastItem != null) {
            Date loginTime =  lastItem.getLoginTime();
            if (loginTime instanceof Timestamp) {
                loginTs = (Timestamp)loginTime;
            } else {
                // Converts a plain Date to a Timestamp at the same millisecond.
                loginTs = new Timestamp(loginTime.getTime());
            }
            // The same timestamp fills both the '>' or '<' comparison and the '=' comparison.
            ps.setTimestamp (index++, loginTs);
            ps.setTimestamp (index++, loginTs);
            
        }
        if (loginTime != null) {
            if (loginTime instanceof Timestamp) {
                loginTs = (Timestamp)loginTime;
            } else {
                loginTs = new Timestamp(loginTime.getTime());
            }
            ps.setTimestamp (index++, loginTs);
        }
    }
    /**
     * function to print a string description of the sql object.
     */
    public String showValues() {
        // Lists values in the same order as setPsValues, for logging.
        String s = "";
        
        if (sortKey == SORT_LOGINTIME && lastItem != null) {
            if(!s.equals("")){
                s += ", ";
            }
            s += lastItem.getLoginTime().toString();
            s += ", ";
            s += lastItem.getLoginTime().toString();
        }
        
        if (loginTime != null) {
            if(!s.equals("")){
                s += ", ";
            }
            s+= loginTime.toString();
        }
        return s;
    }
    /**
     * method to set the list page to start the query.
     */
    
    public void setLastItem (IdbObj lastItem ){
        // Accepts only a CMCUser; any other IdbObj throws ClassCastException.
        this.lastItem = (CMCUser) lastItem;
    }
    /**
     * method to get the last item of the list
     */
    public IdbObj getLastItem() {
        return this.lastItem;
    }
    /* method to set the way data is ordered for pagin returns */
    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }
    public int getSortKey() {
        return sortKey;
    }
    public void setSortKeyDefault() {
        sortKey = defSortKey;
    }
    
}
