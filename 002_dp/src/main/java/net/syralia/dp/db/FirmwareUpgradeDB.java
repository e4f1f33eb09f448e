/*
 * Maps FirmwareUpgrade objects onto the FirmwareUpgrade table for ObjectDB. Each record has seven
 * columns: old and new version, target, device type, architecture, description and group
 * qualifier. Names, SQL types, the columns read by buildObject and the slots filled by
 * getElementObjects line up by position.
 */
package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.apisrvint.FirmwareUpgrade;
import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

public class FirmwareUpgradeDB extends ObjectDB
{
    public static final String[] DB_ELEMENTS = {
        "versionOld",
        "versionNew",
        "target",
        "deviceType",
        "deviceArchitecture",
        "description",
        "groupQualifier"
    };

    public static final String[] DB_TYPES = {
        "int",
        "int",
        "int",
        "varchar(100)",
        "varchar(100)",
        "varchar(255)",
        "varchar(512)"
    };

    public static final String DB_TABLE = "FirmwareUpgrade";

    /**
     * versionNew is not part of the key, so for a given old version, target, type and architecture
     * the table identifies a single upgrade record.
     */
    public static final String[] DB_KEYS = {
        "versionOld",
        "target",
        "deviceType",
        "deviceArchitecture"
    };

    public FirmwareUpgradeDB()
    {
        super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
    }

    /**
     * Columns are read by 1-based JDBC position in DB_ELEMENTS order.
     */
    public IdbObj buildObject(ResultSet results) throws SQLException
    {
        return new FirmwareUpgrade(results.getInt(1),
                                   results.getInt(2),
                                   results.getInt(3),
                                   DB.getString(results, 4),
                                   DB.getString(results, 5),
                                   DB.getString(results, 6),
                                   DB.getString(results, 7));
    }

    public Object[] getElementObjects(IdbObj anObj)
    {
        FirmwareUpgrade obj = (FirmwareUpgrade)anObj;
        Object[] orv = new Object[DB_ELEMENTS.length];
        // The three int fields are boxed so they can sit in the Object array.
        orv[0] = new Integer(obj.getVersionOld());
        orv[1] = new Integer(obj.getVersionNew());
        orv[2] = new Integer(obj.getTarget());
        orv[3] = obj.getDeviceType();
        orv[4] = obj.getDeviceArchitecture();
        orv[5] = obj.getDescription();
        orv[6] = obj.getGroupQualifier();

        return orv;
    }

    public Object[] getKeyObjects(IdbObj anObj)
    {
        FirmwareUpgrade obj = (FirmwareUpgrade)anObj;

        // Values are given in DB_KEYS order; the new version, description and group qualifier are
        // left out.
        Object[] orv =
            new Object[]
                       {
                           new Integer(obj.getVersionOld()),
                           new Integer(obj.getTarget()),
                           obj.getDeviceType(),
                           obj.getDeviceArchitecture()
                       };

        return orv;
    }
}
