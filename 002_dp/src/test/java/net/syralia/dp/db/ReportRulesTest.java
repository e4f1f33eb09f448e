package net.syralia.dp.db;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.syralia.dp.webadmin.ActivityReport;
import net.syralia.util.db.DbFixture;
import net.syralia.util.db.ServerIdentificationImpl;
import net.syralia.util.log.LogEntry;
import net.syralia.util.log.StatMessage;
import net.syralia.util.log.db.LogEntrySQLObj;
import net.syralia.util.log.db.StatMessageSQLObj;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the console's reports and log viewer rest on: the days each interval of the activity
 * report covers, what the log filter matches, and the order in which the mergers interleave the
 * entries of several servers. Against the database of server.properties (DbFixture: the host's
 * start chain without Tomcat), under a server name of this run.
 */
public class ReportRulesTest {

	static final String SERVER = DbFixture.SERVER;
	/** the server of the log entries of the filter's test */
	static final String LOGS = SERVER + "-log";
	static final long DAY = 24 * 3600 * 1000L;
	static int serverId;

	@BeforeClass
	public static void start() throws Exception {
		DbFixture.start(new String[0]);
		Date now = new Date();
		ConfigDB db = new ConfigDB();
		// The report takes server IDs, so a row of this run's server is added and its ID read
		// back.
		db.server.add(new Server("", SERVER, SERVER + ".rules", 1, 1, "1", now, now, "", 2, false), true);
		ServerSQLObj q = new ServerSQLObj();
		q.setClusterId("");
		q.setServerId(SERVER);
		serverId = ((Server) db.server.get(q)).getID();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		DbFixture.update("DELETE FROM ServerStats WHERE serverId = ?", new Object[] {SERVER});
		DbFixture.update("DELETE FROM Server WHERE serverId = ?", new Object[] {SERVER});
		DbFixture.update("DELETE FROM LogEntry WHERE serverId = ?", new Object[] {LOGS});
		DbFixture.update("DELETE FROM LogClass WHERE name IN ('RulesA', 'RulesB')", null);
	}

	@Test
	public void activityReportIntervalsAreWholeDaysEndingYesterdayOrToday() throws Exception {
		long today = today();
		// sessions at the first and last millisecond of the intervals' days
		long[] ends = {today, today - 1, today - 7 * DAY, today - 7 * DAY - 1, today - 30 * DAY, today - 30 * DAY - 1};
		ConfigDB db = new ConfigDB();
		for (int i = 0; i < ends.length; i++)
			db.statMessage.add(session("rules-dev-" + i, ends[i]), false);

		ActivityReport report = new ActivityReport(new int[] {serverId});
		// [1, 1, 2, 4, 6] shows 7 and 30 days are whole days ending yesterday. Today's session
		// falls outside them, and the -7 DAY - 1 and -30 DAY - 1 sessions fall just beyond their
		// start.
		assertEquals(Arrays.asList(new String[] {"1", "1", "2", "4", "6"}), connections(report));
		// six connections since the first of the server's days (31 days ago), not since 1970
		assertEquals("0.01", report.getAllAvgC());

		// a summarized day counts with its summary, the days after it with their records
		ServerStats summary = new ServerStats("", SERVER, new Date(today - DAY), 0, ServerStats.TOTAL_SESSIONS, 7, 0, 0, true);
		db.serverStats.add(summary, false);
		report = new ActivityReport(new int[] {serverId});
		assertEquals(Arrays.asList(new String[] {"1", "7", "7", "7", "8"}), connections(report));
	}

