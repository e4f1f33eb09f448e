/*
 * Counts StatMessage rows of type 2 within the interval clause supplied by the shared
 * StatLogQuery. query() calls current("") on that object before counting, and turns any
 * SQLException into a Statistics.QueryException carrying the exception text. Calling
 * getSuccessfulSessions() directly skips both of those steps.
 */
package net.syralia.dp.apiint.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.Statistics;

/**
 * Count the number of successful service sessions.
 * 
 */
public class SuccessfulSessions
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
    public SuccessfulSessions(StatLogQuery query)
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
            return getSuccessfulSessions();
        }
        catch (SQLException sq)
        {
            throw new Statistics.QueryException(sq.toString());
        }
    }
    
    /**
     * Get the number of successful service sessions.
     * 
     * @return int
     */
    public int getSuccessfulSessions()
        throws SQLException
    {    
        // The interval text goes straight after the type condition and before the closing
        // semicolon.
        String cmd = 
            new StringBuffer()
                .append("SELECT COUNT(*) FROM StatMessage WHERE type = 2")
                .append(query.getInterval("StatMessage"))
                .append(";")
                .toString();
        
        ResultSet rs = query.execute(cmd);
        // A COUNT query yields exactly one row, so the result of next() is not checked before
        // column 1 is read.
        rs.next();
        int op = rs.getInt(1);
        query.workaround(rs);

        return op;    
    }
}
