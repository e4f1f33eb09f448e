package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.syralia.util.log.Log;

/**
 * Gets information about firmware versions and devices to which firmware
 * upgrades can be distributed.
 *
 */
public class FirmwareUtils {

    /**
     * Gets the target versions available for a specified device type.
     *
     * @param deviceType the type of device
     * @return a List of Integers of the available target versions
     */
    public static List getFirmwareTargets(String deviceType) {
        // String.valueOf turns a null deviceType into the text "null", which is matched literally.
        String SQL = "SELECT DISTINCT DeviceFirmware.target "
            + "FROM   DeviceFirmware, ManagedDevice "
            + "WHERE  DeviceFirmware.ID = ManagedDevice.ID "
            + "AND ManagedDevice.deviceTypeName = '" + String.valueOf(deviceType).replace("'", "''") + "'";
        ResultSet rs;
        List l = null;
        ConfigDB cdb = new ConfigDB();

        try {
            cdb.getConnection();
            rs = cdb.executeQuery(SQL);
            // The list is created only after the query succeeds; on SQLException the method
            // returns null, not an empty list.
            l = new ArrayList();
            while (rs.next()) {
                l.add(new Integer(rs.getInt(1)));
            }
        } catch (SQLException e) {
            Log.log(null, "ERROR in net.syralia.dp.db.FirmwareUtils.getFirmwareTargets()"+e.toString()+
            " SQL= " + SQL, 4, 2576);
            return l ;
        } finally {
            // The connection is closed in every case, including the early return from the catch
            // block.
            cdb.close();
        }
        return l;
    }

    /**
     * Gets the versions that are available for a specified device type
     * and target version.
     *
     * @param deviceType the type of device
     * @param target the target version number
     * @return a List of Integers of the available versions
     */
    public static List getFirmwareVersions(String deviceType, int target) {
        String SQL = "SELECT DISTINCT DeviceFirmware.version "
            + "FROM   DeviceFirmware, ManagedDevice "
            + "WHERE  DeviceFirmware.ID = ManagedDevice.ID "
            + "AND ManagedDevice.deviceTypeName = '" + String.valueOf(deviceType).replace("'", "''") + "' "
            + "AND DeviceFirmware.target = " + target;
        ResultSet rs;
        List l = null;
        ConfigDB cdb = new ConfigDB();

        try {
            cdb.getConnection();
            rs = cdb.executeQuery(SQL);
            // On SQLException the result is null; an empty list means the query ran but found no
            // versions.
            l = new ArrayList();
            while (rs.next()) {
                l.add(new Integer(rs.getInt(1)));
            }
        } catch (SQLException e) {
            Log.log(null, "ERROR in net.syralia.dp.db.FirmwareUtils.getFirmwareVersions()"+e.toString()+
            " SQL= " + SQL, 4, 2576);
            return l ;
        } finally {
            cdb.close();
        }
        return l;
    }
   /**
     * Gets the number of Devices that support the specified firmware.
     *
     * @param deviceType the type of device 
     * @param target the target or upgrade version
     * @param version the version of the devices
     * @return the number of devices supporting this version for upgrade
     */
    public static int getDevicesCount(String deviceType, int target, int version) {
        String SQL = "SELECT COUNT(*) "
            + "FROM   DeviceFirmware, ManagedDevice "
            + "WHERE  DeviceFirmware.ID = ManagedDevice.ID "
            + "AND ManagedDevice.deviceTypeName = '" + String.valueOf(deviceType).replace("'", "''") + "' "
            + "AND DeviceFirmware.target = " + target + " "
            + "AND DeviceFirmware.version = " + version;
        ResultSet rs;
        // -1 tells callers the count could not be read; a query that ran returns 0 or more.
        int count = -1;
        ConfigDB cdb = new ConfigDB();

        try {
            cdb.getConnection();
            rs = cdb.executeQuery(SQL);
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            Log.log(null, "ERROR in net.syralia.dp.db.FirmwareUtils.getDevicesCount()"+e.toString()+
            " SQL= " + SQL, 4, 2576);
            return count ;
        } finally {
            cdb.close();
        }
        return count;
    }
}