	@Test
	public void logFilterMatchesEachCriterionAndPagesByTimeAndId() throws Exception {
		long t = System.currentTimeMillis() - 60000;
		write("t1", "RulesA", "50% done_x", 2, 5, t, "tagA");
		write("t2", "RulesB", "500 done", 4, 4, t + 1000, "tagB");
		write("t1", "RulesA", "major failure", 8, 1, t + 2000, "");
		// Same time as "major failure" but written later. Newest first puts the higher ID first.
		write("t2", "RulesB", "tie", 2, 2, t + 2000, "");

		LogFilterDB f = filter();
		ArrayList all = new LogDestinationDB().getEntries(f);
		assertEquals("[tie, major failure, 500 done, 50% done_x]", msgs(all));
		f.setDescending(false);
		assertEquals("[50% done_x, 500 done, major failure, tie]", msgs(f));

		f = filter();
		// Severity is a bit mask: 4 | 8 matches severities 4 and 8.
		f.setSeverity(4 | 8);
		assertEquals("[major failure, 500 done]", msgs(f));
		f = filter();
		// Matches entries with any of the bits: keywords 5 and 4.
		f.setKeywords(4);
		assertEquals("[500 done, 50% done_x]", msgs(f));
		f = filter();
		// Matches only entries with all the bits: 5.
		f.setMustKeywords(5);
		assertEquals("[50% done_x]", msgs(f));
		f = filter();
		f.setClassName("RulesA");
		f.setThread("t1");
		assertEquals("[major failure, 50% done_x]", msgs(f));
		f = filter();
		// "%" is matched literally, not as a LIKE wildcard.
		f.setMsg("%");
		assertEquals("[50% done_x]", msgs(f));
		f = filter();
		// Both time bounds are inclusive.
		f.setTimeStart(new Date(t + 1000));
		f.setTimeEnd(new Date(t + 2000));
		assertEquals("[tie, major failure, 500 done]", msgs(f));
		f = filter();
		f.setTag("tagA");
		assertEquals("[50% done_x]", msgs(f));
		f = filter();
		// all is newest first, so index 2 is "500 done".
		f.setId(String.valueOf(((LogEntry) all.get(2)).getId()));
		assertEquals("[500 done]", msgs(f));
		// The id filter also applies the server list, and this server has no such entry.
		f.setServers(new ArrayList(Arrays.asList(new Object[] {new ServerIdentificationImpl("", SERVER)})));
		assertEquals("[]", msgs(f));

		// the page after an entry: older entries, and those of its time with a lower ID
		f = filter();
		f.setMaxNb(2);
		assertEquals("[tie, major failure]", msgs(f));
		// "major failure". "tie" shares its time with a higher ID, so it is not repeated.
		LogEntry last = (LogEntry) all.get(1);
		f.setLastShown(last.getName(), last.getTime());
		assertEquals("[500 done, 50% done_x]", msgs(f));
	}

	@Test
	public void mergersInterleaveServersByTimeThenClusterAndServer() throws Exception {
		ServersListManager slm = new ServersListManager();
		slm.setServers(new ArrayList(Arrays.asList(new Object[] {
				new Server("", SERVER, SERVER + ".rules", 1, 1, "1", new Date(), new Date(), "", 2, false)})));
		long t = today() + 3600000;

		// newest first: at the same time the greater cluster id comes first
		LogArchiveMerger.LogBuffers logs = new LogArchiveMerger(null).new LogBuffers(slm);
		logs.logSources.clear();
		logs.logSources.add(logSource(new Object[] {entry("L3", t + 3000, ""), entry("L1", t + 1000, "")}));
		logs.logSources.add(logSource(new Object[] {entry("R3", t + 3000, "c"), entry("R2", t + 2000, "c"),
				entry("R0", t, "c")}));
		LogEntrySQLObj order = new LogEntrySQLObj();
		order.setAscending(false);
		logs.genResults(order, 4);
		assertEquals("[R3, L3, R2, L1]", msgs(logs.results));
		// the next page goes on where each source stopped
		logs.genResults(order, 4);
		assertEquals("[R0]", msgs(logs.results));

		logs = new LogArchiveMerger(null).new LogBuffers(slm);
		logs.logSources.clear();
		logs.logSources.add(logSource(new Object[] {entry("L1", t + 1000, ""), entry("L3", t + 3000, "")}));
		logs.logSources.add(logSource(new Object[] {entry("R0", t, "c"), entry("R2", t + 2000, "c"),
				entry("R3", t + 3000, "c")}));
		order.setAscending(true);
		logs.genResults(order, 10);
		// Ascending, the lower cluster id comes first at the same time: L3 before R3.
		assertEquals("[R0, L1, R2, L3, R3]", msgs(logs.results));

		// the stat messages by the start of their session, servers' ties likewise
		StatMessageMerger.SmBuffers sms = new StatMessageMerger(slm).new SmBuffers(slm);
		sms.smSources.clear();
		sms.smSources.add(smSource(new StatMessage[] {session("L3", t + 3000), session("L1", t + 1000)}, "", "s"));
		sms.smSources.add(smSource(new StatMessage[] {session("R3", t + 3000), session("R2", t + 2000)}, "c", "s"));
		// Same cluster and time as R3 but server "t". Q3 first shows the greater server id leads
		// in a tie.
		sms.smSources.add(smSource(new StatMessage[] {session("Q3", t + 3000)}, "c", "t"));
		StatMessageSQLObj smOrder = new StatMessageSQLObj();
		smOrder.setAscending(false);
		sms.genResults(smOrder, 10);
		List devices = new ArrayList();
		for (int i = 0; i < sms.results.size(); i++)
			devices.add(((StatMessage) sms.results.get(i)).getValueStr());
		assertEquals("[Q3, R3, L3, R2, L1]", devices.toString());
	}

