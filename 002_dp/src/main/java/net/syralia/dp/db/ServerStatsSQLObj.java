/*
 * Builds the WHERE part of a server statistics query from whichever filters have been set, then
 * binds the date filters afterwards. toString writes literal predicates for type, cluster and
 * server, then one ? placeholder for each date that is set. setPsValues must fill those
 * placeholders in the same summdate, startdate, enddate order, and isPreparedStatement tells the
 * caller whether any placeholders exist.
 */
package net.syralia.dp.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.syralia.util.db.DB;
import net.syralia.util.db.SQLObjUtils;
import net.syralia.util.db.WhereSQLAbs;

public class ServerStatsSQLObj extends WhereSQLAbs {

	protected String clusterId = null;
	protected String serverId = null;
	protected Date   summdate = null;
	protected Date   startdate = null;
	protected Date   enddate = null;
	/**
	 * -1 means no type filter; any other value, including 0, adds a type predicate.
	 */
	protected int    type = -1;
	
	public ServerStatsSQLObj() {
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}
	
	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}
	
	public void setSummdate(Date summdate) {
		this.summdate = summdate;
	}
	
	// setup the where portion of the query
	public String toString(){
		String query = "";

		if (type != -1) {
			String clause = "type = " + type;
			query = SQLObjUtils.addPredicate(query, clause);
		}
		if (clusterId != null) {
			// An empty cluster id becomes an IS NULL test only when DB.dbMgrType is 3; with any
			// other manager it is compared as an empty string literal. A null cluster id adds
			// nothing.
			if (clusterId.equals("") && DB.dbMgrType == 3){
				String clause = "clusterId is NULL";
				query = SQLObjUtils.addPredicate(query, clause);
			}else{
				// quotes are doubled so the value stays inside the SQL literal
				if (noCase){
					String clause = "UPPER(clusterId) = '" + clusterId.toUpperCase().replace("'", "''") + "'";
					query = SQLObjUtils.addPredicate(query, clause);
				}else{
					String clause = "clusterId = '" + clusterId.replace("'", "''") + "'";
					query = SQLObjUtils.addPredicate(query, clause);
				}
			}
		}
		// Unlike clusterId, an empty server id is treated like null and adds no predicate.
		if (serverId != null && !serverId.equals("")) {	
			if (noCase){
				String clause = "UPPER(serverId) = '" + serverId.toUpperCase().replace("'", "''") + "'";
				query = SQLObjUtils.addPredicate(query, clause);
			}else{
				String clause = "serverId = '" + serverId.replace("'", "''") + "'";
				query = SQLObjUtils.addPredicate(query, clause);
			}
		}
		// Placeholders are appended in a fixed order. With startdate and enddate set and summdate
		// null, the query gets summdate >= ? then summdate <= ?, which are bound as indexes 1 and
		// 2.
		if (summdate != null) {
			String clause = "summdate = ?";
			query = SQLObjUtils.addPredicate(query, clause);
		} 
		if (startdate != null) {
			String clause = "summdate >= ?";
			query = SQLObjUtils.addPredicate(query, clause);
		} 
		if (enddate != null) {
			String clause = "summdate <= ?";
			query = SQLObjUtils.addPredicate(query, clause);
		} 

		return query;
	}
	
	public boolean isPreparedStatement() {
		
		return ((summdate != null) || (startdate != null) || (enddate != null));
	}
	
	public void setPsValues(PreparedStatement ps) throws SQLException   {
		// The index only advances for dates that are set, matching the placeholders that toString
		// wrote.
		int index = 1;
		Timestamp ts;
		if (summdate != null) {
			ts = new Timestamp(summdate.getTime());
			ps.setTimestamp(index++,ts);
		} 
		if (startdate != null) {
			ts = new Timestamp(startdate.getTime());
			ps.setTimestamp(index++,ts);
		} 
		if (enddate != null) {
			ts = new Timestamp(enddate.getTime());
			ps.setTimestamp(index++,ts);
		} 
	}
	
	public String showValues() {
		String values = "";
		
		if (summdate != null) {
			if (!values.equals("")) values += ", ";
			values += summdate.toString();	
		} 
		
		return values;
	}
	
	
	
}
