/*
 * Builds the WHERE and ORDER BY text for selecting ManagedDevice rows, then binds the matching
 * values to a PreparedStatement. Callers set filters through the setters. toString() then calls
 * genWhereClause() and getSortClause(), and setPsValues() must run afterwards, binding values in
 * the same order their "?" placeholders were appended. Paging works by key: when lastItem is set,
 * getSortClause() adds a predicate that resumes after that row in the current sort, and
 * setSortValues() binds its values last. The lastCount filter is turned into usedSince or
 * unusedSince inside genWhereClause() and cleared again at the end of setPsValues(), so each query
 * needs toString() before setPsValues().
 */
package net.syralia.dp.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ListSQLObj;
import net.syralia.util.db.SQLObjUtils;
import net.syralia.util.db.WhereSQLAbs;

/**
 * The QueryObject to make queries about devices
 *
 */
public class ManagedDeviceSQLObj extends WhereSQLAbs implements ListSQLObj {
	
	/**
	 * Allowed values for sortKey. getSortClause() rejects any other value with an
	 * IllegalArgumentException when the query text is built.
	 */
	public static final int SORT_ID = 1;
	public static final int SORT_LASTUSE = 2;
	public static final int SORT_STATUS = 3;
	public static final int SORT_DEVTYPE = 4;
	public static final int SORT_HOSTNAME = 5;
	public static final int SORT_LKA = 6;
	public static final int LAST_SORT_KEY = SORT_LKA;
	
	/**
	 * Units for lastCount, read by buildSince(). Any value other than LAST_MINUTES or LAST_HOURS
	 * is treated as days.
	 */
	public static final int LAST_MINUTES = 1;
	public static final int LAST_HOURS = 2;
	public static final int LAST_DAYS = 3;

	/**
	 * Rebuilt on every toString() call: the filter predicates, then the paging predicate, then
	 * orderS unless skipOrder is set.
	 */
	protected String where = "";
	protected String orderS = "";
	protected int sortKey = SORT_ID;
	protected ManagedDevice lastItem = null;
	/**
	 * Only takes effect when selectConnections is true, and that is set by either interval setter.
	 */
	protected boolean firstConnection = false;
	protected boolean selectConnections = false;
	protected Date startInterval = null;
	protected Date endInterval = null;
	
	protected String devId = null;
	protected String startDevId = null;
	protected String endDevId = null;
	protected String eventId = null;
	protected int type = 0;
	
	protected String classFactory = null;

	protected Date unusedSince = null;
	protected Date usedSince = null;
	protected String deviceType = null;
	/**
	 * -1 means no status filter. Any other value is inlined as a literal, so it never takes a
	 * placeholder.
	 */
	protected int status = -1;
	protected int[] statusList = null;
	protected Date lastUsed = null;
	protected Date startLastUsed = null;
	protected Date endLastUsed = null;
	/**
	 * Upper bound actually used in the query. setLastUsedInterval() fills it from endLastUsed, or
	 * from startLastUsed when no end is given.
	 */
	protected Date endLastUsedInternal = null;

	protected boolean restricted = false;
	protected boolean unrestricted = false;
	
	/**
	 * 0 or less disables the relative-time filter. A positive count is measured in lastType units,
	 * and lastConnected decides whether it selects recently used or unused devices.
	 */
	protected int lastCount = 0;
	protected int lastType = LAST_DAYS;
	protected boolean lastConnected = true;
	
	public ManagedDeviceSQLObj () {
	}
	

	/**
	 * Set the key used to sort the devices
	 *
	 */
	public void setSortKey (int sortKey) {
		this.sortKey = sortKey;
	}

	public int getSortKey () {
		return this.sortKey;
	}

	public void setSortKeyDefault () {
		this.sortKey = SORT_ID;
	}


	/**
	 * Set the last item returned so this can be used in combination with order and limit
	 * to scan through the table in both directions.
	 * 
	 * @param lastItem the last device returned.
	 */
	public void setLastItem (IdbObj lastItem) {
		// Throws ClassCastException if the object is not a ManagedDevice.
		this.lastItem = (ManagedDevice) lastItem;
	}

	/**
	 * @return the lastItem
	 */
	public IdbObj getLastItem() {
		return lastItem;
	}


