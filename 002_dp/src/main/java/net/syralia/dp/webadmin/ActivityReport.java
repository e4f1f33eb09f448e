/*
 * Builds the figures of an activity report for a chosen set of servers, all preformatted as
 * display strings. The constructor does all the work once. It resolves the server ids through a
 * ServersListManager and turns the result into a sorted label map with genServersList. It then
 * fetches one server-level statistic (id 11), followed by eight statistics over five date
 * intervals, and formats each into its own field. Errors from both fetches go into one map. After
 * construction the getters only return stored values, so every figure reflects the moment the
 * object was built.
 */
package net.syralia.dp.webadmin;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.GenServerStats;
import net.syralia.dp.db.IntStatsList;
import net.syralia.dp.db.Server;
import net.syralia.dp.db.ServersListManager;
import net.syralia.dp.db.TimeInterval;

public class ActivityReport 
{
	// statistic ids requested per time interval
	protected static final int[] stats = { 3, 4, 5, 6, 7, 8, 9, 10 };
	// statistic ids requested from the servers
	protected static final int[] svStats = { 11 };

	/**
	 * Labels that genServersList places in the servers map; WHOLE_SYSTEM appears whenever the
	 * selection does not narrow the report.
	 */
	protected static final String WHOLE_SYSTEM = "All clusters and servers";
	protected static final String CLUSTER = "Cluster";
	protected static final String ALL_SERVERS = "All servers";
	protected static final String SERVERS = "Servers";

	/**
	 * df shows whole numbers with thousands grouping, e.g. 1234567 as "1,234,567"; ff keeps up to
	 * two decimals and drops trailing zeros, so 2.5 stays "2.5".
	 */
	protected DecimalFormat df = new DecimalFormat("###,###");
	protected DecimalFormat ff = new DecimalFormat("###,###.##");

	protected GenServerStats todayGs = null;		// statistics for today
	protected GenServerStats yesterdayGs = null;	// statistics for yesterday
	protected GenServerStats days7Gs = null;		// statistics for the last 7 days
	protected GenServerStats days30Gs = null;	// statistics for the last 30 days
	protected GenServerStats allGs = null;			// statistics for all time

	/**
	 * Each metric below has five strings, one per interval (today, yesterday, last 7 days, last 30
	 * days, all time); all are set together only when available becomes "yes" and stay null
	 * otherwise.
	 */
	protected String todayDev = null;
	protected String yesterdayDev = null;
	protected String days7Dev = null;
	protected String days30Dev = null;
	protected String allDev = null;

	protected String todayOnLine = null;
	protected String yesterdayOnLine = null;
	protected String days7OnLine = null;
	protected String days30OnLine = null;
	protected String allOnLine = null;

	protected String todayAvg = null;
	protected String yesterdayAvg = null;
	protected String days7Avg = null;
	protected String days30Avg = null;
	protected String allAvg = null;

	protected String todayConn = null;
	protected String yesterdayConn = null;
	protected String days7Conn = null;
	protected String days30Conn = null;
	protected String allConn = null;

	protected String todayNew = null;
	protected String yesterdayNew = null;
	protected String days7New = null;
	protected String days30New = null;
	protected String allNew = null;

	protected String todayAvgC = null;
	protected String yesterdayAvgC = null;
	protected String days7AvgC = null;
	protected String days30AvgC = null;
	protected String allAvgC = null;

	protected String todayMaxCC = null;
	protected String yesterdayMaxCC = null;
	protected String days7MaxCC = null;
	protected String days30MaxCC = null;
	protected String allMaxCC = null;

	protected String todayAvgCC = null;
	protected String yesterdayAvgCC = null;
	protected String days7AvgCC = null;
	protected String days30AvgCC = null;
	protected String allAvgCC = null;

	/**
	 * Thousands-grouped value of server statistic 11, set on every construction whatever the
	 * availability.
	 */
	protected String connectionsNbS = null;

	protected String clusterId = null;
	protected String serverId = null;
	/**
	 * "yes" when the Today interval statistics came back, "no" otherwise; pages must check it
	 * before reading the per-interval strings, which stay null in the "no" case.
	 */
	protected String available = null;

	/**
	 * Sorted map from sort key to label, built by genServersList from the resolved servers.
	 */
	protected Map serversList = null;
	protected ReportDates rd = null;
	/**
	 * Stays null unless a fetch reports errors, so callers must test for null; a key reported by
	 * both fetches keeps the second fetch's value because putAll overwrites.
	 */
	protected HashMap errors = null; // error(s) occurred when objects were populated.

