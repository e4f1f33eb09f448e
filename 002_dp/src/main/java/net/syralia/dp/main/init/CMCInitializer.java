/*
 * Owns one Quartz scheduler and uses it to run four recurring jobs: a heartbeat every N seconds, a
 * log heartbeat every N minutes, and daily device and server statistics summaries at an HH:mm time
 * read from properties. initialize registers the heartbeat message handler with the remote
 * application protocol and then starts all four schedules. Each job has a fixed job and trigger
 * name in the group "CMC". The start methods unschedule that trigger before scheduling again and
 * the stop methods unschedule it, while boolean flags record whether each schedule was last
 * started or stopped. Job classes are loaded by name on first use and cached in static fields.
 */
package net.syralia.dp.main.init;

import java.util.Date;

import net.syralia.appproto.RemoteApplicationProtocol;
import net.syralia.dp.db.HeartbeatHandler;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

public class CMCInitializer {
	/**
	 * Job and trigger names are paired per job and must match the names passed to unscheduleJob in
	 * the start and stop methods.
	 */
	private static final String JOB_HBEAT = "Heartbeat";
	private static final String TRIGGER_HBEAT = "TrHeartbeat";
	private static final String JOB_HBLOG = "Heartlog";
	private static final String TRIGGER_HBLOG = "TrHeartlog";

	private static final String JOB_DEVSTATS = "DeviceStats";
	private static final String TRIGGER_DEVSTATS = "TrDeviceStats";
	private static final String JOB_SERVSTATS = "ServerStats";
	private static final String TRIGGER_SERVSTATS = "TrServerStats";

	private static CMCInitializer instance = null;

	/**
	 * All flags start true, meaning "not scheduled", and turn false only after scheduleJob
	 * succeeds.
	 */
	private boolean heartbeatStopped = true;
	private boolean deviceStatsStopped = true;
	private boolean serverStatsStopped = true;
	private boolean logHeartbeatStopped = true;
	private Scheduler scheduler = null;
	
	/**
	 * Default Constructor.
	 */
	private CMCInitializer() {
		try {
			// A failure to obtain the scheduler is logged and rethrown unchecked, so getInstance
			// fails and no instance is stored.
			this.scheduler = (new StdSchedulerFactory()).getScheduler();
		} catch (SchedulerException se) {
			String errMsg = "Unable to create CMCInitializer: "
					+ se.toString();
			Log.log(this, errMsg, 8, 4160);
			throw new RuntimeException(errMsg);
		}
	}

	public static CMCInitializer getInstance() {
		// Lazily creates the single instance on first call; later calls return the same object and
		// scheduler.
		if (instance == null) {
			instance = new CMCInitializer();
		}
		return instance;
	}

	/**
	 * Registers the heartbeat handler and schedules the heartbeat and
	 * statistics jobs.
	 */
	public void initialize() {
		Log.log(this, "Invoking CMCInitializer.", 2, 4160);

		// Register CMC Messages Handler
		HeartbeatHandler hbHandler = new HeartbeatHandler();
		RemoteApplicationProtocol rap = RemoteApplicationProtocol.getInstance();
		// The handler is registered before any heartbeat is scheduled.
		rap.register(hbHandler);
		Log.log(this, "Registered Heartbeat Messages Handler.", 1, 576);

		// Start sending Heartbeats
		startHeartbeat();
		
		startLogHeartbeat();

		startDeviceStats();
		startServerStats();
	}


