/*
 * Answers statistics questions about logged sessions by wrapping one shared StatLogQuery in a
 * short-lived query object built for each question. Callers first shape the shared query with
 * setInterval and setGroupSize, then call a getter or an iterator query. resetQuery clears those
 * settings, or builds a new query object if none exists. The scalar getters check that the query
 * object exists and throw QueryException if it does not; the two iterator queries build their
 * query without that check.
 */
package net.syralia.dp.apiint;

import java.util.Date;
import java.util.Iterator;

import net.syralia.dp.api.Statistics;
import net.syralia.dp.apiint.db.ConnectionsPerSession;
import net.syralia.dp.apiint.db.LANSessions;
import net.syralia.dp.apiint.db.ModemSessions;
import net.syralia.dp.apiint.db.ModuleActivity;
import net.syralia.dp.apiint.db.ModuleSessions;
import net.syralia.dp.apiint.db.PBXSessions;
import net.syralia.dp.apiint.db.PBXSessionsAll;
import net.syralia.dp.apiint.db.SessionDevDurationTotal;
import net.syralia.dp.apiint.db.SessionDuration;
import net.syralia.dp.apiint.db.SessionDurationTotal;
import net.syralia.dp.apiint.db.SessionFailures;
import net.syralia.dp.apiint.db.SessionFailuresByDevice;
import net.syralia.dp.apiint.db.StatLogQuery;
import net.syralia.dp.apiint.db.SuccessfulSessions;
import net.syralia.dp.apiint.db.WirelessSessions;

public class BasicStatistics implements Statistics
{
    /**
     * Shared by every query this class builds, so an interval or group size set on it applies to
     * all later queries until resetQuery.
     */
    private StatLogQuery db;


    public BasicStatistics ()
    {
        // Builds the query object at construction, so every method has a query to work on from the
        // start.
        setupQuery();
    }

    public Iterator queryModuleSessions ()
        throws QueryException
    {
        return new ModuleSessions(db).query();
    }

    public int getSuccessfulSessions ()
        throws QueryException
    {
        databaseAvailable();
        return new SuccessfulSessions(db).query();
    }

    public float getConnectionsPerSession ()
        throws QueryException
    {
        databaseAvailable();
        return new ConnectionsPerSession(db).query();
    }

    public int getSessionDuration ()
        throws QueryException
    {
        databaseAvailable();
        return new SessionDuration(db).query();
    }
    
    /**
     * Unlike getTotalSessionDuration, this total is narrowed to the single device named by devID.
     */
    public int getTotalDevSessionDuration (String devID)
        throws QueryException
    {
        databaseAvailable();
        return new SessionDevDurationTotal(db, devID).query();
    }
    
    public int getTotalSessionDuration ()
        throws QueryException
    {
        databaseAvailable();
        return new SessionDurationTotal(db).query();
    }

    public int getModemSessions ()
        throws QueryException
    {
        databaseAvailable();
        return new ModemSessions(db).query();
    }

    /**
     * Counts PBX sessions for the named service only; getAllPBXSessions gives the count across
     * every service.
     */
    public int getPBXSessions (String service)
        throws QueryException
    {
        databaseAvailable();
        return new PBXSessions(db, service).query();
    }
    
    public int getAllPBXSessions ()
        throws QueryException
    {
        databaseAvailable();
        return new PBXSessionsAll(db).query();
    }
    
    public int getLANSessions ()
        throws QueryException
    {
        databaseAvailable();
        return new LANSessions(db).query();
    }

    public int getWirelessSessions ()
        throws QueryException
    {
        databaseAvailable();
        return new WirelessSessions(db).query();
    }
    
    public int getSessionFailures ()
        throws QueryException
    {
        databaseAvailable();
        return new SessionFailures(db).query();
    }
    
    public int getSessionFailuresByDevice ()
        throws QueryException
    {
        databaseAvailable();
        return new SessionFailuresByDevice(db).query();
    }

    public Iterator queryModuleActivity (String moduleName)
        throws QueryException
    {
        return new ModuleActivity(db, moduleName).query();
    }

    /**
     * Passed straight to the shared query, so the interval stays in force for every later query
     * until resetQuery.
     */
    public void setInterval (Date start, Date end)
    {
        db.setInterval(start, end);
    }

    public void setGroupSize (int period)
    {
        db.setGroupSize(period);
    }

    /**
     * Keeps the same query object when one exists and resets it in place, so any query built later
     * starts from cleared settings.
     */
    public void resetQuery ()
    {
        if (db == null)
            setupQuery();
        else
            db.reset();
    }

    /************************************************************* 
        Private Utilities
     *************************************************************/


    private void setupQuery ()
    {
        db = new StatLogQuery();
    }

    /**
     * Guard called before each scalar query, so a missing query object surfaces as a
     * QueryException before any query class is built.
     */
    private void databaseAvailable () 
        throws QueryException
    {
        if (db == null)
           throw new QueryException("No database found");
    }
}
