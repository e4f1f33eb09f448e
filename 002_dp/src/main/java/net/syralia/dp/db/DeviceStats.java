/*
 * Holds one device statistic: a value of a numbered statistic type for a device ID on a date,
 * attributed to a cluster and server, plus a lastId number. DeviceStatsDB copies these fields to
 * and from the DeviceStats table and builds its row key from ID, type, cluster and server. Every
 * field has a plain getter and setter, with no checks on the values.
 */
package net.syralia.dp.db;

import java.util.Date;

import net.syralia.util.db.IdbObj;

public class DeviceStats implements IdbObj
{
    /**
     * Codes from 1 to 18 held in the type field; each row carries one statistic, and the type
     * tells which one.
     */
    public final static int MODEM_CONN = 1;
    public final static int ETHERNET_CONN = 2;
    public final static int WIRELESS_CONN = 3;
    public final static int TOTAL_CONN = 4;
    public final static int UPLOAD_MB = 5;
    public final static int DOWNLOAD_MB = 6;
    public final static int FIRST_USED = 7;
    public final static int LAST_USED = 8;
    public final static int TOTAL_TIME = 9;
    public final static int MIN_XFER_ETHERNET = 10;
    public final static int MAX_XFER_ETHERNET = 11;
    public final static int MIN_XFER_DIALUP = 12;
    public final static int MAX_XFER_DIALUP = 13;
    public final static int MIN_CONN_ETHERNET = 14;
    public final static int MAX_CONN_ETHERNET = 15;
    public final static int MIN_CONN_DIALUP = 16;
    public final static int MAX_CONN_DIALUP = 17;
    public final static int SESSION_ERRORS = 18;

    /**
     * Returned by both getName and getID; DeviceStatsDB uses getID for the stored column and
     * getName for the key, so both always give the same value.
     */
    private String ID;
    /**
     * Stored as a column but not part of the row key, so it can change without identifying a
     * different row.
     */
    private int lastId;
    private int type;
    private int statvalue;
    /**
     * The Date reference is kept and returned as passed, with no copy made, so a caller changing
     * it changes this object.
     */
    private Date statdate;
    private String clusterId;
    private String serverId;

    public DeviceStats(String id, int lastId, int type, int statvalue,
                       Date statdate, String clusterId, String serverId)
    {
        this.ID = id;
        this.lastId = lastId;
        this.type = type;
        this.statvalue = statvalue;
        this.statdate = statdate;
        this.serverId = serverId;
        this.clusterId = clusterId;
    }

    public String getName()
    {
        return this.ID;
    }

    public int getLastId()
    {
        return this.lastId;
    }

    public String getID() {
        return this.ID;
    }

    public int getStatvalue() {
        return this.statvalue;
    }

    public int getType() {
        return this.type;
    }

    public Date getStatdate()
    {
        return this.statdate;
    }

    public String getClusterId()
    {
        return clusterId;
    }

    public String getServerId()
    {
        return serverId;
    }

    public void setLastId(int lastId)
    {
        this.lastId = lastId;
    }

    public void setID(String id)
    {
        ID = id;
    }

    public void setStatvalue(int statvalue)
    {
        this.statvalue = statvalue;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setStatdate(Date statdate)
    {
        this.statdate = statdate;
    }

    public void setClusterId(String clusterId)
    {
        this.clusterId = clusterId;
    }

    public void setServerId(String serverId)
    {
        this.serverId = serverId;
    }
}