	/**
	 * Select only the first connection in the range (to be used with startTime endTime)
	 *
	 */
	public void selectOnFirstConnection () {
		firstConnection = true;
	}


	/**
	 * Set the starting time for connections to be included
	 * @param startInterval 
	 */
	public void setStartInterval (Date startInterval) {
		selectConnections = true;
		this.startInterval = startInterval;
	}




	/**
	 * Set the end time for connections to be included
	 * @param endInterval
	 */
	public void setEndInterval (Date endInterval) {
		selectConnections = true;
		this.endInterval = endInterval;
	}


	public void setUnusedSince(Date unusedSince) {
		this.unusedSince = unusedSince;
	}


	public void setUsedSince(Date usedSince) {
		this.usedSince = usedSince;
	}



	/**
	 * @return the lastUsed
	 */
	public Date getLastUsed() {
		return lastUsed;
	}


	/**
	 * @param lastUsed the lastUsed to set
	 */
	public void setLastUsed(Date lastUsed) {
		this.lastUsed = lastUsed;
	}


	public Date getStartLastUsed () {
		return startLastUsed;
	}


	public Date getEndLastUsed() {
		return endLastUsed;
	}


	public void setLastUsedInterval(Date startLastUsed, Date endLastUsed) {
		this.startLastUsed = startLastUsed;
		this.endLastUsed = endLastUsed;
		// With a null end, the start becomes both bounds. For example, setLastUsedInterval(d,
		// null) produces lastUsed >= d AND lastUsed <= d, which keeps only rows used exactly at d.
		if (endLastUsed != null) {
			endLastUsedInternal = endLastUsed;
		} else {
			endLastUsedInternal = startLastUsed;
		}
	}


	public String getDeviceId () {
		return devId;
	}

	public void setDeviceId (String devId) {
		this.devId = devId;
	}

	public String getDeviceIdStart (){
		return startDevId;
	}


	public String getDeviceIdEnd () {
		return endDevId;
	}


