/*
 * Counts StatMessage rows with type 1 and subType 4 within the interval clause supplied by the
 * shared StatLogQuery. query() calls current("") on that object first, and turns any SQLException
 * into a Statistics.QueryException holding the exception text. Calling getWirelessSessions()
 * directly skips both of those steps.
 */
package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;

/**
 * Count the number of wireless sessions.
 * 
 */
public class WirelessSessions
{
    /**
     * Query
     */
    private StatLogQuery query;
    
    /**
     * Constructor
     * 
     * @param query StatLogQuery
     */
    public WirelessSessions(StatLogQuery query)
    {
        this.query = query;
    }

    /**
     * Query
     * 
     * @throws Statistics.QueryException
     */
    public int query()
        throws Statistics.QueryException
    {
        try
        {
            query.current("");
            return getWirelessSessions();
        }
        catch (SQLException sq)
        {
            throw new Statistics.QueryException(sq.toString());
        }
    }
    
    /**
     * Get the number of wireless sessions.
     * 
     * @return int
     */
    public int getWirelessSessions()
        throws SQLException
    {    
        // Both conditions are joined with AND, and the interval text is appended last, just before
        // the semicolon.
        String cmd = 
               new StringBuffer()
                   .append("SELECT COUNT(*) FROM StatMessage ")
                   .append("WHERE type = 1")
                   .append(" AND subType = 4")
                   .append(query.getInterval("StatMessage"))
                   .append(";")
                   .toString();
        
        ResultSet rs = query.execute(cmd);
        // COUNT always returns a single row, so one unchecked next() is enough.
        rs.next();
        int op = rs.getInt(1);
        query.workaround(rs);

        return op;    
    }
}