	/** The start of today. */
	static long today() {
		// Midnight in the default time zone.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** A completed session of the device of this run's server that ended at the time and lasted 10 s. */
	static StatMessage session(String device, long end) {
		// The evtId of device plus end time is unique per call. The session starts 10 s before its
		// end.
		return new StatMessage(0, new Timestamp(end), device + end, 5, 3, device, "", "", "", "", "", "", "", "", 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, new Timestamp(end - 10000), 0, "", "", SERVER);
	}

	/** The Connections row of the report: today, yesterday, last 7 days, last 30 days, all. */
	static List connections(ActivityReport r) {
		return Arrays.asList(new String[] {r.getTodayConn(), r.getYesterdayConn(), r.getDays7Conn(), r.getDays30Conn(),
				r.getAllConn()});
	}

	static void write(String thread, String cls, String msg, int severity, int keywords, long time, String tag) {
		LogDestinationDB.writeToDb(new LogEntry(0, thread, cls, null, null, msg, severity, keywords, new Timestamp(time),
				tag, "", LOGS));
	}

	/** A filter of the entries the test writes, newest first. */
	static LogFilterDB filter() {
		LogFilterDB f = new LogFilterDB();
		f.setServers(new ArrayList(Arrays.asList(new Object[] {new ServerIdentificationImpl("", LOGS)})));
		return f;
	}

	static String msgs(LogFilterDB f) {
		return msgs(new LogDestinationDB().getEntries(f));
	}

	static String msgs(List entries) {
		List l = new ArrayList();
		for (int i = 0; i < entries.size(); i++)
			l.add(((LogEntry) entries.get(i)).getMsg());
		return l.toString();
	}

	static LogEntry entry(String msg, long time, String cluster) {
		return new LogEntry(1, "", "", "", "", msg, 2, 0, new Timestamp(time), "", cluster, "s");
	}

	static LogSource logSource(Object[] entries) {
		LogSource s = new LogSource(new ArrayList());
		// The sources read the list set here, not the one passed to the constructor.
		s.logs = new ArrayList(Arrays.asList(entries));
		return s;
	}

	static SmSource smSource(StatMessage[] sessions, String cluster, String server) {
		SmSource s = new SmSource(new ArrayList());
		s.sms = new ArrayList();
		for (int i = 0; i < sessions.length; i++) {
			StatMessage m = sessions[i];
			// A copy with the source's cluster and server ids.
			s.sms.add(new StatMessage(m.getId(), m.getTime(), m.getEvtId(), m.getType(), m.getSubType(), m.getValueStr(),
					"", "", "", "", "", "", "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, m.getValueDate(), 0, "", cluster, server));
		}
		return s;
	}
}
