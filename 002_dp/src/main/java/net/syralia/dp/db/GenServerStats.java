package net.syralia.dp.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.syralia.appproto.RemoteMessage;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.XMLUtil;
import net.syralia.util.db.DB;
import net.syralia.util.db.ServerIdentification;
import net.syralia.util.log.Log;

import org.apache.struts.action.ActionError;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generates the server statistics (ServerStats codes) of a set of servers.
 * <ul>
 * <li>Daily summaries: genAllLocalStats writes one ServerStats row per local server, past day and
 * code, from StatMessage (types 4, 5, 6) and LogEntry (severity 4 = minor, 8 = major errors).</li>
 * <li>Interval statistics: the summaries of the interval's days are merged with the figures
 * computed from the raw tables for the days not summarized yet (today, for example).
 * Servers whose data is in another database (remote targets of a dms) are asked with a "stats"
 * request (StatsFamily "Server"), which StatsHandler answers through genLocalStats and
 * statsToXML.</li>
 * <li>Server statistics (CURRENT_CONN): the live connection count of each server.</li>
 * </ul>
 * Value units: TOTAL_TIME_ONLINE in seconds, AVERAGE_SESSION in milliseconds (weight = sessions),
 * AVERAGE_NEW_CONN in sessions per hour x 1000 (weight = minutes), AVERAGE_CONN in simultaneous
 * connections x 100 (weight = seconds).
 */
public class GenServerStats
{
	/**
	 * Interval id used only by the live-statistics constructor, which removes its entry once read.
	 */
	private static final String CURRENT = "Current";
	/**
	 * Codes with a daily summary; CURRENT_CONN is live only.
	 */
	private static final int[] SUMMARY_CODES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

	// XML of the remote request (as read by StatsHandler) and of its reply
	private static final String STATS = "Stats";
	private static final String INTERVAL_STATS = "IntervalStats";
	private static final String STAT = "Stat";
	private static final String ATTR_ID = "Id";
	private static final String ATTR_CODE = "Code";
	private static final String ATTR_VALUE = "Value";
	private static final String ATTR_FLOAT = "Float";
	private static final String ATTR_WEIGHT = "Weight";

	/**
	 * Set only by the constructors that ask remote servers; getRemote reads it.
	 */
	private ServersListManager slm = null;
	/**
	 * Opened by genLocalStats or genAllLocalStats and closed at their end; the query helpers use
	 * it in between.
	 */
	private ConfigDB db = null;
	/**
	 * interval id -> IntStatsList
	 */
	private HashMap intervalStats = new HashMap();
	/**
	 * Integer code -> Integer value
	 */
	private HashMap svStats = new HashMap();
	/**
	 * server key -> ActionError; null until a remote server fails
	 */
	private HashMap errors = null;
	/**
	 * server key -> Date of the last summarized day, per instance
	 */
	private HashMap lastDays = new HashMap();
	/**
	 * server key -> Date of the first day with data, per instance
	 */
	private HashMap firstDays = new HashMap();

	/**
	 * Both default to empty when unset; isThisServer compares them with a server's ids.
	 */
	private String clusterId = PropertiesManager.getInstance().getProperty("server.cluster.id", "");
	private String serverId = PropertiesManager.getInstance().getProperty("server.name", "");

	public GenServerStats()
	{
	}

	/**
	 * Server statistics (e.g. CURRENT_CONN), summed over the servers of slm; read with getSvStat.
	 */
	public GenServerStats(ServersListManager slm, int[] codes)
	{
		this.slm = slm;
		HashMap now = new HashMap();
		// One interval at the present moment; intervalStat widens it to the whole of today.
		now.put(CURRENT, new TimeInterval(new Date(), new Date()));
		ArrayList servers = slm.getServers();
		// A null server list leaves svStats empty, so getSvStat gives 0 for every code.
		for (int i = 0; servers != null && i < servers.size(); i++)
		{
			Server s = (Server)servers.get(i);
			ArrayList one = new ArrayList();
			// Each server is asked alone, so a failure affects only its own error entry; the
			// results merge under CURRENT.
			one.add(s);
			// A server that is not running has no current connections.
			if (isThisServer(s))
				genLocalStats(one, codes, now);
			else if (slm.isActive(s))
				getRemote(s, one, codes, now);
		}
		// Removed so the live figures do not show up through getIntervalStats.
		IntStatsList isl = (IntStatsList)intervalStats.remove(CURRENT);
		// If no server gave any figures, every code reads 0.
		for (int i = 0; isl != null && i < codes.length; i++)
		{
			ServerStats ss = isl.getServerStats(codes[i]);
			if (ss != null)
				svStats.put(new Integer(codes[i]), new Integer(ss.getStatvalue()));
		}
	}

