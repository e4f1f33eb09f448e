/*
 * Describes how DeviceStats objects map onto the DeviceStats table for ObjectDB: column names, SQL
 * types, key columns, and the conversion between result rows and objects. Position matters
 * throughout: the n-th name, the n-th type, the n-th JDBC column read by buildObject and the n-th
 * slot filled by getElementObjects all refer to the same field. Adding or reordering a column
 * means changing all four together, along with the key arrays.
 */
package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

public class DeviceStatsDB extends ObjectDB
{
    /**
     * The first column is written with its table name, DeviceStats.ID, and the key list below uses
     * the same form.
     */
    public static final String[] DB_ELEMENTS = {
        "DeviceStats.ID",
        "lastId",
        "type",
        "statvalue",
        "statdate",
        "clusterId",
        "serverId"
    };

    public static final String[] DB_TYPES = {
        "varchar(100)",
        "int",
        "int",
        "int",
        "datetime",
        "varchar(50)",
        "varchar(50)"
    };

    public static final String DB_TABLE = "DeviceStats";

    /**
     * Rows are identified by device ID, statistic type, cluster and server; lastId, statvalue and
     * statdate are not part of the key. getKeyObjects must supply values in exactly this order.
     */
    public static final String[] DB_KEYS = {
        "DeviceStats.ID",
        "type",
        "clusterId",
        "serverId",
    };

    public DeviceStatsDB()
    {
        super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
    }

    /**
     * Lets a subclass add its own columns, types and keys through ObjectDB.cat, passing this
     * class's arrays first so the subclass entries follow them.
     */
    protected DeviceStatsDB(String anObject, String[] anElements, String[] aType, String[] aKey)
    {
        super(anObject,
              ObjectDB.cat(DB_ELEMENTS, anElements),
              ObjectDB.cat(DB_TYPES, aType),
              ObjectDB.cat(DB_KEYS, aKey));
    }

    /**
     * Reads columns 1 to 7 by JDBC's 1-based position in DB_ELEMENTS order. The timestamp comes
     * back as a java.sql.Timestamp, which is a Date.
     */
    public IdbObj buildObject(ResultSet results) throws SQLException
    {
        return new DeviceStats(DB.getString(results, 1),
                               results.getInt(2),
                               results.getInt(3),
                               results.getInt(4),
                               results.getTimestamp(5),
                               DB.getString(results, 6),
                               DB.getString(results, 7));
    }

    public Object[] getElementObjects(IdbObj anObj)
    {
        DeviceStats obj = (DeviceStats)anObj;
        Object[] orv = new Object[DB_ELEMENTS.length];
        orv[0] = obj.getID();
        // The int fields are boxed so they can sit in the Object array.
        orv[1] = new Integer(obj.getLastId());
        orv[2] = new Integer(obj.getType());
        orv[3] = new Integer(obj.getStatvalue());
        orv[4] = obj.getStatdate();
        orv[5] = obj.getClusterId();
        orv[6] = obj.getServerId();

        return orv;
    }

    public Object[] getKeyObjects(IdbObj anObj)
    {
        DeviceStats obj = (DeviceStats)anObj;

        // Uses getName, which returns the same ID as getID, followed by type, cluster and server
        // to match DB_KEYS.
        Object[] orv =
            new Object[]
            {
                obj.getName(),
                new Integer(obj.getType()),
                obj.getClusterId(),
                obj.getServerId()
        };
        return orv;
    }
}
