package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

/**
 * Maps Server (cluster members) to the Server table. Column order here must match the indices
 * used in buildObject and getElementObjects.
 */
public class ServerDB extends ObjectDB
{
    /**
     * Position i is column i+1 in buildObject and index i in getElementObjects. DB_TYPES must list
     * the same columns in the same order, so insert or remove a column in both arrays and in both
     * methods together.
     */
    public static final String[] DB_ELEMENTS = {
        "ID",
        "clusterId",
        "serverId",
        "fullName",
        "type",
        "status",
        "version",
        "lastUpdate",
        "expiration",
        "URL",
        "logType",
        "needsRestart"
    };

    /**
     * One SQL type per entry of DB_ELEMENTS, in the same order. needsRestart is an int column that
     * holds 1 or 0.
     */
    public static final String[] DB_TYPES = {
        "int",
        "varchar(50)",
        "varchar(50)",
        "varchar(255)",
        "int",
        "int",
        "varchar(50)",
        "datetime",
        "datetime",
        "varchar(255)",
        "int",
        "int"
    };

    public static final String DB_TABLE = "Server";

    /**
     * Update and delete match on ID only.
     */
    public static final String[] DB_KEYS = {
        "ID"
    };

    /**
     * Sequence name passed to ObjectDB for generating IDs.
     */
    public static final String SEQ_STRING = "ServerSeq";

    public ServerDB()
    {
        super(SEQ_STRING, DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
    }

    public IdbObj buildObject(ResultSet rs) throws SQLException
    {
        // ResultSet columns start at 1, so column n is DB_ELEMENTS[n-1]. needsRestart reads as
        // true only for 1; any other stored value gives false.
        return new Server(rs.getInt(1),
                          DB.getString(rs, 2),
                          DB.getString(rs, 3),
                          DB.getString(rs, 4),
                          rs.getInt(5),
                          rs.getInt(6),
                          DB.getString(rs, 7),
                          rs.getTimestamp(8),
                          rs.getTimestamp(9),
                          DB.getString(rs, 10),
                          rs.getInt(11),
                          rs.getInt(12) == 1);
    }

    public Object[] getElementObjects(IdbObj anObj)
    {
        Server obj = (Server)anObj;
        Object[] orv = new Object[DB_ELEMENTS.length];
        orv[0] = new Integer(obj.getID());
        orv[1] = obj.getClusterId();
        orv[2] = obj.getServerId();
        orv[3] = obj.getFullName();
        orv[4] = new Integer(obj.getType());
        orv[5] = new Integer(obj.getStatus());
        orv[6] = obj.getVersion();
        orv[7] = obj.getLastUpdate();
        orv[8] = obj.getExpiration();
        orv[9] = obj.getURL();
        orv[10] = new Integer(obj.getLogType());
        // Written as 1 or 0 so that the == 1 test in buildObject reads it back unchanged.
        orv[11] = new Integer(obj.getNeedsRestart() ? 1 : 0);
        return orv;
    }

    public Object[] getKeyObjects(IdbObj anObj)
    {
        // Must match DB_KEYS, which is the ID alone.
        return new Object[] { new Integer(((Server)anObj).getID()) };
    }
}