	/**
	 * Set the range of ids
	 * @param startDevId
	 * @param endDevId
	 */
	public void setDeviceIdRange (String startDevId, String endDevId) {
		this.startDevId = startDevId;
		this.endDevId = endDevId;
	}

	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}


	/**
	 * @param deviceType the deviceType to set
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}


	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}


	/**
	 * Set allowed values to a list provided.
	 * @param statusList A list of allowable values. It ORs every item in statusList
	 */
	public void setStatusList (int[] statusList) {
		this.statusList = statusList;
	}


	public boolean isRestricted() {
		return restricted;
	}
	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}
	public boolean isUnrestricted() {
		return unrestricted;
	}
	public void setUnrestricted(boolean unrestricted) {
		this.unrestricted = unrestricted;
	}




	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Do we need to use a preparedStatement or can we just use a query?
	 * @return false if we don't need SQL quoting
	 */
	public boolean isPreparedStatement () {
		// True when any field bound by a placeholder is set. status, statusList, restricted and
		// unrestricted are inlined as literals, so they are not checked here.
		return (startInterval != null ||
				endInterval != null ||
				startDevId != null ||
				endDevId != null ||
				devId != null ||
				unusedSince != null ||
				lastUsed != null ||
				usedSince != null ||
				startLastUsed != null ||
				endLastUsedInternal != null ||
				deviceType != null ||
				lastItem != null);
	}


	public String toString() {
		where = genWhereClause();
		// The paging predicate from getSortClause() goes after the filters, which is why
		// setPsValues() binds sort values last.
		getSortClause();		
		if (!skipOrder) where += orderS;
		return where;
	}
	
	protected String genWhereClause () {
		// This always has to be present to check type
		String where = SQLObjUtils.addPredicate("", "type = " + type);
		
		// Example: lastCount 3 with LAST_HOURS and lastConnected true sets usedSince to three
		// hours before the current minute, and clears unusedSince. Any usedSince or unusedSince
		// set by the caller is overwritten here.
		if (lastCount > 0) {
			Date lastCountTime = buildSince(lastCount, lastType);
			if (lastConnected) {
				setUsedSince(lastCountTime);
				setUnusedSince(null);
			} else {
				setUsedSince(null); 
				setUnusedSince(lastCountTime);
			}
		}

		if (selectConnections) {
			if (firstConnection) {
				// Keeps only devices whose first session record (StatMessage type 5 or 6) lies in
				// the interval. The time bounds apply to the outer message selection, not to the
				// MIN subquery.
				String clause = "ManagedDevice.ID IN "
					+ "(SELECT valueStr FROM StatMessage "
					+ "WHERE ID IN "
					+ "(SELECT MIN(ID) FROM StatMessage WHERE (type = 5 OR type = 6) GROUP BY valueStr)";
				
				if (startInterval != null) {
					// The time bounds restrict which first-session messages count, so a device
					// whose first session falls outside the interval is excluded.
					clause += " AND time >= ?";
				}
				
				if (endInterval != null) {
					clause += " AND time <= ?";
				}
	
				clause += ")";
	
				where = SQLObjUtils.addPredicate(where, clause);
			} else {
				// devices with a session record (type 5 completed, 6 aborted) in the interval
				String clause = "ManagedDevice.ID IN "
					+ "(SELECT valueStr FROM StatMessage "
					+ " WHERE (type = 5 OR type = 6)";
				
				if (startInterval != null) {
					clause += " AND time >= ?";
				}
				
				if (endInterval != null) {
					clause += " AND time <= ?";
				}
				
				clause += ")";
				
				
				where = SQLObjUtils.addPredicate(where, clause);
			}
				
		}
		
		// Predicates with placeholders must keep the same order as the bindings in setPsValues().
		// Reordering either side shifts every later parameter.
		if (startDevId != null) {
			where = SQLObjUtils.addPredicate(where, "ManagedDevice.ID >= ?");
		}

		if (endDevId != null) {
			where = SQLObjUtils.addPredicate(where, "ManagedDevice.ID <= ?");
		}

		if (devId != null) {
			where = SQLObjUtils.addPredicate(where, "ManagedDevice.ID = ?");
		}


		if (unusedSince != null) {
			where = SQLObjUtils.addPredicate(where, "(lastUsed IS NULL OR lastUsed < ?)");
		}
		
		if (usedSince != null) {
			where = SQLObjUtils.addPredicate(where, "lastUsed IS NOT NULL AND lastUsed > ?");
		}
		
		if (lastUsed != null) {
			where = SQLObjUtils.addPredicate(where, "lastUsed IS NOT NULL AND lastUsed = ?");
		}

		if (startLastUsed != null) {
			where = SQLObjUtils.addPredicate(where, "lastUsed IS NOT NULL AND lastUsed >= ?");
		}
		
		if (endLastUsedInternal != null) {
			where = SQLObjUtils.addPredicate(where, "lastUsed IS NOT NULL AND lastUsed <= ?");
		}
		
		if (deviceType != null) {
			where = SQLObjUtils.addPredicate(where, "deviceTypeName = ?");
		}
		if (status != -1) {
			where = SQLObjUtils.addPredicate(where, "status = " + status);
		}
		// The alternatives are wrapped in parentheses so their ORs do not mix with the AND-joined
		// predicates. For example, {1, 3} produces "(status = 1 OR status = 3)".
		if (statusList != null && statusList.length > 0) {
			String listClause = "";
			for (int i=0; i<statusList.length; i++) {
				if (!listClause.equals("")) {
					listClause += " OR ";
				}
				listClause += "status = " + statusList[i];
			}
			where = SQLObjUtils.addPredicate(where, "(" + listClause + ")");
		}
		if (restricted) {
			where = SQLObjUtils.addPredicate(where, "(status = 2 OR status = 3)");
		}
		if (unrestricted) {
			where = SQLObjUtils.addPredicate(where, "(status = 0 OR status = 1)");
		}

		return where;
	}
	

	/**
	 * The sort placeholders are bound last, as getSortClause adds the paging predicate after the
	 * filters.
	 */
	public void setPsValues(PreparedStatement ps) throws SQLException {
		// JDBC parameter indexes start at 1. Each bound field advances the index by one, following
		// the order used in genWhereClause().
		int bindCount = 1;
		
		if (startInterval != null) {
			Timestamp ts = new Timestamp(startInterval.getTime());
			ps.setTimestamp(bindCount++, ts);
		}

		if (endInterval != null) {
			Timestamp ts = new Timestamp(endInterval.getTime());
			ps.setTimestamp(bindCount++, ts);
		}

		if (startDevId != null) {
			ps.setString(bindCount++, startDevId);
		}

		if (endDevId != null) {
			ps.setString(bindCount++, endDevId);
		}

		if (devId != null) {
			ps.setString(bindCount++, devId);
		}
		
		if (unusedSince != null) {
			Timestamp ts = new Timestamp(unusedSince.getTime());
			ps.setTimestamp(bindCount++, ts);
		}
		

		if (usedSince != null) {
			Timestamp ts = new Timestamp(usedSince.getTime());
			ps.setTimestamp(bindCount++, ts);
		}
		
		if (lastUsed != null) {
			Timestamp ts = new Timestamp(lastUsed.getTime());
			ps.setTimestamp(bindCount++, ts);
		}

		if (startLastUsed != null) {
			Timestamp ts = new Timestamp(startLastUsed.getTime());
			ps.setTimestamp(bindCount++, ts);
		}
		
		if (endLastUsedInternal != null) {
			Timestamp ts = new Timestamp(endLastUsedInternal.getTime());
			ps.setTimestamp(bindCount++, ts);
		}

		if (deviceType != null) {
			ps.setString(bindCount++, deviceType);
		}
		
		if (lastItem != null) {
			// The returned index is the next free position. Nothing is bound after the sort
			// values.
			bindCount = setSortValues(ps, bindCount);
		}
		
		// Reset the filter computed from lastCount in genWhereClause
		if (lastCount > 0) {
			// Only the field filled from lastCount is cleared, so the next toString() can rebuild
			// it from a fresh current time.
			if (lastConnected) {
				usedSince = null;
			} else {
				unusedSince = null;
			}
		}
		

	}

	/**
	 * Binds exactly the placeholders getSortClause() added for the same sortKey, ending with the
	 * last item's ID. With SORT_LASTUSE and a non-null lastUsed this binds the timestamp twice and
	 * then the ID. SORT_ID, SORT_STATUS, and the null or empty-value branches take only the ID.
	 */
	private int setSortValues (PreparedStatement ps, int bindCount) throws SQLException {
		switch (sortKey) {
		// The timestamp is bound twice because the predicate compares lastUsed in both "lastUsed >
		// ?" and "lastUsed = ?".
		case SORT_LASTUSE:
			if (lastItem.getLastUsed() != null) {
				Timestamp ts = new Timestamp(lastItem.getLastUsed().getTime());
				ps.setTimestamp(bindCount++, ts);
				ps.setTimestamp(bindCount++, ts);
			}
			break;
		case SORT_DEVTYPE:
			ps.setString(bindCount++, lastItem.getDeviceType());
			ps.setString(bindCount++, lastItem.getDeviceType());
			break;
		case SORT_HOSTNAME:
			// This empty-name test must match the one in getSortClause(). The empty branch there
			// has a single placeholder, for the ID.
			if (!lastItem.getHostName().equals("")) {
				ps.setString(bindCount++, lastItem.getHostName());
				ps.setString(bindCount++, lastItem.getHostName());
			}
			break;
		case SORT_LKA:
			if (!lastItem.getLKA().equals("")) {
				ps.setString(bindCount++, lastItem.getLKA());
				ps.setString(bindCount++, lastItem.getLKA());
			}
			break;
		default:
			break;
		}
		ps.setString(bindCount++, lastItem.getName());
		return bindCount;
	}

	/**
	 * Builds a comma-separated text of some bound values: the lastUsed paging values, both
	 * intervals, unusedSince and usedSince. Other bound values are not included.
	 */
	public String showValues() {
		String s = "";
		
		if (sortKey == SORT_LASTUSE && lastItem != null && lastItem.getLastUsed() != null) {
			s += lastItem.getLastUsed().toString();
			s += ", ";
			s += lastItem.getLastUsed().toString();
		}
		
		if (startInterval != null) {
			if (!s.equals("")) {s += ", ";}
			s += startInterval.toString();
		}
		
		
		if (endInterval != null) {
			if (!s.equals("")) {s += ", ";}
			s += endInterval.toString();
		}

		if (unusedSince != null) {
			if (!s.equals("")) {s += ", ";}
			s += unusedSince.toString();
		}
		
		if (usedSince != null) {
			if (!s.equals("")) {s += ", ";}
			s += usedSince.toString();
		}
		

		return s;
	}

	/**
	 * Sets orderS and, when lastItem is set, adds a predicate that keeps only rows after it in the
	 * chosen order. The ID is always the tie-breaker, so each row has a unique position. Example:
	 * with SORT_STATUS ascending, a last item of status 2 and ID "X" keeps rows with status > 2,
	 * or status = 2 and ID > "X". In the predicates, the inherited order flag true means
	 * ascending.
	 */
	protected void getSortClause () {
		switch (sortKey) {
		case SORT_ID:
			if (lastItem != null) {
				if (order) {
					where = SQLObjUtils.addPredicate(where,"ManagedDevice.ID > ?");
				} else {
					where = SQLObjUtils.addPredicate(where,"ManagedDevice.ID < ?");
				}
			}
			orderS = (order) ? " ORDER BY ManagedDevice.ID ASC" : " ORDER BY ManagedDevice.ID DESC";
			break;
		case SORT_LASTUSE:
			if (lastItem != null) {
				// The predicates below follow the CASE ordering, where null lastUsed sorts first
				// ascending and last descending. A null last item therefore resumes among the
				// nulls or moves on to all non-null rows.
				if (lastItem.getLastUsed() != null) {
					if (order) {
						where = SQLObjUtils.addPredicate(where,"(lastUsed > ? OR (lastUsed = ? AND ManagedDevice.ID > ?))");

					} else {
						where = SQLObjUtils.addPredicate(where,"(lastUsed IS NULL OR lastUsed < ? OR (lastUsed = ? AND ManagedDevice.ID < ?))");
					}
				} else { // last item has no lastUsed: null values come before all others
					if (order) {
						where = SQLObjUtils.addPredicate(where,"(lastUsed IS NOT NULL OR (lastUsed IS NULL AND ManagedDevice.ID > ?))");
					} else { // only null values with a lower ID remain
						where = SQLObjUtils.addPredicate(where,"(lastUsed IS NULL AND ManagedDevice.ID < ?)");
					}
				}
			}
			// Null lastUsed values first in every engine (PostgreSQL sorts them last by default).
			orderS = (order) ? " ORDER BY CASE WHEN lastUsed IS NULL THEN 0 ELSE 1 END ASC, lastUsed ASC, ManagedDevice.ID ASC" : " ORDER BY CASE WHEN lastUsed IS NULL THEN 0 ELSE 1 END DESC, lastUsed DESC, ManagedDevice.ID DESC";
			break;
		case SORT_STATUS:
			if (lastItem != null) {
				if (order) {
					where = SQLObjUtils.addPredicate(where,"(status > " + lastItem.getStatus() 
							+ " OR (status = " + lastItem.getStatus() + " AND ManagedDevice.ID > ?))");
				} else {
					where = SQLObjUtils.addPredicate(where,"(status < " + lastItem.getStatus()
							+ " OR (status = " + lastItem.getStatus() + " AND ManagedDevice.ID < ?))");
				}
			}
			orderS = (order) ? " ORDER BY status ASC, ManagedDevice.ID ASC" : " ORDER BY status DESC, ManagedDevice.ID DESC";
			break;
		case SORT_DEVTYPE:
			if (lastItem != null) {
				if (order) {
					where = SQLObjUtils.addPredicate(where,"(deviceTypeName > ?"
							+ " OR (deviceTypeName = ? AND ManagedDevice.ID > ?))");
				} else {
					where = SQLObjUtils.addPredicate(where,"(deviceTypeName < ?"
							+ " OR (deviceTypeName = ? AND ManagedDevice.ID < ?))");
				}
			}
			orderS = (order) ? " ORDER BY deviceTypeName ASC, ManagedDevice.ID ASC" : " ORDER BY deviceTypeName DESC, ManagedDevice.ID DESC";
			break;
		case SORT_HOSTNAME:
			if (lastItem != null) {
				String lastItemHostName = lastItem.getHostName();
				// An empty name is handled as the lowest value: ascending continues with any
				// non-empty name or later IDs among empty names, and descending keeps only earlier
				// IDs among empty names.
				if (!lastItemHostName.equals("")) {
					if (order) {
						where = SQLObjUtils.addPredicate(where,"(hostName > ?"
								+ " OR (hostName = ? AND ManagedDevice.ID > ?))");
					} else {
						where = SQLObjUtils.addPredicate(where,"(hostName < ?"
								+ " OR (hostName = ? AND ManagedDevice.ID < ?))");
					}
				} else { // host name of the last item is empty
					// An empty value in the last item is matched against an empty value in the
					// table ('' equals ' ' in SQL Server, not in PostgreSQL).
					if (order) {
						where = SQLObjUtils.addPredicate(where,"(hostName != '' OR (hostName = '' AND ManagedDevice.ID > ?))");
					} else {
						where = SQLObjUtils.addPredicate(where,"(hostName = '' AND ManagedDevice.ID < ?)");
					}
				}
			}
			orderS = (order) ? " ORDER BY hostName ASC, ManagedDevice.ID ASC" : " ORDER BY hostName DESC, ManagedDevice.ID DESC";
			break;
		case SORT_LKA:
			if (lastItem != null) {
				String lastItemLKA = lastItem.getLKA();
				if (!lastItemLKA.equals("")) {
					if (order) {
						where = SQLObjUtils.addPredicate(where,"(LKA > ?"
								+ " OR (LKA = ? AND ManagedDevice.ID > ?))");
					} else {
						where = SQLObjUtils.addPredicate(where,"(LKA < ?"
								+ " OR (LKA = ? AND ManagedDevice.ID < ?))");
					}
				} else { // LKA of the last item is empty
					if (order) {
						where = SQLObjUtils.addPredicate(where,"(LKA != '' OR (LKA = '' AND ManagedDevice.ID > ?))");
					} else {
						where = SQLObjUtils.addPredicate(where,"(LKA = '' AND ManagedDevice.ID < ?)");
					}
				}
			}
			orderS = (order) ? " ORDER BY LKA ASC, ManagedDevice.ID ASC" : " ORDER BY LKA DESC, ManagedDevice.ID DESC";
			break;
		default:
			// Raised when the text is built, so an invalid sortKey from setSortKey() only fails at
			// toString().
			throw new IllegalArgumentException("ManagedDeviceSQLObj: Unsupported Sort key " + sortKey);
		}		

	}
	
	/**
	 * Returns the current time, truncated to the whole minute, minus lastCount units. Example:
	 * LAST_DAYS with a count of 2 at 10:15:42 gives 10:15:00 two days earlier. A day counts as a
	 * fixed 24 hours, and the long factors keep large counts from overflowing int.
	 */
	private Date buildSince (int lastCount, int lastType) {
		try {
			Calendar lastTime = new GregorianCalendar();
			lastTime.set(Calendar.MILLISECOND, 0);
			lastTime.set(Calendar.SECOND, 0);
			
			long d;
			
			if (lastType == LAST_MINUTES) {
				d = lastTime.getTime().getTime();
				if (lastCount > 0) {
					d -= lastCount * 60L * 1000;
				}
			} else if (lastType == LAST_HOURS) {
				d = lastTime.getTime().getTime();
				if (lastCount > 0) {
					d -= lastCount * 60L * 60 * 1000;
				}	
			} else {
				d = lastTime.getTime().getTime();
				if (lastCount > 0) {
					d -= lastCount * 24L * 60 * 60 * 1000;
				}	
			}
			return new Date(d);

		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}


	/**
	 * @param endLastUsedInternal the endLastUsedInternal to set
	 */
	public void setEndLastUsedInternal(Date endLastUsedInternal) {
		// Sets the upper bound directly, bypassing the fallback to startLastUsed that
		// setLastUsedInterval() applies.
		this.endLastUsedInternal = endLastUsedInternal;
	}


	public int getLastCount() {
		return lastCount;
	}


	public void setLastCount(int lastCount) {
		this.lastCount = lastCount;
	}


	public int getLastType() {
		return lastType;
	}


	public void setLastType(int lastType) {
		this.lastType = lastType;
	}


	public boolean isLastConnected() {
		return lastConnected;
	}


	public void setLastConnected(boolean lastConnected) {
		this.lastConnected = lastConnected;
	}

}
