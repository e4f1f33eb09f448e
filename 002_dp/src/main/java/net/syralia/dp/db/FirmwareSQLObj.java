/*
 * Builds the WHERE predicate text for firmware lookups from optional version, target, device type
 * and architecture filters. Integer filters left at -1 and string filters that are null or empty
 * add nothing. Each filter that is set is joined to the rest through SQLObjUtils.addPredicate.
 * Example: version 3 and deviceType "X" give the predicates version = 3 and deviceType = 'X'.
 */
package net.syralia.dp.db;

import net.syralia.util.db.SQLObjUtils;
import net.syralia.util.db.WhereSQLAbs;

public class FirmwareSQLObj extends WhereSQLAbs
{
    protected int version = -1;
    protected int target = -1;
    protected String deviceType = null;
    protected String deviceArchitecture = null;

    public void setVersion(int version)
    {
        this.version = version;
    }

    public void setTarget(int target)
    {
        this.target = target;
    }

    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }

    public void setDeviceArchitecture(String deviceArchitecture)
    {
        this.deviceArchitecture = deviceArchitecture;
    }

    // Doubles single quotes so a value cannot end its SQL string literal.
    private static String escape(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public String toString()
    {
        String rv = "";

        if(version != -1)
        {
            // Integers are written unquoted; -1 cannot be used as a real filter value because it
            // means unset.
            rv = SQLObjUtils.addPredicate(rv, "version = " + version);
        }

        if(target != -1)
        {
            rv = SQLObjUtils.addPredicate(rv, "target = " + target);
        }

        if((deviceType != null) && (!deviceType.equals("")) )
        {
            // String values are escaped and then quoted, so a value such as O'Neil becomes
            // 'O''Neil'.
            rv = SQLObjUtils.addPredicate(rv, "deviceType = '" + escape(deviceType) + "'");
        }

        if((deviceArchitecture != null) && (!deviceArchitecture.equals("")) )
        {
            rv = SQLObjUtils.addPredicate(rv, "deviceArchitecture = '" + escape(deviceArchitecture) + "'");
        }

        return rv;
    }
}
