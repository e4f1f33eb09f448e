/*
 * Builds the WHERE predicate text for DeviceStats queries from three optional filters: statistic
 * type, device ID and a list of cluster and server pairs. A filter is skipped while it is unset:
 * type at -1, ID null or empty, servers null. Each filter that is set is joined to the rest
 * through SQLObjUtils.addPredicate, and string values pass through escape before quoting.
 */
package net.syralia.dp.db;

import java.util.ArrayList;

import net.syralia.util.db.DB;
import net.syralia.util.db.SQLObjUtils;
import net.syralia.util.db.ServerIdentification;
import net.syralia.util.db.WhereSQLAbs;

public class DeviceStatsSQLObj extends WhereSQLAbs
{
    protected String ID = null;
    protected ArrayList servers = null;
    protected int type = -1;

    public void setType(int aType)
    {
        this.type = aType;
    }

    public void setID(String anID)
    {
        this.ID = anID;
    }

    public void setServers(ArrayList aServerList)
    {
        this.servers = aServerList;
    }

    // Doubles single quotes so a value cannot end its SQL string literal.
    private static String escape(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public String toString()
    {
        String rv = "";

        if(type != -1)
        {
            // The type is an int, so it is written without quotes.
            rv = SQLObjUtils.addPredicate(rv, "type = " + type);
        }

        if((ID != null) && (!ID.equals("")) )
        {
            // noCase is inherited; when set, both the column and the value are upper-cased, so
            // "abc" matches a stored "ABC".
            if(noCase)
            {
                rv = SQLObjUtils.addPredicate(rv, "UPPER(ID) = '" + escape(ID.toUpperCase()) + "'");
            }
            else
            {
                rv = SQLObjUtils.addPredicate(rv, "ID = '" + escape(ID) + "'");
            }
        }

        // Each pair becomes (clusterId = 'c' AND serverId = 's'), and the pairs are joined with OR
        // and wrapped in one set of parentheses. Example: pairs (c1,s1) and (c2,s2) give
        // ((clusterId = 'c1' AND serverId = 's1') OR (clusterId = 'c2' AND serverId = 's2')).
        if(servers != null)
        {
            String serverStr = "";
            ServerIdentification sid = null;

            for(int ii = 0; ii < servers.size(); ii++)
            {
                if(!serverStr.equals(""))
                {
                    serverStr += " OR ";
                }

                sid = (ServerIdentification)servers.get(ii);
                String clusterClause = null;
                // An empty cluster ID is matched with IS NULL instead of an equality only when
                // DB.dbMgrType is 3.
                if (sid.getClusterId().equals("") && DB.dbMgrType == 3) {
                    clusterClause = "clusterId is NULL";
                } else {
                    clusterClause = "clusterId = '" + escape(sid.getClusterId()) + "'";
                }
                serverStr += "(" + clusterClause + " AND serverId = '" + escape(sid.getServerId()) + "')";
            }
            rv = SQLObjUtils.addPredicate(rv, "(" + serverStr + ")");
        }


        return rv;
    }
}
