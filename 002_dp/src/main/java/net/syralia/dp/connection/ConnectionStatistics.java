/*
 * Tracks live device connections through a lazily created singleton that the connection manager's
 * new and lost callbacks feed. Between events it adds the current count times the elapsed whole
 * seconds to integrated, and it records the peak in max. start schedules a repeating Quartz job
 * that reads these figures and calls reset to open a new window. stop unschedules the job and
 * clears the singleton, so the next getInstance builds and starts a fresh one.
 */
package net.syralia.dp.connection;

import java.util.Date;

import net.syralia.dp.lom.LifetimeObjectManager;
import net.syralia.dp.lom.ManagedObject;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.DeviceConnectionListener;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Gathers connections statistics in real time.
 * 
 */
public class ConnectionStatistics implements DeviceConnectionListener, ManagedObject {

	public static final String EVENTS_THREAD = "conn_stats_events";
	
	private static final int CONNECTION_INTERVAL_DEFAULT = 3600;
	private static final String CONNECTION_INTERVAL_PROPERTY = "server.report.conninterval";
	
	private int sleepTime;
	private Date start = null;
	private Date last = null;
	
	private int current = 0;
	
	protected int max = 0;			//maximum number of simultaneous connections
	protected int integrated = 0;	//total numb of connections multiplied by seconds when particular number of connections was present 
	
	private boolean stopped = true;
	
	private static final String JOB_STATS = "Statistics";
	private static final String TRIGGER_STATS = "tr" + JOB_STATS;
	
    private static ConnectionStatistics instance = null;
    public static ConnectionStatistics getInstance()
    {
        if (null == instance) {
        	instance = new ConnectionStatistics();
        	instance.start();
        }

        return instance;
    }

	private ConnectionStatistics() {
		LifetimeObjectManager.getInstance().register(this);
		DeviceConnectionManager.getInstance().addConnectionListener(this);
		reset();
	}	
	
    public void newConnection(DeviceIdentifier devid) {
    	
		Date now = new Date();
		// Elapsed milliseconds are cut to whole seconds before multiplying: with 3 connections
		// open and 2500 ms since last, 3 × 2 = 6 is added. The count before the increment is used
		// because it was the one present over that span.
		integrated = integrated + (int)(current * ((now.getTime() - last.getTime()) / 1000));  
		last = now;

		current++;
		if (current > max) max = current;
    	
    }            
    
    public void lostConnection(DeviceIdentifier devid) {
    	
		Date now = new Date();
		integrated = integrated + (int)(current * ((now.getTime() - last.getTime()) / 1000));  
		last = now;

		// Guards against going negative when a loss is seen without a matching new connection.
		if (current > 0) current--;
    }       
	
	public int getMaxConcurrentConnections() { return max;}
	/**
	 * The connections present since the last connect or disconnect count up to now.
	 */
	public int getIntegratedConcurrentConnections() {
		// Adds the still-open span without moving last, so reading this value leaves the running
		// total unchanged.
		return integrated + (int)(current * ((new Date().getTime() - last.getTime()) / 1000));
	}
	
	protected int getSamplingSeconds() {
		Date now = new Date();
		// Seconds since the last reset, which the job uses as the averaging interval.
		int seconds = (int)((now.getTime() - start.getTime()) / 1000);
		return seconds;		
	}
	
	//-------------------------------------------------------------------
    // Lifecycle support methods
    //-------------------------------------------------------------------

    /**
     * Start or restart the ConnectionStatistics Job
     */
    public synchronized void start() {

		int interval;
		// Interval is in seconds, and a value of 0 turns gathering off.
		interval = PropertiesManager.getInstance().getNumericProperty(CONNECTION_INTERVAL_PROPERTY, CONNECTION_INTERVAL_DEFAULT);
		
		try {
			Scheduler sched = new StdSchedulerFactory().getScheduler();
			// Removing any existing trigger first makes a repeated call replace the schedule
			// instead of adding a second one. With interval 0 the method returns here and leaves
			// stopped as it was.
			sched.unscheduleJob(TRIGGER_STATS, JOB_STATS);
			if (interval == 0) return;

			// Fires now and then every interval seconds with no end. The multiplication converts
			// the interval to milliseconds.
			SimpleTrigger trigger = new SimpleTrigger(TRIGGER_STATS, JOB_STATS, JOB_STATS, JOB_STATS, new Date(), null, SimpleTrigger.REPEAT_INDEFINITELY, interval * 1000); 
			JobDetail jobDetail = new JobDetail(JOB_STATS, JOB_STATS, ConnectionStatisticsJob.class);		
			sched.scheduleJob(jobDetail, trigger);


			Log.log(this, "Connections statistics gathering started with interval of " + interval + " seconds.", 2, 32768);
			stopped = false;
						
		} catch (Exception ex) {
			Log.log(this,"Unable to start ConnectionStatisticsJob: " +ex.toString(), 4, 32768);
		}
    
    }

    /**
     * Stop the ConnectionStatistics Job (gathering)
     */
    public synchronized void stop() {
		try {
			Scheduler sched = new StdSchedulerFactory().getScheduler();
			sched.unscheduleJob(TRIGGER_STATS, JOB_STATS);
			Log.log(this, "Connections statistics gathering stopped.", 2, 32768);
			stopped = true;
			// Clearing the singleton means the next getInstance creates, registers and starts a
			// new object.
			instance = null;
			
		} catch (Exception ex) {
			Log.log(this,"Unable to stop ConnectionStatisticsJob: " +ex.toString(), 4, 32768);
		}
    	
    }    
    
    public synchronized boolean isStopped() {
    	return stopped;
    }
    
    protected void reset() {
		start =  new Date();
		last = start;
		// Connections still open carry into the new window as its starting peak, while the
		// connection-seconds total restarts at zero.
		max = current;
		integrated = 0;    	
    }
    
    
}
