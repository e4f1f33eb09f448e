package net.syralia.util.log.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ListSQLObj;
import net.syralia.util.db.SQLObjUtils;
import net.syralia.util.db.WhereSQLAbs;
import net.syralia.util.log.StatMessage;

/**
 * Selects stat messages in the order of their IDs, after the last item. With a last device id
 * set it selects instead the messages of the devices (valueStr) after that one, ordered by device,
 * to walk through the devices one at a time.
 */
public class StatMessageSQLObj extends WhereSQLAbs implements ListSQLObj
{
	protected StatMessage lastItem = null;
	protected String devId = null;
	protected String eventId = null;
	protected int type = -1;
	protected int[] types = null;
	protected int maxId = -1;
	protected String lastDevId = null;
	protected String clusterId = null;
	protected String serverId = null;
	protected ArrayList servers = null;

	/** the values of the placeholders of the last toString() */
	private ArrayList values = new ArrayList();

	public StatMessageSQLObj()
	{
	}

	public void setLastItem(IdbObj item)        { lastItem = (StatMessage)item; }
	public IdbObj getLastItem()                 { return lastItem; }
	/** messages of this device (valueStr) */
	public void setDevId(String devId)          { this.devId = devId; }
	public String getDevId()                    { return devId; }
	public void setEventId(String eventId)      { this.eventId = eventId; }
	public String getEventId()                  { return eventId; }
	/** -1 for any */
	public void setType(int type)               { this.type = type; }
	public int getType()                        { return type; }
	/** messages of any of these types */
	public void setTypes(int[] types)           { this.types = types; }
	/** messages with an ID up to maxId */
	public void setMaxId(int maxId)             { this.maxId = maxId; }
	/** the messages of the devices after this one */
	public void setLastDevId(String lastDevId)  { this.lastDevId = lastDevId; }
	public void setClusterId(String clusterId)  { this.clusterId = clusterId; }
	public void setServerId(String serverId)    { this.serverId = serverId; }
	/** messages of these servers (ServerIdentification) */
	public void setServers(ArrayList servers)   { this.servers = servers; }
	public ArrayList getServers()               { return servers; }

	/** Messages are sorted by ID only. */
	public void setSortKey(int sortKey)
	{
	}

	public int getSortKey()
	{
		return 1;
	}

	public void setSortKeyDefault()
	{
	}

	public boolean isPreparedStatement()
	{
		return true;
	}

	public String toString()
	{
		values = new ArrayList();
		String w = "";
		// With order false, paging goes to lower IDs.
		if (lastItem != null)
			w = add(w, order ? "ID > ?" : "ID < ?", new Integer(lastItem.getId()));
		if (devId != null)
			w = add(w, "valueStr = ?", devId);
		if (eventId != null)
			w = add(w, "evtId = ?", eventId);
		if (type != -1)
			w = add(w, "type = ?", new Integer(type));
		// Each type adds its own placeholder and value, in array order. An empty array adds no
		// predicate.
		if (types != null && types.length > 0) {
			String p = "";
			for (int i = 0; i < types.length; i++) {
				p += (i > 0 ? " OR " : "") + "type = ?";
				values.add(new Integer(types[i]));
			}
			w = SQLObjUtils.addPredicate(w, "(" + p + ")");
		}
		// A negative maxId sets no upper limit.
		if (maxId >= 0)
			w = add(w, "ID <= ?", new Integer(maxId));
		// Device paging: together with the ordering by valueStr, this yields the devices after
		// lastDevId in turn.
		if (lastDevId != null)
			w = add(w, "valueStr > ?", lastDevId);
		if (clusterId != null)
			w = SQLObjUtils.addPredicate(w, LogEntrySQLObj.clusterPred(clusterId, values));
		if (serverId != null)
			w = add(w, "serverId = ?", serverId);
		w = LogEntrySQLObj.addServers(w, servers, values);
		if (!skipOrder) {
			String dir = order ? " ASC" : " DESC";
			// Orders by device first when walking devices, so one device's messages come together.
			w += (lastDevId != null) ? " ORDER BY valueStr" + dir + ", ID" + dir : " ORDER BY ID" + dir;
		}
		return w;
	}

	public void setPsValues(PreparedStatement ps) throws SQLException
	{
		for (int i = 0; i < values.size(); i++)
			ps.setObject(i + 1, values.get(i));
	}

	public String showValues()
	{
		return values.toString();
	}

	/**
	 * Every call appends a value. Callers only pass values guarded against null, and each
	 * predicate has exactly one placeholder.
	 */
	private String add(String where, String pred, Object value)
	{
		values.add(value);
		return SQLObjUtils.addPredicate(where, pred);
	}
}
