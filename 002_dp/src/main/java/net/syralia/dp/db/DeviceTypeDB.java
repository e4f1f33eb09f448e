/*
 * Maps DeviceType objects onto the one-column DeviceType table for ObjectDB. The name column is
 * both the only stored field and the key, so the element array and the key array hold the same
 * value.
 */
package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.apisrvint.DeviceType;
import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

public class DeviceTypeDB extends ObjectDB
{
    public static final String[] DB_ELEMENTS = {
            "name"
    };

    public static final String[] DB_TYPES = {
        "varchar(100)"
    };

    public static final String DB_TABLE = "DeviceType";

    public static final String[] DB_KEYS = {
        "name"
   };

    public DeviceTypeDB()
    {
        super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
    }

    public IdbObj buildObject(ResultSet results) throws SQLException
    {
        // Column 1 is the name; it becomes the DeviceType's only field.
        return new DeviceType(DB.getString(results, 1));
    }

    public Object[] getElementObjects(IdbObj anObj)
    {
        DeviceType obj = (DeviceType)anObj;
        Object[] orv = new Object[DB_ELEMENTS.length];
        orv[0] = obj.getName();
        return orv;
    }

    public Object[] getKeyObjects(IdbObj anObj)
    {
        DeviceType obj = (DeviceType)anObj;

        // The key is the name alone, matching DB_KEYS.
        Object[] orv =
            new Object[]
                       {
                           obj.getName()
                       };

        return orv;
    }
}