	/**
	 * reportRequestServers may be null or empty, which genServersList treats as the whole system;
	 * both GenServerStats fetches use the same ServersListManager, one after the other.
	 */
	public ActivityReport(int[] reportRequestServers)
	{
		rd = new ReportDates(); 
		ServersListManager serversForRequestedClusterAndServers = new ServersListManager(reportRequestServers);
		serversList = genServersList(serversForRequestedClusterAndServers.getServers());

		// This first fetch takes only the server-level ids in svStats and no intervals; its result
		// is read only for statistic 11.
		GenServerStats gs = new GenServerStats(serversForRequestedClusterAndServers, svStats);
		HashMap		gsErrors = gs.getErrors();
		if (gsErrors != null)
		{
			if (errors == null)
			{
				errors = new HashMap();
			}
			errors.putAll(gsErrors);
		}

		int connections = gs.getSvStat(11);
		connectionsNbS = df.format(connections);

		// Keys here are the names later passed to getIntervalStats, so the two must match exactly.
		HashMap intervals = new HashMap();

		intervals.put("Today", new TimeInterval(rd.getToday(), rd.getToday()));
		intervals.put("Yesterday", new TimeInterval(rd.getYesterday(), rd.getYesterday()));
		// The 7-day and 30-day windows end yesterday, so they leave out today's data, while All
		// ends today and includes it.
		intervals.put("Days7", new TimeInterval(rd.getDays7(), rd.getYesterday()));
		intervals.put("Days30", new TimeInterval(rd.getDays30(), rd.getYesterday()));
		intervals.put("All", new TimeInterval(rd.getAll(), rd.getToday()));

		// gs is reused for the interval fetch, since the first result is no longer needed once
		// connectionsNbS is formatted.
		gs = new GenServerStats(serversForRequestedClusterAndServers, stats, intervals);
		gsErrors = gs.getErrors();
		if (gsErrors != null)
		{
			if (errors == null)
			{
				errors = new HashMap();
			}
			errors.putAll(gsErrors);
		}

		IntStatsList todayStats = gs.getIntervalStats("Today");
		IntStatsList yesterdayStats = gs.getIntervalStats("Yesterday");
		IntStatsList days7Stats = gs.getIntervalStats("Days7");
		IntStatsList days30Stats = gs.getIntervalStats("Days30");
		IntStatsList allStats = gs.getIntervalStats("All");

		// Availability is decided by the Today result alone.
		if (todayStats != null)
		{
			available = "yes";

			todayNew = df.format(todayStats.getStat(3));
			yesterdayNew = df.format(yesterdayStats.getStat(3));
			days7New = df.format(days7Stats.getStat(3));
			days30New = df.format(days30Stats.getStat(3));
			allNew = df.format(allStats.getStat(3));

			todayDev = df.format(todayStats.getStat(4));
			yesterdayDev = df.format(yesterdayStats.getStat(4));
			days7Dev = df.format(days7Stats.getStat(4));
			days30Dev = df.format(days30Stats.getStat(4));
			allDev = df.format(allStats.getStat(4));

			todayConn = df.format(todayStats.getStat(5));
			yesterdayConn = df.format(yesterdayStats.getStat(5));
			days7Conn = df.format(days7Stats.getStat(5));
			days30Conn = df.format(days30Stats.getStat(5));
			allConn = df.format(allStats.getStat(5));

			// dispDuration treats statistic 6 as a number of seconds and renders it as h:mm:ss.
			todayOnLine = dispDuration(todayStats.getStatfloat(6));
			yesterdayOnLine = dispDuration(yesterdayStats.getStatfloat(6));
			days7OnLine = dispDuration(days7Stats.getStatfloat(6));
			days30OnLine = dispDuration(days30Stats.getStatfloat(6));
			allOnLine = dispDuration(allStats.getStatfloat(6));

			// Statistic 7 is scaled down by 1000 before formatting, e.g. 2500 becomes "2.5".
			todayAvg = ff.format(todayStats.getStatfloat(7) / 1000.0);
			yesterdayAvg = ff.format(yesterdayStats.getStatfloat(7) / 1000.0);
			days7Avg = ff.format(days7Stats.getStatfloat(7) / 1000.0);
			days30Avg = ff.format(days30Stats.getStatfloat(7) / 1000.0);
			allAvg = ff.format(allStats.getStatfloat(7) / 1000.0);

			// Dividing by the double 1000.0 keeps the fraction whatever type getStat returns, e.g.
			// 1234 gives "1.23".
			todayAvgC = ff.format(todayStats.getStat(8) / 1000.0);
			yesterdayAvgC = ff.format(yesterdayStats.getStat(8) / 1000.0);
			days7AvgC = ff.format(days7Stats.getStat(8) / 1000.0);
			days30AvgC = ff.format(days30Stats.getStat(8) / 1000.0);
			allAvgC = ff.format(allStats.getStat(8) / 1000.0);

			todayMaxCC = df.format(todayStats.getStat(9));
			yesterdayMaxCC = df.format(yesterdayStats.getStat(9));
			days7MaxCC = df.format(days7Stats.getStat(9));
			days30MaxCC = df.format(days30Stats.getStat(9));
			allMaxCC = df.format(allStats.getStat(9));

			// Statistic 10 is scaled by 100 rather than 1000, e.g. 345 becomes "3.45".
			todayAvgCC = ff.format(todayStats.getStatfloat(10) / 100.0);
			yesterdayAvgCC = ff.format(yesterdayStats.getStatfloat(10) / 100.0);
			days7AvgCC = ff.format(days7Stats.getStatfloat(10) / 100.0);
			days30AvgCC = ff.format(days30Stats.getStatfloat(10) / 100.0);
			allAvgCC = ff.format(allStats.getStatfloat(10) / 100.0);
		}
		else
		{
			available = "no";
		}
	}

