package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

/**
 * Maps ServerStats (daily server statistic summaries) to the ServerStats table. Column order here
 * must match the indices used in buildObject and getElementObjects.
 */
public class ServerStatsDB extends ObjectDB
{
    /**
     * Position i is column i+1 in buildObject and index i in getElementObjects. Keep DB_TYPES and
     * both methods in this same order.
     */
    public static final String[] DB_ELEMENTS = {
        "clusterId",
        "serverId",
        "summdate",
        "lastId",
        "type",
        "statvalue",
        "statvaluefloat",
        "avgweight",
        "completed"
    };

    /**
     * statvaluefloat is a float column, but it is read with getDouble and written as a Double.
     */
    public static final String[] DB_TYPES = {
        "varchar(50)",
        "varchar(50)",
        "datetime",
        "int",
        "int",
        "int",
        "float",
        "int",
        "int"
    };

    public static final String DB_TABLE = "ServerStats";

    /**
     * One row per server, summary day and statistic code.
     */
    public static final String[] DB_KEYS = {
        "clusterId",
        "serverId",
        "summdate",
        "type"
    };

    public ServerStatsDB()
    {
        // There is no sequence name here. A row is found by the four DB_KEYS columns, not by a
        // generated ID.
        super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
    }

    public IdbObj buildObject(ResultSet results) throws SQLException
    {
        // completed is true only when column 9 holds 1.
        return new ServerStats(DB.getString(results, 1),
                               DB.getString(results, 2),
                               results.getTimestamp(3),
                               results.getInt(4),
                               results.getInt(5),
                               results.getInt(6),
                               results.getDouble(7),
                               results.getInt(8),
                               results.getInt(9) == 1);
    }

    public Object[] getElementObjects(IdbObj anObj)
    {
        ServerStats obj = (ServerStats)anObj;
        Object[] orv = new Object[DB_ELEMENTS.length];
        orv[0] = obj.getClusterId();
        orv[1] = obj.getServerId();
        orv[2] = obj.getSummdate();
        orv[3] = new Integer(obj.getLastId());
        orv[4] = new Integer(obj.getType());
        orv[5] = new Integer(obj.getStatvalue());
        orv[6] = new Double(obj.getStatvaluefloat());
        orv[7] = new Integer(obj.getAvgweight());
        // Written as 1 or 0 so that the == 1 test in buildObject reads it back.
        orv[8] = new Integer(obj.getCompleted() ? 1 : 0);
        return orv;
    }

    public Object[] getKeyObjects(IdbObj anObj)
    {
        ServerStats obj = (ServerStats)anObj;
        // Must follow DB_KEYS order: clusterId, serverId, summdate, type.
        return new Object[] {
            obj.getClusterId(),
            obj.getServerId(),
            obj.getSummdate(),
            new Integer(obj.getType())
        };
    }
}