	public void startHeartbeat() {
			
		// Check the period at which to generate heartbeat:
		int beatPeriod = getHeartbeatInterval();
		// A configured period of 0 disables the heartbeat: it returns before touching the
		// scheduler and leaves the flag unchanged.
		if (beatPeriod == 0) {
			Log.log(this, "Heartbeat generation stopped.",
					2, 192);
			return;
		}
		
		try {
			// Remove any previously scheduled trigger:
			this.scheduler.unscheduleJob(TRIGGER_HBEAT, "CMC");
			
			// The job class is loaded once and cached in heartbeatJobClass for later restarts.
			JobDetail hbJob = new JobDetail(JOB_HBEAT, "CMC", (heartbeatJobClass == null) ? (heartbeatJobClass = loadClass("net.syralia.dp.db.HeartbeatJob")) : heartbeatJobClass) ;
			// Fires immediately (new Date()), has no end time and repeats forever; the interval is
			// in milliseconds, so the default of 120 seconds gives 120 * 1000 = 120000 ms.
			SimpleTrigger hbTrigger = new SimpleTrigger(TRIGGER_HBEAT, "CMC", JOB_HBEAT, "CMC", new Date(), null, SimpleTrigger.REPEAT_INDEFINITELY, beatPeriod * 1000);

			// Schedule the job.
			scheduler.scheduleJob(hbJob, hbTrigger);
			heartbeatStopped = false;
		} catch (Exception se) {
			String errMsg = "Unable to schedule HeartbeatJob: " + se.toString();
			Log.log(this, errMsg, 4, 4160);
		}
	}
	
    public void startLogHeartbeat() {
			
		// Check the period (in minutes) at which to generate the log heartbeat:
		int beatPeriod = getLogHeartbeatInterval();
		if (beatPeriod == 0) {
			Log.log(this, "Log Heartbeat generation stopped.",
					2, 192);
			return;
		}
		
		try {
			// Remove any previously scheduled trigger:
			this.scheduler.unscheduleJob(TRIGGER_HBLOG, "CMC");
			
			JobDetail hbJob = new JobDetail(JOB_HBLOG, "CMC", (logHeartbeatJobClass == null) ? (logHeartbeatJobClass = loadClass("net.syralia.dp.db.LogHeartbeatJob")) : logHeartbeatJobClass) ;
			// The property is in minutes, so the default of 5 gives 5 * 1000 * 60 = 300000 ms
			// between runs.
			SimpleTrigger hbTrigger = new SimpleTrigger(TRIGGER_HBLOG, "CMC", JOB_HBLOG, "CMC", new Date(), null, SimpleTrigger.REPEAT_INDEFINITELY, beatPeriod * 1000 * 60);

			// Schedule the job.
			scheduler.scheduleJob(hbJob, hbTrigger);
			this.logHeartbeatStopped = false;
		} catch (Exception se) {
			String errMsg = "Unable to schedule HeartbeatJob: " + se.toString();
			Log.log(this, errMsg, 4, 4160);
		}
	}

	public static int getHeartbeatInterval() {
		// Seconds between heartbeats, 120 when the property gives no value; 0 is treated by
		// startHeartbeat as off.
		return PropertiesManager.getInstance().getNumericProperty("server.cmc.heartbeat", 120);
	}
	
	public static int getLogHeartbeatInterval() {
		// Minutes between log heartbeats, 5 when the property gives no value.
		return PropertiesManager.getInstance().getNumericProperty("server.log.heartbeat", 5);
	}
		
	public boolean isHeartbeatStopped() {
		return heartbeatStopped;
	}
	
	public void stopHeartbeat() {
		// Don't do anything if it has already been stopped:
		if (heartbeatStopped) return;
		
		try {
			// The flag is set only after unscheduleJob returns; if it throws, the flag stays false
			// and a later stop tries again.
			this.scheduler.unscheduleJob(TRIGGER_HBEAT, "CMC");
			heartbeatStopped = true;
			Log.log(this, "Heartbeat generation stopped.",
					2, 192);
		} catch (Exception se) {
			String errMsg = "Unable to stop HeartbeatJob: " + se.toString();
			Log.log(this, errMsg, 4, 4160);
		}
	}

	
	public void stopLogHeartbeat() {
		// Don't do anything if it has already been stopped:
		if (logHeartbeatStopped) return;
		
		try {
			this.scheduler.unscheduleJob(TRIGGER_HBLOG, "CMC");
			logHeartbeatStopped = true;
			Log.log(this, "Log Heartbeat generation stopped.",
					2, 192);
		} catch (Exception se) {
			String errMsg = "Unable to stop Log HeartbeatJob: " + se.toString();
			Log.log(this, errMsg, 4, 4160);
		}
	}

	
	