	public String getCurrentConnections()
	{
		return connectionsNbS;
	}

	public String getTodayDev()
	{
		return todayDev;
	}

	public String getYesterdayDev()
	{
		return yesterdayDev;
	}

	public String getDays7Dev()
	{
		return days7Dev;
	}

	public String getDays30Dev()
	{
		return days30Dev;
	}

	public String getAllDev()
	{
		return allDev;
	}

	public String getTodayOnLine()
	{
		return todayOnLine;
	}

	public String getYesterdayOnLine()
	{
		return yesterdayOnLine;
	}

	public String getDays7OnLine()
	{
		return days7OnLine;
	}

	public String getDays30OnLine()
	{
		return days30OnLine;
	}

	public String getAllOnLine()
	{
		return allOnLine;
	}

	public String getTodayAvg()
	{
		return todayAvg;
	}

	public String getYesterdayAvg()
	{
		return yesterdayAvg;
	}

	public String getDays7Avg()
	{
		return days7Avg;
	}

	public String getDays30Avg()
	{
		return days30Avg;
	}

	public String getAllAvg()
	{
		return allAvg;
	}

	public String getTodayConn()
	{
		return todayConn;
	}

	public String getYesterdayConn()
	{
		return yesterdayConn;
	}

	public String getDays7Conn()
	{
		return days7Conn;
	}

	public String getDays30Conn()
	{
		return days30Conn;
	}

	public String getAllConn()
	{
		return allConn;
	}

	public String getTodayNew()
	{
		return todayNew;
	}

	public String getYesterdayNew()
	{
		return yesterdayNew;
	}

	public String getDays7New()
	{
		return days7New;
	}

	public String getDays30New()
	{
		return days30New;
	}

	public String getAllNew()
	{
		return allNew;
	}

	public String getTodayAvgC()
	{
		return todayAvgC;
	}

	public String getYesterdayAvgC()
	{
		return yesterdayAvgC;
	}

	public String getDays7AvgC()
	{
		return days7AvgC;
	}

	public String getDays30AvgC()
	{
		return days30AvgC;
	}

	public String getAllAvgC()
	{
		return allAvgC;
	}

	public String getTodayMaxCC()
	{
		return todayMaxCC;
	}

	public String getYesterdayMaxCC()
	{
		return yesterdayMaxCC;
	}

	public String getDays7MaxCC()
	{
		return days7MaxCC;
	}

	public String getDays30MaxCC()
	{
		return days30MaxCC;
	}

	public String getAllMaxCC()
	{
		return allMaxCC;
	}

	public String getTodayAvgCC()
	{
		return todayAvgCC;
	}

	public String getYesterdayAvgCC()
	{
		return yesterdayAvgCC;
	}

	public String getDays7AvgCC()
	{
		return days7AvgCC;
	}

	public String getDays30AvgCC()
	{
		return days30AvgCC;
	}

	public String getAllAvgCC()
	{
		return allAvgCC;
	}

	public ReportDates getReportDates()
	{
		return rd;
	}

	// Formats a duration in seconds as h:mm:ss, or " - " when negative.
	public static String dispDuration(double duration)
	{
		// The result is " - " for any duration that truncates toward zero to below zero: -1.5
		// truncates to -1 and shows " - ", but -0.5 truncates to 0 and shows "0:00:00".
		String h = " - ";
		long l = (long) duration;

		if (l > -1)
		{
			h = "";
			// Hours are not wrapped at 24, and minutes and seconds get a leading zero below 10;
			// e.g. 3725 gives 3725/3600 = 1 hour, 3725%3600/60 = 2 minutes and 3725%60 = 5
			// seconds, so "1:02:05".
			h += l / 3600 + ":"; 
			int dur = (int) (l % 3600 / 60);
			if (dur < 10) h += "0";
			h += dur + ":"; 
			dur = (int) (l%60);
			if (dur < 10) h += "0";
			h += dur;
		}

		return h;
	}

