/*
 * Query contract for session and activity statistics. Callers narrow a query with setInterval and
 * setGroupSize, then read counts or iterate SessionQuery and ActivityQuery rows, and clear the
 * settings with resetQuery. Every query method can fail with QueryException.
 */
package net.syralia.dp.api;

import java.util.Date;
import java.util.Iterator;

public interface Statistics {


    public int CONNECT    = 1;

    /**
     * MODEM is an alias of CONNECT, so both equal 1, and these connection kinds share values with
     * the result codes below; for example, PBX and SUCCESS are both 2.
     */
    public int MODEM      = CONNECT;
    public int PBX        = 2;
    public int LAN        = 3;
    public int Wireless   = 4;

    /**
     * SUCCESS and ABORTED reuse 2 and 3, the same values as PBX and LAN, so a bare value does not
     * show which group it belongs to.
     */
    public int SUCCESS    = 2;
    public int ABORTED    = 3;

    /**
     * NUMBER, SUCCESS2 and ABORTED2 run from 4 to 6, and NUMBER equals Wireless.
     */
    public int NUMBER     = 4;
    public int SUCCESS2   = 5;
    public int ABORTED2   = 6;

    /**
     * Checked exception that every query method below declares.
     */
    class QueryException extends Exception {
        public QueryException(final String m) { super(m); }
    }

    public interface SessionQuery {
        String getModule();
        int    getCount();
    }

    public interface ActivityQuery {
        Date getTime();
        int  getType();
        int  getSubType();
        String getValueStr();
        int  getValueInt();
    }


    public Iterator queryModuleSessions() throws QueryException;

    public int getSuccessfulSessions() throws QueryException;

    public float getConnectionsPerSession() throws QueryException;

    public int getSessionDuration() throws QueryException;

    public int getTotalSessionDuration() throws QueryException;

    public int getModemSessions() throws QueryException;

    public int getPBXSessions(final String pbx) throws QueryException;

    public int getAllPBXSessions() throws QueryException;

    public int getLANSessions() throws QueryException;

    public int getWirelessSessions() throws QueryException;

    public int getSessionFailures() throws QueryException;

    public int getSessionFailuresByDevice() throws QueryException;

    /**
     * Returns an iterator over activity rows for one module.
     */
    public Iterator queryModuleActivity(final String module)
        throws QueryException;

    
    public void setInterval(final Date start, final Date end);

    public void setGroupSize(final int logsPerGroup);

    public void resetQuery();

}