	/**
	 * Without a database the method returns silently, and deviceStatsStopped keeps its previous
	 * value.
	 */
	public synchronized void startDeviceStats() {
		// Check if we have a database; if not, get out of here:
		if (!HeartbeatHandler.hasDatabase()) {
			return;
		}

		String DEVSUMMTAG = "server.report.devsumm";
		
		// Daily time (HH:mm) at which to generate device summaries:
		String deviceTime = PropertiesManager.getInstance().getProperty(DEVSUMMTAG);
		// An empty or absent time disables the daily device summary.
		if (deviceTime == null || deviceTime.length() == 0) {
			Log.log(this, "Generation of device statistic summaries is disabled.",
					2, 192);
			return;
		}
		
		try {
			Log.log(this, "Enabling generation of device statistic summaries with daily execution at " + deviceTime + ".",
					2, 192);

			// Remove any previously scheduled trigger:
			this.scheduler.unscheduleJob(TRIGGER_DEVSTATS, "CMC");
			
			JobDetail job = new JobDetail(JOB_DEVSTATS, "CMC", (deviceStatsJobClass == null) ? (deviceStatsJobClass = loadClass("net.syralia.dp.db.DeviceStatsJob")) : deviceStatsJobClass) ;
			
			// An HH:mm value that getCronString rejects throws IllegalArgumentException, which the
			// catch below logs, so nothing is scheduled.
			String stime = getCronString(deviceTime);
			CronTrigger trigger = new CronTrigger(TRIGGER_DEVSTATS, "CMC", JOB_DEVSTATS, "CMC", stime);
			// Schedule the job.
			scheduler.scheduleJob(job, trigger);
			deviceStatsStopped = false;

		} catch (Exception se) {
			String errMsg = "Unable to schedule DeviceStatsJob: " + se.toString();
			Log.log(this, errMsg, 4, 4160);
		}
	}
	public boolean isDeviceStatsStopped() {
		return deviceStatsStopped;
	}
	/**
	 * Unlike stopHeartbeat this has no already-stopped check, so it unschedules and logs on every
	 * call.
	 */
	public void stopDeviceStats() {
		try {
			this.scheduler.unscheduleJob(TRIGGER_DEVSTATS, "CMC");
			deviceStatsStopped = true;
			Log.log(this, "Device statistic summary generation stopped.",
					2, 192);
		} catch (Exception se) {
			String errMsg = "Unable to stop DeviceStatsJob: " + se.toString();
			Log.log(this, errMsg, 4, 4160);
		}
	}
	
	

