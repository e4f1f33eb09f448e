/*
 * Maps Firmware objects onto the Firmware table for ObjectDB. The table has eight columns, ending
 * with the image data. Column names, SQL types, the columns read by buildObject and the slots
 * filled by getElementObjects all line up by position. A row is identified by version, target,
 * device type and architecture, so a change to any column must be made in every array and method
 * together.
 */
package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.apisrvint.Firmware;
import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

public class FirmwareDB extends ObjectDB
{
    public static final String[] DB_ELEMENTS = {
        "version",
        "target",
        "deviceType",
        "deviceArchitecture",
        "description",
        "dateInstalled",
        "imageSize",
        "imageFile"
    };

    public static final String[] DB_TYPES = {
        "int",
        "int",
        "varchar(100)",
        "varchar(100)",
        "varchar(255)",
        "datetime",
        "int",
        "image"
    };

    public static final String DB_TABLE = "Firmware";

    /**
     * Description, install date, size and image are not part of the key; two firmware rows differ
     * only by version, target, type or architecture.
     */
    public static final String[] DB_KEYS = {
        "version",
        "target",
        "deviceType",
        "deviceArchitecture"
    };

    public FirmwareDB()
    {
        super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
    }

    /**
     * Columns are read by 1-based position in DB_ELEMENTS order. The image column is read as a
     * stream from the result set. Under JDBC, that stream must be read before another column of
     * the row is fetched.
     */
    public IdbObj buildObject(ResultSet results) throws SQLException
    {
        return new Firmware(results.getInt(1),
                            results.getInt(2),
                            DB.getString(results, 3),
                            DB.getString(results, 4),
                            DB.getString(results, 5),
                            results.getTimestamp(6),
                            results.getInt(7),
                            results.getBinaryStream(8));
    }

    public Object[] getElementObjects(IdbObj anObj)
    {
        Firmware obj = (Firmware)anObj;
        Object[] orv = new Object[DB_ELEMENTS.length];
        // The int fields are boxed so they can sit in the Object array.
        orv[0] = new Integer(obj.getVersion());
        orv[1] = new Integer(obj.getTarget());
        orv[2] = obj.getDeviceType();
        orv[3] = obj.getDeviceArchitecture();
        orv[4] = obj.getDescription();
        orv[5] = obj.getDateInstalled();
        orv[6] = new Integer(obj.getImageSize());
        orv[7] = obj.getImageFile();

        return orv;
    }

    public Object[] getKeyObjects(IdbObj anObj)
    {
        Firmware obj = (Firmware)anObj;

        // Values are given in DB_KEYS order: version, target, device type, architecture.
        Object[] orv =
            new Object[]
                       {
                           new Integer(obj.getVersion()),
                           new Integer(obj.getTarget()),
                           obj.getDeviceType(),
                           obj.getDeviceArchitecture()
                       };

        return orv;
    }
}
