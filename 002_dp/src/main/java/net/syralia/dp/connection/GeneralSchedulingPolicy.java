package net.syralia.dp.connection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Chooses one of four connection policies from _nConnections and _interval; timer and repeat
 * settings are stored but not read by executeSchedule.
 */
public class GeneralSchedulingPolicy
     implements SchedulingPolicy, FailureCallback, SuccessCallback
{
	public static final boolean    DEBUG = PropertiesManager.getInstance().getBooleanProperty(
	                                           "server.sic.debug", false);
	/**
	 * Not enforced anywhere below; _nConnections is used as given.
	 */
	public static final int MAX_SIMULTANEOUS_CONN = 30;

	private List		    _ids = null;

	/**
	 * Defaults of 5 connections and a 10-second interval select policy 4, which groups devices
	 * into Quartz jobs.
	 */
	private int            _nConnections = 5;
	private int            _interval = 10;

	private Date    _startTime     = null;
	private long    _repeatPeriod  = -1;

	private AICConnector  _aicConnector    = null;

	private boolean      _isTimerBased     = false;

	//-------------------------------------------------------------------------
	//Managing Job scheduling
	private ArrayList		_listeners = new ArrayList();
	//-------------------------------------------------------------------------
	private int devicesConnected = 0;
	/*
	 * @param ids    All the devices which can be scheduled in a particular policy
	 */
	public GeneralSchedulingPolicy( List ids )
	{
		this._ids = ids;

		//Create quartz scheduler
		try {
			// Each policy asks StdSchedulerFactory for a scheduler; this is typically the shared
			// default scheduler, so names must stay unique across policies.
			this.scheduler = new StdSchedulerFactory().getScheduler();
		} catch (SchedulerException e) {
			String msg = "Unable to create GeneralSchedulingPolicy: " + e.toString();
			Log.log(this, msg, 4, 1);
			throw new RuntimeException(msg);
		}
	}//GeneralSchedulingPolicy() -- constructor

	/*
	 * @param ids    All the devices which can be scheduled in a particular policy
	 * @param nConnections   Number of simultaneous connections (can be < 30)
	 */
	public GeneralSchedulingPolicy( List ids, int nConnections, int interval )
	{
		this( ids );
		this._nConnections    = nConnections;
		this._interval        = interval;
		this._isTimerBased    = false;
	}//GeneralSchedulingPolicy() -- constructor

	/*
	 * @param ids    All the devices which can be (will be) scheduled in a particular policy
	 * @param nConnections   Number of simultaneous connections (can be < 30)
	 * @param startTime      Time to indicate when to start
	 * @param repeatPeriod   Simple scheduling -- time interval to repeat the same policy
	 */
	public GeneralSchedulingPolicy( List ids, Date startTime, long repeatPeriod, int nConnections, int interval )
	{
		this( ids, nConnections, interval );
		this._startTime      = startTime;
		this._repeatPeriod   = repeatPeriod;
		this._isTimerBased   = true;
	}//GeneralSchedulingPolicy() -- constructor

	public List getDeviceIDs()
	{
		return _ids;
	}

	public int getNumSimultaneousConnections()
	{
		return _nConnections;
	}

	public void setNumSimultaneousConnections( int nConnections )
	{
		this._nConnections = nConnections;
	}

	public int getTimeInterval()
	{
		return _interval;
	}

	public void setTimeInterval( int interval )
	{
		this._interval = interval;
	}

	public Date getStartTime()
	{
		return _startTime;
	}

	public void setStartTime( Date startTime )
	{
		this._startTime = startTime;
	}

	public long getRepeatPeriod()
	{
		return _repeatPeriod;
	}

	public void setRepeatPeriod( long repeatPeriod )
	{
		this._repeatPeriod = repeatPeriod;
	}

	public boolean isTimerBased()
	{
		return _isTimerBased;
	}


	//------------------------------------------------------------------------------
	//Managing Job scheduling
	public void addSchedulingPolicyListener(SchedulingPolicyListener l)
	{
		synchronized(_listeners){
			_listeners.add(l);
		}
	}
	public void notifySchedulingDone()
	{
		// Not synchronized, unlike add, so adding a listener while notifying can race.
		for(int i = 0;i < _listeners.size();i++){
			SchedulingPolicyListener  l = (SchedulingPolicyListener)_listeners.get(i);
			l.schedulingDone();
		}
	}
	//------------------------------------------------------------------------------




	Scheduler scheduler = null;
	
	/*
	 * This is the main scheduling method. The complexity comes from the fact that 
	 * we might have to use different logic to cover various combination of
	 * devices to connect to at a time.
	 */
	public void executeSchedule()
	{
		//Main scheduling functionality starts here
		int i = 0;
		int count = 0;
		DeviceIdentifier id = null;

		this.devicesConnected = 0;
		
		// Policy 1 is selected by a negative interval, e.g. nConnections 5, interval -1: start
		// min(5, size) devices now and the rest through doneConnection.
		if (this._nConnections > 0 && this._interval < 0) {
			if(DEBUG) {
				Log.log(this, "******* GeneralSchedulingPolicy.....Start a new conn ONLY when 1 is done policy");
			}
			/* 
			 * policy 1 -- connect as many devices at any time. when one is done, connect to the next one.
			 */
			this.devicesConnected = this._nConnections > this._ids.size() ? this._ids.size() : this._nConnections;
			// devicesConnected also serves as the index of the next device to start, so
			// doneConnection continues where this loop stops.
			for (count = 0; count < this.devicesConnected; count++, i++) {
				id = (DeviceIdentifier)this._ids.get(i);
				if(DEBUG) {
					Log.log(this, "*******GeneralSchedulingPolicy.....Connecting to device " + id.toString());
				}
				try {
					// Requires setAICConnector to have been called first; a null connector throws
					// NullPointerException, which is not caught.
					this._aicConnector.connect(id);
				} catch (IllegalArgumentException e1) {
					// what to do when it fails?
				}
			}//for
		} else if(this._nConnections == 1 && this._interval > 0) {
			if(DEBUG) {
				Log.log(this, "******* GeneralSchedulingPolicy.....Start a new conn every x mins policy");
			}
			/* 
			 * policy 2 -- only one connection at a time, the next one started every x secs.
			 */
			long delay = this._interval * 1000;
			// The connector is handed to the jobs by this key, since Quartz job data carries the
			// key rather than the connector.
			long key = JobManagerDeviceJob.storeConnector(_aicConnector);

			long now = (new Date()).getTime();

			for (int d = 0; d < this._ids.size(); ++d) {
				// Create Unique Job and Trigger Names for these devices
				String  jobName = getJobName(key) + "_"+d;
				String  trName  = getTriggerName(key) + "_"+d;
			   
				DeviceIdentifier devId = (DeviceIdentifier)this._ids.get(d);
				ArrayList devIds = new ArrayList();
				devIds.add(devId);
				
				try {
					//Unschedule any trigger with the same name
					this.scheduler.unscheduleJob(trName, "JobManager");
					
					//Create a job for the device
					JobDetail job = new JobDetail(jobName, "JobManager", jobManagerDeviceJobClass == null ? (jobManagerDeviceJobClass = classForName("net.syralia.dp.connection.JobManagerDeviceJob")) : jobManagerDeviceJobClass);
					
					//Schedule the job
					// first device starts immediately
					SimpleTrigger tr = new SimpleTrigger(trName, "JobManager", new Date(now + d*delay));						
				
					job.getJobDataMap().put("accKey", new Long(key));
					job.getJobDataMap().put("devId", devIds);
					// Only the job for the final device is flagged last.
					job.getJobDataMap().put("last", new Boolean(d == this._ids.size()-1));
					
					this.scheduler.scheduleJob(job, tr);
				} catch (SchedulerException e) {
					Log.log(this, "Unable to schedule JobManagerDeviceJob: "+e.toString(), 4, 1);
				}
				
			}//for 
		} else if (this._nConnections > 0 && this._interval == 0) {
			if(DEBUG) {
				Log.log(this, "******* GeneralSchedulingPolicy.....Start ALL simultaneously policy");
			}
			/* 
			 * policy 3 -- connecting to all devices at the same time.
			 */
			for (int d = 0; d < this._ids.size(); ++d) {
				DeviceIdentifier devId = (DeviceIdentifier)this._ids.get(d);
				try {
					this._aicConnector.connect(devId);
				} catch (IllegalArgumentException e1) {
					// what to do when it fails?
				}
			}//for	
		} else if (this._nConnections > 0 && this._interval > 0) {
			if(DEBUG) {
				Log.log(this, "******* GeneralSchedulingPolicy.....Start n connections every x secs policy");
			}
			/* 
			 * policy 4 -- connecting to n devices in x secs. Then connect to next n in next x secs.
			 */
		    long delay = 0;
			long key = JobManagerDeviceJob.storeConnector(_aicConnector);
			
			long now = (new Date()).getTime();
			
			List devIds = null;
			// Each pass takes up to _nConnections ids, e.g. 12 ids with 5 connections gives
			// batches of 5, 5 and 2 at now, now+x and now+2x.
			while (this._ids.size() > i)
			{
				// i already points past the previous batch, so names use the first index of each
				// batch, e.g. "JDev_7_0", "JDev_7_5".
				String jobName = getJobName(key) + "_"+i;
				String trName  = getTriggerName(key) + "_"+i;
				
				devIds = new ArrayList();
				for (count = 0; count < this._nConnections && i < this._ids.size(); count++, i++) {
			    	devIds.add((DeviceIdentifier)this._ids.get(i));
				}
    
				
				try {
					//Unschedule any trigger with the same name
					this.scheduler.unscheduleJob(trName, "JobManager");
					
					//Create a job for the device
					JobDetail job = new JobDetail(jobName, "JobManager", jobManagerDeviceJobClass == null ? (jobManagerDeviceJobClass = classForName("net.syralia.dp.connection.JobManagerDeviceJob")) : jobManagerDeviceJobClass);
					
					//Schedule the job
					// first set of devices starts immediately
					SimpleTrigger tr = new SimpleTrigger(trName, "JobManager", new Date(now + delay));						
					
					delay += (long)(this._interval * 1000); // add delay for next set of devices
					
					job.getJobDataMap().put("accKey", new Long(key));
					job.getJobDataMap().put("devId", devIds);
					// i equals size only after the final batch, so exactly one job is marked last.
					job.getJobDataMap().put("last", new Boolean(i == this._ids.size()));
					
					this.scheduler.scheduleJob(job, tr);
				} catch (SchedulerException e) {
					Log.log(this, "Unable to schedule JobManagerDeviceJob: "+e.toString(), 4, 1);
				}
				
			}
		}//if

		
		//-------------------------------------------------------------------------
		//Managing Job scheduling
		notifySchedulingDone();
		//-------------------------------------------------------------------------
	}//executeSchedule()

	private String getTriggerName(long key) {
		return "trJDev_"+key;
	}

	private String getJobName(long key) {
		return "JDev_"+key;
	}

	/**
	 * Only policy 1 reacts; other policies schedule every device up front.
	 */
	public void doneConnection(DeviceIdentifier devId)
	{
		if (this._nConnections > 0 && this._interval < 0) {
			/* 
			 * policy 1 -- connect as many devices at any time. When one is done connect with the next one.
			 */
			DeviceIdentifier deviceId = null;
			
			// Completions can arrive on several threads; the lock ensures each index is handed out
			// once, and connect runs outside it.
			synchronized(this) {
				if (this.devicesConnected < this._ids.size()) {
					deviceId = (DeviceIdentifier)(this._ids.get(this.devicesConnected));
					this.devicesConnected++;
				}
			}
			
			if (deviceId != null) {
				try {
					this._aicConnector.connect(deviceId);
				} catch (IllegalArgumentException e1) {
					// what to do when it fails?
				}
			}
		}
		
	}

	public void setAICConnector(AICConnector aicConnector) {
		this._aicConnector = aicConnector;
	}

	/**
	 * Failures are only logged; under policy 1 a failed device starts no replacement unless
	 * doneConnection is also called.
	 */
	public void onFailure(DeviceIdentifier devID, int errCode, String msg) {
		Log.log(this,"********* GeneralSchedulingPolicy.... onFailure() called");
		Log.log(this,"********* GeneralSchedulingPolicy....onFailure() deviceID "+devID.toString());
		Log.log(this,"********* error code "+errCode+" desc "+msg);
	}

	/**
	 * Loaded lazily on first use by executeSchedule and then reused.
	 */
	static Class jobManagerDeviceJobClass;
	
	public void onSuccess(DeviceIdentifier devID) {
		if(DEBUG) {
			Log.log(this,"********* GeneralSchedulingPolicy.... onSuccess() called");
		}
	}
	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error so the lazy lookup can sit inside an
			// expression.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