	/**
	 * Statistics per interval (id -> TimeInterval) over the servers of slm: the local database
	 * servers directly, the others through their remote target; read with getIntervalStats.
	 */
	public GenServerStats(ServersListManager slm, int[] codes, HashMap intervals)
	{
		this.slm = slm;
		// Local database servers come first; each remote result then merges into the same interval
		// lists through addIntervalStats.
		genLocalStats(slm.localDbServers(), codes, intervals);
		ArrayList targets = slm.remoteTargets();
		for (int i = 0; i < targets.size(); i++)
		{
			Server target = (Server)targets.get(i);
			// One request per target covers every server whose data lies in that target's
			// database.
			getRemote(target, slm.getTargetServers(target), codes, intervals);
		}
	}

	/**
	 * @return the statistics of the interval, or null when none could be generated
	 */
	public IntStatsList getIntervalStats(String intervalId)
	{
		return (IntStatsList)intervalStats.get(intervalId);
	}

	public int getSvStat(int code)
	{
		Integer value = (Integer)svStats.get(new Integer(code));
		return value == null ? 0 : value.intValue();
	}

	/**
	 * @return server key -> ActionError for the servers that could not be asked, or null
	 */
	public HashMap getErrors()
	{
		return errors;
	}

	/**
	 * Generates the statistics of the given servers (ServerIdentification) from the local
	 * database, for each interval (id -> TimeInterval) and code.
	 */
	public void genLocalStats(ArrayList servers, int[] codes, HashMap intervals)
	{
		// An empty list adds nothing, so getIntervalStats may return null for the interval.
		if (servers == null || servers.size() == 0)
			return;
		db = new ConfigDB();
		try
		{
			for (Iterator it = intervals.keySet().iterator(); it.hasNext();)
			{
				String id = (String)it.next();
				TimeInterval ti = (TimeInterval)intervals.get(id);
				IntStatsList isl = new IntStatsList();
				isl.setId(id);
				for (int i = 0; i < codes.length; i++)
				{
					ServerStats total = null;
					// Combined across servers by each code's merge rule, for example MAX_CONN
					// keeps the largest value.
					for (int j = 0; j < servers.size(); j++)
						total = mergeSummary(total, intervalStat((ServerIdentification)servers.get(j), codes[i], ti));
					isl.addServerStats(codes[i], total);
				}
				// Merges with whatever a remote target already returned for the same interval id.
				addIntervalStats(isl);
			}
		}
		catch (SQLException e)
		{
			// On a database error the intervals finished so far are kept and the rest are missing.
			Log.log(this, "Unable to generate server statistics: " + e.toString(), 4, 32768);
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * @return a Stats element with the interval statistics generated by genLocalStats
	 */
	public Element statsToXML(Document doc)
	{
		// Each Stat carries value, float and weight so the caller can merge averages; statsFromXML
		// reads this form back.
		Element statsEl = doc.createElement(STATS);
		for (Iterator it = intervalStats.values().iterator(); it.hasNext();)
		{
			IntStatsList isl = (IntStatsList)it.next();
			Element islEl = doc.createElement(INTERVAL_STATS);
			islEl.setAttribute(ATTR_ID, isl.getId());
			statsEl.appendChild(islEl);
			for (Iterator sit = isl.getStats(); sit.hasNext();)
			{
				ServerStats ss = (ServerStats)sit.next();
				Element statEl = doc.createElement(STAT);
				statEl.setAttribute(ATTR_CODE, "" + ss.getType());
				statEl.setAttribute(ATTR_VALUE, "" + ss.getStatvalue());
				statEl.setAttribute(ATTR_FLOAT, "" + ss.getStatvaluefloat());
				statEl.setAttribute(ATTR_WEIGHT, "" + ss.getAvgweight());
				islEl.appendChild(statEl);
			}
		}
		return statsEl;
	}

	/**
	 * Writes the daily summaries of every local database server, for each day after its last
	 * summarized day (or from its first recorded day) up to yesterday.
	 */
	public void genAllLocalStats() throws SQLException
	{
		// The cast picks the int[] constructor; this list is independent of slm.
		ArrayList servers = new ServersListManager((int[])null).localDbServers();
		db = new ConfigDB();
		try
		{
			// Only whole past days are summarized; today is never written because its figures
			// still change.
			Date today = dayStart(new Date());
			for (int i = 0; i < servers.size(); i++)
			{
				ServerIdentification sid = (ServerIdentification)servers.get(i);
				Date day = lastSummaryDay(sid);
				// Resumes the day after the last summary; with no summary it starts at the first
				// record, and a server without data gets none.
				day = (day != null) ? addDays(day, 1) : firstDataDay(sid);
				// Example: last summary on the 3rd and today the 6th, so the 4th and 5th are
				// written.
				for (; day != null && day.before(today); day = addDays(day, 1))
				{
					for (int j = 0; j < SUMMARY_CODES.length; j++)
					{
						ServerStats ss = computeRaw(sid, SUMMARY_CODES[j], day, addDays(day, 1));
						// Completed rows are what lastSummaryDay and getFirstServSummaryDone count
						// as summarized.
						ss.setCompleted(true);
						// Another member of a cluster sharing the database may have written it.
						if (!db.serverStats.add(ss, false))
							Log.log(this, "Server statistic summary " + key(sid) + " " + day + " code " +
									ss.getType() + " not stored.", 4, 32768);
					}
				}
			}
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * Merges two summaries of one statistic code as its ServerStats.STAT_TYPES entry says.
	 *
	 * @param a may be null: b is then copied
	 */
	public static ServerStats mergeSummary(ServerStats a, ServerStats b)
	{
		if (a == null)
			return new ServerStats(b);
		ServerStats m = new ServerStats(a);
		// The type of b picks the rule; a and b are meant to hold the same code.
		switch (ServerStats.STAT_TYPES[b.getType()])
		{
			case ServerStats.STAT_MIN:
				m.setStatvalue(Math.min(a.getStatvalue(), b.getStatvalue()));
				m.setStatvaluefloat(Math.min(a.getStatvaluefloat(), b.getStatvaluefloat()));
				break;
			case ServerStats.STAT_MAX:
				m.setStatvalue(Math.max(a.getStatvalue(), b.getStatvalue()));
				m.setStatvaluefloat(Math.max(a.getStatvaluefloat(), b.getStatvaluefloat()));
				break;
			case ServerStats.STAT_AVG:
			case ServerStats.STAT_AVGTIME:
				// Weighted mean. Example: 100 with weight 3 and 200 with weight 1 give (300 + 200)
				// / 4 = 125.
				int w = a.getAvgweight() + b.getAvgweight();
				// With no weight on either side the value of a is kept, avoiding a division by
				// zero.
				if (w > 0)
				{
					m.setStatvaluefloat((a.getStatvaluefloat() * a.getAvgweight() +
							b.getStatvaluefloat() * b.getAvgweight()) / w);
					// Computed in double, so value times weight cannot overflow int.
					m.setStatvalue((int)Math.round(((double)a.getStatvalue() * a.getAvgweight() +
							(double)b.getStatvalue() * b.getAvgweight()) / w));
				}
				m.setAvgweight(w);
				break;
			default: // STAT_SUM, STAT_SUMD, STAT_CURRENT
				m.setStatvalue(a.getStatvalue() + b.getStatvalue());
				m.setStatvaluefloat(a.getStatvaluefloat() + b.getStatvaluefloat());
		}
		m.setLastId(Math.max(a.getLastId(), b.getLastId()));
		// A merge with any incomplete part is incomplete.
		m.setCompleted(a.getCompleted() && b.getCompleted());
		return m;
	}

	/**
	 * @return the last day summarized for all servers: the earliest of the servers' last
	 *         summarized days, or null when no summary was done
	 */
	public static Date getFirstServSummaryDone(ConfigDB cdb)
	{
		Date first = null;
		try
		{
			PreparedStatement ps = cdb.getConnection().prepareStatement(
					"SELECT MAX(summdate) FROM ServerStats WHERE completed = 1 GROUP BY clusterId, serverId");
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				Timestamp last = rs.getTimestamp(1);
				// Keeps the earliest, the day up to which every server is summarized. Example:
				// last days on the 5th and 7th give the 5th.
				if (last != null && (first == null || last.before(first)))
					first = new Date(last.getTime());
			}
			ps.close();
		}
		catch (SQLException e)
		{
			Log.log(GenServerStats.class, "Unable to read the server statistic summaries: " + e.toString(), 4, 32768);
			// A read error gives null, the same as no summaries.
			return null;
		}
		return first;
	}

	/**
	 * Records that a remote server could not be asked for data.
	 *
	 * @param errors server key (cluster.server) -> message
	 * @param actionError true: the message is stored as a Struts ActionError ("error.report.db"),
	 *        false: as text (turned into an ActionError later, see webadmin LogListBean)
	 */
	public static void processRemoteError(Server target, HashMap errors, boolean actionError)
	{
		String msg = "Unable to get data from server " + target.getFullName() + " (" + key(target) + ")";
		// A later failure of the same server replaces its earlier message.
		errors.put(key(target), actionError ? (Object)new ActionError("error.report.db", msg) : msg);
	}

	private static String key(ServerIdentification sid)
	{
		// Example: cluster c1 and server s2 give "c1.s2".
		return sid.getClusterId() + "." + sid.getServerId();
	}

	private boolean isThisServer(ServerIdentification sid)
	{
		return clusterId.equals(sid.getClusterId()) && serverId.equals(sid.getServerId());
	}

	private void addIntervalStats(IntStatsList isl)
	{
		// Results for one interval id from several servers or targets share one list.
		IntStatsList present = (IntStatsList)intervalStats.get(isl.getId());
		if (present == null)
			intervalStats.put(isl.getId(), isl);
		else
			present.merge(isl);
	}

	/**
	 * One code over the days of an interval for one server: the summaries of the summarized days
	 * plus the raw figures of the rest.
	 */
	private ServerStats intervalStat(ServerIdentification sid, int code, TimeInterval ti) throws SQLException
	{
		Date from = dayStart(ti.getStart());
		// The end day counts in full: the range is from the start of the first day to the start of
		// the day after the end.
		Date to = addDays(dayStart(ti.getEnd()), 1);
		// CURRENT_CONN has no summary, so it is only computed live.
		if (code == ServerStats.CURRENT_CONN)
			return computeRaw(sid, code, from, to);

		ServerStats total = null;
		ServerStatsSQLObj q = new ServerStatsSQLObj();
		q.setClusterId(sid.getClusterId());
		q.setServerId(sid.getServerId());
		q.setType(code);
		q.setStartdate(from);
		// One millisecond before to, so a summary dated the day after the interval is not
		// included.
		q.setEnddate(new Date(to.getTime() - 1));
		ArrayList rows = db.serverStats.getList(q);
		for (int i = 0; i < rows.size(); i++)
			total = mergeSummary(total, (ServerStats)rows.get(i));

		Date liveFrom = from;
		Date last = lastSummaryDay(sid);
		// Summaries cover up to the last summarized day and live figures start the day after; a
		// last day past the interval leaves no live part. A last day before the interval makes the
		// whole interval live.
		if (last != null && !last.before(from))
			liveFrom = addDays(last, 1);
		else if (last == null)
		{
			// Nothing summarized yet: the figures start on the server's first day (an interval
			// from the epoch would average the new connections over decades).
			Date first = firstDataDay(sid);
			if (first == null)
				liveFrom = to;
			else if (first.after(liveFrom))
				liveFrom = first;
		}
		if (liveFrom.before(to))
			total = mergeSummary(total, computeRaw(sid, code, liveFrom, to));
		// Days before the server's first record have no summary.
		return total != null ? total :
			new ServerStats(sid.getClusterId(), sid.getServerId(), from, 0, code, 0, 0, 0, true);
	}

	/**
	 * @return the SQL condition selecting the rows of the server; its values are added to params
	 */
	private static String serverWhere(ServerIdentification sid, List params)
	{
		String where;
		// Oracle stores an empty cluster id as NULL.
		if (sid.getClusterId().equals("") && DB.dbMgrType == 3)
			where = "clusterId IS NULL";
		else
		{
			where = "clusterId = ?";
			params.add(sid.getClusterId());
		}
		// Parameters are added in placeholder order: cluster id when bound, then server id.
		params.add(sid.getServerId());
		return where + " AND serverId = ?";
	}

	/**
	 * Computes one code for one server from StatMessage/LogEntry over [from, to).
	 */
	private ServerStats computeRaw(ServerIdentification sid, int code, Date from, Date to) throws SQLException
	{
		ArrayList p = new ArrayList();
		// Half-open range: a record exactly at to belongs to the next day.
		String where = serverWhere(sid, p) + " AND time >= ? AND time < ?";
		p.add(new Timestamp(from.getTime()));
		p.add(new Timestamp(to.getTime()));
		// Session rows are types 5 and 6, connection figures type 4.
		String sessions = " FROM StatMessage WHERE (type = 5 OR type = 6) AND " + where;
		String numbers = " FROM StatMessage WHERE type = 4 AND " + where;

		int value = 0;
		double fvalue = 0;
		int weight = 0;
		double[] r;
		switch (code)
		{
			case ServerStats.MINOR_ERRORS:
			case ServerStats.MAJOR_ERRORS:
				// Severity 4 counts minor errors and 8 major ones, as in the class comment.
				value = (int)row("SELECT COUNT(*) FROM LogEntry WHERE severity = " +
						(code == ServerStats.MINOR_ERRORS ? 4 : 8) + " AND " + where, p)[0];
				break;
			case ServerStats.NEW_DEVICE_CONN:
				// Devices with no earlier session, in the records or in their device summaries.
				p.add(new Timestamp(from.getTime()));
				p.add(new Timestamp(from.getTime()));
				// A device is new only if it has no session before from, either in raw rows or in
				// a first-used device summary.
				value = (int)row("SELECT COUNT(DISTINCT S1.valueStr) FROM StatMessage S1" +
						" WHERE (S1.type = 5 OR S1.type = 6) AND " + where +
						" AND NOT EXISTS (SELECT S2.ID FROM StatMessage S2 WHERE (S2.type = 5 OR S2.type = 6)" +
						" AND S2.valueStr = S1.valueStr AND S2.time < ?)" +
						" AND NOT EXISTS (SELECT D.ID FROM DeviceStats D WHERE D.ID = S1.valueStr" +
						" AND D.type = " + DeviceStats.FIRST_USED + " AND D.statdate < ?)", p)[0];
				break;
			case ServerStats.DEVICE_CONN:
				value = (int)row("SELECT COUNT(DISTINCT valueStr)" + sessions, p)[0];
				break;
			case ServerStats.TOTAL_SESSIONS:
			case ServerStats.TOTAL_TIME_ONLINE:
			case ServerStats.AVERAGE_SESSION:
				// One query yields the count and summed duration that all three codes need.
				r = row("SELECT COUNT(*), SUM(" + DB.dateDiff("valueDate", "time") + ")" + sessions, p);
				if (code == ServerStats.TOTAL_SESSIONS)
					value = (int)r[0];
				else if (code == ServerStats.TOTAL_TIME_ONLINE)
					fvalue = r[1];
				else
				{
					weight = (int)r[0];
					// Mean session length in milliseconds, 0 with no sessions. Example: 4 sessions
					// totalling 10 seconds give 2500.
					fvalue = r[0] > 0 ? r[1] * 1000 / r[0] : 0;
				}
				if (code != ServerStats.TOTAL_SESSIONS)
					value = (int)Math.round(fvalue);
				break;
			case ServerStats.AVERAGE_NEW_CONN:
				r = row("SELECT COUNT(*)" + sessions, p);
				// For an interval reaching past now, only the elapsed time counts.
				long end = Math.min(to.getTime(), System.currentTimeMillis());
				// Weight in minutes; an interval starting after now gives 0.
				weight = (int)Math.max(0, (end - from.getTime()) / 60000);
				// Sessions per hour times 1000: count x 60 x 1000 / minutes. Example: 30 sessions
				// in 120 minutes give 15000.
				fvalue = weight > 0 ? r[0] * 60 * 1000 / weight : 0;
				value = (int)Math.round(fvalue);
				break;
			case ServerStats.MAX_CONN:
				// MAX over no rows is NULL and reads as 0.
				value = (int)row("SELECT MAX(valueInt)" + numbers, p)[0];
				fvalue = value;
				break;
			case ServerStats.AVERAGE_CONN:
				// valueInt3 sums are the weight in seconds; the ratio times 100 gives connections
				// x 100. Example: sums of 600 and 300 give 200.
				r = row("SELECT SUM(valueInt2), SUM(valueInt3)" + numbers, p);
				weight = (int)r[1];
				fvalue = r[1] > 0 ? r[0] * 100 / r[1] : 0;
				value = (int)Math.round(fvalue);
				break;
			case ServerStats.CURRENT_CONN:
				// Only this server's count is known here; any other server gives 0.
				if (isThisServer(sid))
					value = DeviceConnectionManager.getInstance().getNumberOfConnections();
				break;
			default:
				break;
		}
		// Left not completed; genAllLocalStats marks the rows it stores.
		return new ServerStats(sid.getClusterId(), sid.getServerId(), from, 0, code, value, fvalue, weight, false);
	}

	/**
	 * @return the columns of the first row as numbers, NULL as 0
	 */
	private double[] row(String sql, List params) throws SQLException
	{
		PreparedStatement ps = db.getConnection().prepareStatement(sql);
		try
		{
			// Parameters must be Timestamp or String.
			for (int i = 0; i < params.size(); i++)
			{
				Object o = params.get(i);
				if (o instanceof Timestamp)
					ps.setTimestamp(i + 1, (Timestamp)o);
				else
					ps.setString(i + 1, (String)o);
			}
			ResultSet rs = ps.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			double[] r = new double[n];
			// No row leaves every column 0, and getDouble reads NULL as 0.
			if (rs.next())
				for (int i = 0; i < n; i++)
					r[i] = rs.getDouble(i + 1);
			return r;
		}
		finally
		{
			// Closing the statement also closes its result set.
			ps.close();
		}
	}

	/**
	 * @return the last summarized day of the server, or null
	 */
	private Date lastSummaryDay(ServerIdentification sid) throws SQLException
	{
		// Null results are cached too, hence containsKey rather than a null check.
		if (lastDays.containsKey(key(sid)))
			return (Date)lastDays.get(key(sid));
		Date last = firstOrLast("SELECT MAX(summdate) FROM ServerStats WHERE completed = 1 AND ", sid);
		lastDays.put(key(sid), last);
		return last;
	}

	/**
	 * @return the day of the server's first session record or log entry, or null when it has none
	 */
	private Date firstDataDay(ServerIdentification sid) throws SQLException
	{
		if (firstDays.containsKey(key(sid)))
			return (Date)firstDays.get(key(sid));
		Date first = firstOrLast("SELECT MIN(time) FROM StatMessage WHERE ", sid);
		Date firstLog = firstOrLast("SELECT MIN(time) FROM LogEntry WHERE ", sid);
		// The earlier of the two tables' first times; either may be missing.
		if (first == null || (firstLog != null && firstLog.before(first)))
			first = firstLog;
		// Truncated to the start of its day, so summaries cover whole days.
		first = (first == null) ? null : dayStart(first);
		firstDays.put(key(sid), first);
		return first;
	}

	/**
	 * @param select a query of one date, ending in "WHERE " or "AND "
	 * @return the date the query gives for the server, or null
	 */
	private Date firstOrLast(String select, ServerIdentification sid) throws SQLException
	{
		ArrayList p = new ArrayList();
		PreparedStatement ps = db.getConnection().prepareStatement(select + serverWhere(sid, p));
		try
		{
			for (int i = 0; i < p.size(); i++)
				ps.setString(i + 1, (String)p.get(i));
			ResultSet rs = ps.executeQuery();
			Timestamp t = rs.next() ? rs.getTimestamp(1) : null;
			return t == null ? null : new Date(t.getTime());
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Asks a remote server (target) for the statistics of servers; failures go to errors.
	 */
	private void getRemote(Server target, ArrayList servers, int[] codes, HashMap intervals)
	{
		// An inactive target is reported as a failure without being asked.
		boolean failed = !slm.isActive(target);
		if (!failed)
		{
			try
			{
				RemoteMessage rm = new RemoteMessage(target.getURL());
				rm.putOutXML(getXMLRequest(servers, codes, intervals));
				// False for a non-200 status or a reply that is not XML.
				if (rm.sendRequest())
					statsFromXML(target, rm.getInXML());
				else
					failed = true;
			}
			catch (Exception e)
			{
				Log.log(this, "GenServerStats.getRemote(): " + e.toString(), 4, 18);
				failed = true;
			}
		}
		if (failed)
		{
			// Created on the first failure, so getErrors stays null when every server answered.
			if (errors == null)
				errors = new HashMap();
			processRemoteError(target, errors, true);
		}
	}

	private Document getXMLRequest(ArrayList servers, int[] codes, HashMap intervals)
	{
		Document doc = XMLUtil.newDocument();
		// Root name and app attribute select StatsHandler in RemoteApplicationProtocol.
		Element req = doc.createElement(StatsHandler.STATS_HANDLER_NAME);
		req.setAttribute("app", StatsHandler.STATS_HANDLER_APP);
		doc.appendChild(req);
		Element fam = doc.createElement(StatsHandler.STATS_FAMILY);
		fam.setAttribute(StatsHandler.ATTR_FAMILY, StatsHandler.FAMILY_SERVER);
		req.appendChild(fam);
		for (Iterator it = intervals.keySet().iterator(); it.hasNext();)
		{
			String id = (String)it.next();
			TimeInterval ti = (TimeInterval)intervals.get(id);
			Element el = doc.createElement("Interval");
			el.setAttribute(ATTR_ID, id);
			// Times are sent as epoch milliseconds.
			el.setAttribute("Start", "" + ti.getStart().getTime());
			el.setAttribute("End", "" + ti.getEnd().getTime());
			req.appendChild(el);
		}
		for (int i = 0; i < codes.length; i++)
		{
			Element el = doc.createElement("Statistic");
			el.setAttribute(ATTR_CODE, "" + codes[i]);
			req.appendChild(el);
		}
		Element srvs = doc.createElement("Servers");
		req.appendChild(srvs);
		for (int i = 0; i < servers.size(); i++)
		{
			ServerIdentification sid = (ServerIdentification)servers.get(i);
			Element el = doc.createElement("Server");
			el.setAttribute("ClusterId", sid.getClusterId());
			el.setAttribute("ServerId", sid.getServerId());
			srvs.appendChild(el);
		}
		return doc;
	}

	private void statsFromXML(Server target, Document doc)
	{
		// Reads the form statsToXML writes on the remote side.
		NodeList isls = doc.getElementsByTagName(INTERVAL_STATS);
		for (int i = 0; i < isls.getLength(); i++)
		{
			Element islEl = (Element)isls.item(i);
			IntStatsList isl = new IntStatsList();
			isl.setId(islEl.getAttribute(ATTR_ID));
			NodeList stats = islEl.getElementsByTagName(STAT);
			for (int j = 0; j < stats.getLength(); j++)
			{
				Element st = (Element)stats.item(j);
				// A missing or malformed number throws, and getRemote reports the target as
				// failed.
				int code = Integer.parseInt(st.getAttribute(ATTR_CODE));
				// Stored under the target's ids, not those of the servers it answered for; no date
				// is sent.
				isl.addServerStats(code, new ServerStats(target.getClusterId(), target.getServerId(), null, 0, code,
						Integer.parseInt(st.getAttribute(ATTR_VALUE)),
						Double.parseDouble(st.getAttribute(ATTR_FLOAT)),
						Integer.parseInt(st.getAttribute(ATTR_WEIGHT)), true));
			}
			addIntervalStats(isl);
		}
	}

	private static Date dayStart(Date d)
	{
		// Uses the default time zone, so day boundaries follow the server's local time.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static Date addDays(Date d, int days)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar arithmetic, so a daylight-saving change still lands on the next midnight.
		c.add(Calendar.DATE, days);
		return c.getTime();
	}
}
