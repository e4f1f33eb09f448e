/*
 * Starts and shuts down the Quartz scheduler and publishes group-name constants for other code to
 * use. Each call builds a fresh StdSchedulerFactory, whose getScheduler looks up the scheduler by
 * name in the Quartz repository, so start and stop reach the same default scheduler.
 */
package net.syralia.dp.main.init;

import net.syralia.util.log.Log;

import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Initializes the Quartz Scheduler.
 */
public class SchedulerInitializer {

	public static final String LOG_GROUP = "Log";
	public static final String CMC_GROUP = "CMC";
	public static final String LIC_GROUP = "License";
	public static final String STATS_GROUP = "Statistics";
	public static final String REPL_GROUP = "Replication";
	public static final String PERF_GROUP = "Performance";
	public static final String JMGR_GROUP = "JobManager";
	public static final String RTABLE_GROUP = "ReplTable";
	public static final String PROT_GROUP = "Protocol";
	
	private SchedulerInitializer() {}

	/**
	 * Returns a new object on every call; it holds no state, so any instance behaves the same.
	 */
	public static SchedulerInitializer getInstance() {
		return new SchedulerInitializer();
	}
	
	public void initialize() {
		Log.log(this, "Invoking SchedulerInitializer.");
		try {
			// Any failure to create or start the scheduler is logged and not rethrown.
			new StdSchedulerFactory().getScheduler().start();
		} catch( Exception e ) {
			Log.log( this, "Unable to start Scheduler: " + e.toString(), 4, 64 );
		}
	}
	
	/**
	 * Shuts down the quartz scheduler.
	 */
	public void stop(boolean waitForJobs) {
	    try {
	        // With waitForJobs true the call blocks until running jobs finish; a
	        // SchedulerException is only logged.
	        new StdSchedulerFactory().getScheduler().shutdown(waitForJobs);
	    } catch( SchedulerException e ) {
	        Log.log( this, "Unable to stop Scheduler: " + e.toString(), 4, 64 );
	    }
	}

}