	/**
	 * Mirrors startDeviceStats, using the server summary property, job class and trigger name.
	 */
	public void startServerStats() {
		// Check if we have a database; if not, get out of here:
		if (!HeartbeatHandler.hasDatabase()) {
			return;
		}

		final String SERVSUMMTAG = "server.report.servsumm";
		// Daily time (HH:mm) at which to generate server summaries:
		String serverTime = PropertiesManager.getInstance().getProperty(SERVSUMMTAG);
		if (serverTime == null || serverTime.length() == 0) {
			Log.log(this, "Generation of server statistic summaries is disabled.",
					2, 192);
			return;
		}
		try {
			Log.log(this, "Enabling generation of server statistic summaries with daily execution at "
				+ serverTime + ".",
						2, 192);
			
			// Remove any previously scheduled trigger:
			this.scheduler.unscheduleJob(TRIGGER_SERVSTATS, "CMC");
			
			JobDetail job = new JobDetail(JOB_SERVSTATS, "CMC", (serverStatsJobClass == null) ? (serverStatsJobClass = loadClass("net.syralia.dp.db.ServerStatsJob")) : serverStatsJobClass) ;
			
			String stime = getCronString(serverTime);
			CronTrigger trigger = new CronTrigger(TRIGGER_SERVSTATS, "CMC", JOB_SERVSTATS, "CMC", stime);
			// Schedule the job.
			scheduler.scheduleJob(job, trigger);
			serverStatsStopped = false;

		} catch (Exception se) {
			String errMsg = "Unable to schedule ServerStatsJob: " + se.toString();
			Log.log(this, errMsg, 4, 4160);
		}
	}
	public boolean isServerStatsStopped() {
		return serverStatsStopped;
	}
	public void stopServerStats() {
		try {
			this.scheduler.unscheduleJob(TRIGGER_SERVSTATS, "CMC");
			serverStatsStopped = true;
			Log.log(this, "Server statistic summary generation stopped.",
					2, 192);
		} catch (Exception se) {
			String errMsg = "Unable to stop ServerStatsJob: " + se.toString();
			Log.log(this, errMsg, 4, 4160);
		}
	}
	
	
	/**
	 * Stops both daily summaries; the heartbeat schedules are not touched.
	 */
	public void stopStats() {
		stopDeviceStats();
		stopServerStats();
	}
	
	
	
	
	/**
	 * Turns "HH:mm" into a Quartz cron expression (seconds, minutes, hours, day of month, month,
	 * day of week) that fires once a day at that time.
	 */
	private String getCronString(String deviceTime) {
		// Logic for a string such as 19:27:
		int h;
		int m;
		// Only the first colon splits hours from minutes; the text before it is hours and the rest
		// is minutes.
		int ind = deviceTime.indexOf(":");
		if (ind == -1)  {
			String fpl = "Problem getting interval: argument \"" + deviceTime +
				"\" is not of the form HH:mm (24-hr format).";
			throw new IllegalArgumentException(fpl);
		}
		// Set up the default time (this will be returned in cases of exceptions):
		h = 0; m = 0;
		
		try {
			// Each side is trimmed, so " 7 : 05 " parses as hour 7 and minute 5.
			h = Integer.parseInt(deviceTime.substring(0, ind).trim());
			m = Integer.parseInt(deviceTime.substring(ind + 1).trim());
		} catch (NumberFormatException nfe) {
			String format = "Problem getting interval: argument \"" + deviceTime +
				"\" is not of the form HH:mm (24-hr format): " + nfe.toString() + ".";
		}
		// Minutes must be 0 to 59 and hours 0 to 23, otherwise IllegalArgumentException is thrown.
		if (m < 0 || m >= 60) {
			String format = "Minutes are not in the range 0 <= min < 60 in the time "
					+ deviceTime + ".";
			throw new IllegalArgumentException(format);
		}
		if (h < 0 || h >= 24) {
			String format = "Minutes are not in the range 0 <= hour < 24 in the time "
				+ deviceTime + ".";
			throw new IllegalArgumentException(format);
		}
		// For "19:27" this gives "0 27 19 * * ?", firing every day at 19:27:00.
		return "0 " + m +" " + h + " * * ?" ;
	}

	/**
	 * Lazily filled by the start methods through loadClass and shared by all instances.
	 */
	static Class heartbeatJobClass;
	
	static Class logHeartbeatJobClass;

	static Class deviceStatsJobClass;
	
	static Class serverStatsJobClass;
	
    /**
     * Loads a job class by name.
     */
    static Class loadClass(String className) {
        try {
            // Loads and initializes the class with Class.forName.
            return Class.forName(className) ;
        } catch (ClassNotFoundException e) {
            // NoClassDefFoundError is an Error, not an Exception, so it passes through the catch
            // (Exception) blocks of the start methods to their callers.
            throw new NoClassDefFoundError(e.getMessage()) ;
        }
    }	
	
	
	
}