	/**
	 * srv holds the selected Server objects. The result maps a sort key to a label: "" for the
	 * whole system, "AAAA_" plus a cluster id for each selected cluster, and "ZZZZ_" for the
	 * selected servers without a cluster. TreeMap ordering then lists the whole-system entry or
	 * the clusters first, and unclustered servers last.
	 */
	public static Map genServersList(ArrayList srv) 
	{
		TreeMap map = new TreeMap();
		// A missing or empty selection means no filter, so the configuration is not read at all.
		if (srv == null || srv.size() == 0)
		{
			map.put("", ActivityReport.WHOLE_SYSTEM);
			return map;
		}

		// Every configured server is matched by getID against the selection; one that is not
		// selected counts as outside, and its cluster, if it has one, is recorded as only partly
		// covered.
		ArrayList allServers = (new ConfigDB()).server.getList();
		HashMap cls = new HashMap();
		HashMap clustersWithOutside = new HashMap();
		ArrayList outsideServers = new ArrayList();
		for (int i = 0; i < allServers.size(); i++)
		{
			Server s = (Server)allServers.get(i);
			int id = s.getID();
			int j;

			for(j = 0; j < srv.size(); j++)
			{
				if (((Server)srv.get(j)).getID() == id)
					break;
			}
			if (j == srv.size())
			{
				outsideServers.add(s);
				if (!s.getClusterId().equals(""))
				{
					clustersWithOutside.put(s.getClusterId(), s.getClusterId());
				}
			}
		}
		if (outsideServers.size() == 0)
		{
			// All servers are present, so no filter will be applied.
			map.put("", ActivityReport.WHOLE_SYSTEM);
		}
		else
		{
			String val = "";
			for (int i = 0; i < srv.size(); i++)
			{
				Server s = (Server)srv.get(i);
				// cls serves as a set of the distinct cluster ids among the selected servers.
				if (!s.getClusterId().equals(""))
				{
					cls.put(s.getClusterId(), s.getClusterId());
				}
			}
			if (cls.size() > 0)
			{
				Iterator clsIt = cls.keySet().iterator();
				TreeMap tmpMap = new TreeMap();
				while(clsIt.hasNext())
				{
					String key = (String)clsIt.next();
					String keyRes = "";
					val = ActivityReport.CLUSTER + " " + key + ": ";
					// A partly covered cluster lists its selected server ids; e.g. for cluster C
					// with servers a and b, selecting only b gives "Cluster C: b", while selecting
					// both gives "Cluster C: All servers".
					if (clustersWithOutside.get(key) != null)
					{
						// The TreeMap sorts the server ids and collapses duplicates before they
						// are comma-joined.
						TreeMap clSrvs = new TreeMap();							
						for (int i = 0; i < srv.size(); i++)
						{
							Server s = (Server)srv.get(i);
							if (s.getClusterId().equals(key))
							{
								clSrvs.put(s.getServerId(), s.getServerId());
							}
						}
						Iterator srvsIterator = clSrvs.keySet().iterator();
						String val1 = "";
						while(srvsIterator.hasNext())
						{
							if (!val1.equals(""))
							{ 
								val1 += ", ";
							}
							val1 += (String)srvsIterator.next();
						}
						keyRes = val + val1;
					}
					else
					{
						keyRes = val + ActivityReport.ALL_SERVERS;
					}
					// The AAAA_ and ZZZZ_ prefixes sort clusters before the unclustered servers.
					String tmKey = "AAAA_" + key;
					tmpMap.put(tmKey, keyRes);
				}
				map.putAll(tmpMap);
			}

			// Now show the selected servers that belong to no cluster.

			TreeMap nonClusteredSrvs = new TreeMap();							
			val = "Servers: ";
			// Selected servers with an empty cluster id are joined the same way, e.g. x and y give
			// "Servers: x, y".
			for (int i = 0; i < srv.size(); i++)
			{
				Server s = (Server)srv.get(i);
				if (s.getClusterId().equals(""))
				{
					nonClusteredSrvs.put(s.getServerId(), s.getServerId());
				}
			}
			Iterator srvsIterator = nonClusteredSrvs.keySet().iterator();
			String val1 = "";
			while(srvsIterator.hasNext())
			{
				if (!val1.equals(""))
				{ 
					val1 += ", ";
				}
				val1 += (String)srvsIterator.next();
			}
			// The unclustered entry is added only when at least one such server was selected.
			if (!val1.equals(""))
			{
				map.put("ZZZZ_", val + val1);
			}			
		}

		return map;
	}

	public Map getServersList()
	{
		return serversList;
	} 

	/**
	 * Null when neither statistics fetch reported errors.
	 */
	public HashMap getErrors()
	{
		return errors;
	}

	/**
	 * Either "yes" or "no", as set by the constructor.
	 */
	public String getAvailable()
	{
		return available;
	}
}
