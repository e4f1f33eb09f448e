package net.syralia.util.performance;

import java.lang.management.ManagementFactory;

import net.syralia.protocol.server.DeviceConnectionManager;

/**
 * The server's performance counters, in groups. Each group is sampled when it is read and keeps
 * its current values together with the minimum and maximum seen since the server started:
 * <ul>
 * <li>"devices": connected devices;</li>
 * <li>"jvm": heap used and heap total in KB, live threads.</li>
 * </ul>
 */
public class Counters {

	/**
	 * Group positions: they index IDS, NAMES and values, and must match the cases in sample().
	 */
	private static final int DEVICES = 0;
	private static final int JVM = 1;

	private static final String[] IDS = { "devices", "jvm" };
	private static final String[][] NAMES = {
		{ "connections" },
		{ "heapUsedKB", "heapTotalKB", "threads" } };

	private static Counters instance = null;

	/** [group][0 current, 1 minimum, 2 maximum][counter] */
	private int[][][] values = new int[IDS.length][][];

	private Counters() {
	}

	public static synchronized Counters getInstance() {
		if (instance == null)
			instance = new Counters();
		return instance;
	}

	public int getNbGroups() {
		return IDS.length;
	}

	/**
	 * Returns the number of counters of all groups.
	 */
	public int getNbCounters() {
		int n = 0;
		// 1 + 3 = 4 counters.
		for (int i = 0; i < NAMES.length; i++)
			n += NAMES[i].length;
		return n;
	}

	/**
	 * Returns the id of the group at position <code>ord</code>.
	 */
	public String getId(int ord) {
		return IDS[ord];
	}

	/**
	 * Returns the position of the group with this id, or -1 if there is none.
	 */
	public int getGroupOrd(String id) {
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i].equals(id))
				return i;
		}
		return -1;
	}

	/**
	 * Returns a reporter that writes a row of the group as name=value pairs.
	 */
	public ICountersReporter getReporter(int ord) {
		final String[] names = NAMES[ord];
		return new ICountersReporter() {
			public String getReportRow(int[] row) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < names.length; i++) {
					if (i > 0)
						sb.append(' ');
					// The row must hold at least as many values as the group has names.
					sb.append(names[i]).append('=').append(row[i]);
				}
				return sb.toString();
			}
		};
	}

	/**
	 * Samples the group and returns a copy of its rows: current values, minimums, maximums.
	 */
	public synchronized int[][] getGroup(int ord) {
		int[] now = sample(ord);
		int[][] g = values[ord];
		// The first read seeds minimum and maximum with the current values. The extremes therefore
		// cover reads since then, not moments between reads.
		if (g == null) {
			g = new int[][] { (int[]) now.clone(), (int[]) now.clone(), (int[]) now.clone() };
			values[ord] = g;
		}
		for (int i = 0; i < now.length; i++) {
			g[0][i] = now[i];
			g[1][i] = Math.min(g[1][i], now[i]);
			g[2][i] = Math.max(g[2][i], now[i]);
		}
		// Copies, so callers cannot change the stored extremes.
		return new int[][] { (int[]) g[0].clone(), (int[]) g[1].clone(), (int[]) g[2].clone() };
	}

	private int[] sample(int ord) {
		switch (ord) {
		case DEVICES:
			return new int[] { DeviceConnectionManager.getInstance().getNumberOfConnections() };
		case JVM:
			Runtime rt = Runtime.getRuntime();
			// Integer division truncates: 67108864 bytes total with 16777216 free gives 49152 KB
			// used and 65536 KB total.
			return new int[] {
				(int) ((rt.totalMemory() - rt.freeMemory()) / 1024),
				(int) (rt.totalMemory() / 1024),
				ManagementFactory.getThreadMXBean().getThreadCount() };
		default:
			throw new IllegalArgumentException("No counter group " + ord);
		}
	}
}
