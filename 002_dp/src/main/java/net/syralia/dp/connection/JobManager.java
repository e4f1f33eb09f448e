package net.syralia.dp.connection;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.common.ProtocolPlugin;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionListener;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.log.Log;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * This is the JobManager for the DeviceConnectionManager hierarchy(singleton).
 * It doesnt contain a separate thread, instead it is called by a Quartz thread
 */

public class JobManager {
/*******************************************************************
/        Class data                                                *
/*********************************************************************/


  // Only one instance of the Job Manager
  private static JobManager instance = new JobManager();
  
  //size of job id pool
  public static final int SIC_MAX_JOBID = 10000;
  
  // minimum time between repeats
  public static final int  SIC_MIN_JOB_REPEAT_PERIOD = 1;

  // Debug
  public static boolean DEBUG = true;
  
  // Manager names
  public static final String JOB_JMGR = "JMgr";
  /**
   * Trigger names are built as TRIGGER_JMGR + "_" + id, e.g. "trJMgr_42". removeJob relies on the
   * same format.
   */
  public static final String TRIGGER_JMGR = "trJMgr";
  
  // Schedule job and distribute job names
  public static final String JOB_DEVICE = "JDev";
  public static final String TRIGGER_DEVICE = "trJDev";
  
  public static final String JOBID = "jobID";
  public static final String ACCKEY = "accKey";
  public static final String DEVID = "devId";
  /**
   * Keys read from the job data map by JobManagerDeviceJob.
   */
  public static final String LAST = "last";


  // Hashtable to store job objects
  private HashMap _jobTable = new HashMap();
  // ID of current job.  0 to SIC_MAX_JOBID jobs can exist at any 1 time
  private static int _jobID = 0;
  
  
  // Quartz scheduler
  Scheduler scheduler = null;
  private DeviceConnectionManager dcm  = DeviceConnectionManager.getInstance();
  
/**************************************************************************
/                        Methods                                          *
/**************************************************************************/



  /**
   * private constructor so singleton instances
   */
  private JobManager() {
    try
    {
      // A failure here throws from the static initializer that creates instance, so the class
      // fails to load.
      scheduler = new StdSchedulerFactory().getScheduler();
    }
    catch (SchedulerException se)
    {
      String errorMsg = "Unable to create JobManager: " + se.toString();
      Log.log(this,errorMsg,4,2048);
      throw new RuntimeException(errorMsg);
    }
  }


 /**
  * Static method used to return the single instance of the JobManager
  * @return A instance of JobManager
  */
  public static JobManager getInstance() {
    if(instance == null) {
      instance = new JobManager();
    }

    return instance;
  }


 /**
  * Stop the JobManager (pauses the scheduled triggers and removes all jobs)
  */
 
  public void stop() {
     try {
       // Only pauses triggers in group "JobManager"; the scheduler keeps running. removeAllJobs
       // runs even if pausing fails.
       scheduler.pauseTriggerGroup("JobManager");
     } catch (SchedulerException se) {
       Log.log(this,"Unable to stop the scheduled jobs: " + se.toString(),
               4, 2048);
     }
    removeAllJobs();
  }

/*****************************************************************************
/    Connect all the devices in tl                                           *
/*****************************************************************************/

  /*
  * Main entry method to establish a device connection
  * @param ids List of DeviceIdentifiers
  * @param ca AICConnectionAttibutes that store job attributes
  * @return Job ID of newly scheduled job
  */

  public int connect( List ids, AICConnectionAttributes ca) {
    
    int jobid = 0;

    if(DEBUG) {
      Log.log(this,"*******DeviceConnectionManager.......connect() method preparing to connect to devices");
    }

    Job job = null;
    SchedulingPolicy sp = ca.getSchedulingPolicy();
    
    // The default policy is stored back into the attributes, so the Job built below finds it
    // there.
    if (sp == null) {
      // in case the calling class doesn't know to supply a scheduling policy,
      // give them the general one by default :-)
      sp = new GeneralSchedulingPolicy(ids);
      ca.setSchedulingPolicy(sp);
    }

    synchronized(this) {
      if (ca.getConnectionMechanism() == null) {
        // Default the connection mechanism while we're synchronized to prevent
        // getting two different mechnisms for different overlapped jobs.
        // Note that if a connection mechanism is explicitly set, it will continue to be used.
        String deviceType = ca.getDeviceType();
        ProtocolPlugin plugin = ProtocolPluginRegistry.getInstance().get(deviceType);
        if (plugin == null) {
          // A device type with no registered plugin aborts the call before any job id is used.
          throw new RuntimeException("No device protocol registered for device type '" + deviceType + "'.");
        }
        ca.setConnectionMechanism(plugin.getConnectionMechanism());
      }

   
    
      // Creating the job, inserting it and advancing the id all happen under one lock, so
      // concurrent callers never share an id.
      job = new Job(Integer.toString(_jobID),
               ids,
               ca);

      _jobTable.put(Integer.toString(_jobID), job);
     
      //storing and restoring jobid as _jobID can be changed by a different thread                    
      jobid = _jobID;
      // Ids wrap after SIC_MAX_JOBID - 1: after 9999 comes 0. A job still stored under that id is
      // replaced by the put above.
      _jobID = _jobID + 1;

      if(_jobID == SIC_MAX_JOBID)
        _jobID = 0;

      //following method just for debugging purposes
      printActiveJobs(_jobTable);
    }


   // Schedule the job, or run it right away if it is not timer based
    try {
      if(sp.isTimerBased()) {
        if(DEBUG) {
          Log.log(this,"********DeviceConnectionManager......connect()....SchedulingPolicy TIMER BASED");
        }
        
        java.util.Date startDate = sp.getStartTime();
        long repeatPeriod = sp.getRepeatPeriod();
        String trigName = getTriggerName(jobid);
        String jobName = getJobName(jobid);
        // Clears any trigger left under this name by an earlier job with the same id after
        // wraparound.
        scheduler.unscheduleJob(trigName,"JobManager");
        
        JobDetail jobDetail = new JobDetail(jobName, "JobManager", JobManagerJob.class);
      
        if (startDate == null) {
          // If no start date specified, start as soon as possible
          startDate = new java.util.Date();
        }

        // The period is in minutes: 5 gives 5*1000*60 = 300000 ms. Values below 1, including 0 and
        // negatives, become 1 minute.
        if (repeatPeriod == 0 || repeatPeriod < SIC_MIN_JOB_REPEAT_PERIOD) {
          // If no repeat period specified, or it's smaller than 1 minute, use the minimum of 1 minute.
          repeatPeriod = SIC_MIN_JOB_REPEAT_PERIOD;
        }
   
        // No end time and indefinite repeats, so the trigger stops only through removeJob or stop.
        SimpleTrigger trigger = new SimpleTrigger( trigName,          // trigger name
                                                    "JobManager",      // trigger group
                                                    jobName,           // job name
                                                    "JobManager",      // job group
                                                    startDate,         // start time
                                                    null,              // end time
                                                    SimpleTrigger.REPEAT_INDEFINITELY,  // repeat count
                                                    repeatPeriod*1000*60); // repeat interval
                                                 
        // JobManagerJob reads this id back to find the Job in _jobTable.
        jobDetail.getJobDataMap().put(JOBID, Integer.toString(jobid));
        scheduler.scheduleJob( jobDetail, trigger );
      } else {
        //Job can execute only once as its not timerbased
        job.execute();   
      }
    } catch (SchedulerException se) {
      // A scheduling failure is only logged; the id is still returned and the job stays in the
      // table.
      Log.log(this,"Unable to schedule JobManagerJob: " + se.toString(),
              4, 2048);
    } 
    return jobid;
  
  }
  
  private String getTriggerName(int i) {
    return TRIGGER_JMGR + "_" + i;
  }
  
  private String getJobName(int i) {
    return JOB_JMGR + "_" + i;
  }


 /**
  * Executes a job when a JobManagerJob calls and tells the
  * job manager to "Fire it up!"
  * @param jobID The ID of the job to be executed
  */

  protected void executeJob( String jobID ) {
    Job jd = null;
    synchronized(this) {
      jd = (Job) _jobTable.get(jobID);
    }
    if ( jd == null ) {
      // Reached when a trigger fires after its job was removed; JobManagerJob catches and logs
      // this.
      throw new IllegalArgumentException( "Job " + jobID + " not found." );
    } else {
      // init the list of remaining IDs and dispatch arrayList before executing the job
      jd.initializeLists();
      jd.execute();
    }
  }

 /**
  *Method called to remove the job from the jobs collection
  */

  public void removeJob(String jobId) {
    synchronized(this) {
  
      this.dcm.removeConnectionListener((Job)_jobTable.get(jobId));   
      this._jobTable.remove(jobId);
     
      if(JobManager.DEBUG) {
        Log.log(this, "*********DeviceConnectionManager.....removeJob()....removed job both as listner and from the table: " + jobId);
      }   
    }
    try {
      // Called outside the lock. The name built from the string id matches getTriggerName for the
      // same number.
      scheduler.unscheduleJob(TRIGGER_JMGR + "_" + jobId, "JobManager");
    } catch (SchedulerException se) {
      Log.log(this,"Unable to unschedule job " + jobId + ": " + se.toString(),
              4, 2048);
    }
  }

  /**
   * Remove a job based on the ID, shutting down its active connections.
   *
   * @param jobId The ID of the job to remove.
   * @return False if the job was not found, true otherwise.
   */

    public boolean abortJob(String jobId) {
      boolean wasFound = false;
      DeviceConnection dconn = null;
      Job dj = null;

      synchronized(this) {
        dj = (Job)_jobTable.get(jobId);
      }

      // Shuts down the job's active connections before removing it from the table and the
      // scheduler.
      if (dj != null ) {
        wasFound = true;
        Set activeConnections = dj.getActiveConnections();
        if(!activeConnections.isEmpty()) {
          Iterator iterator = activeConnections.iterator();
          while(iterator.hasNext()) {
            DeviceIdentifier devIdentifier = (DeviceIdentifier)iterator.next();
            dconn = dcm.getDeviceConnection( devIdentifier );
            dconn.shutdownConnection();
          }
        }
        removeJob(jobId);       
      }
      return wasFound;
    }


 /**
  * Used for debug purposes
  */
  public void printActiveJobs(HashMap jobTable) {
    Iterator iterator = null;
    Log.log(this,"********SICManager.....Active Jobs are");
   
    iterator = jobTable.keySet().iterator();
    while(iterator.hasNext()) {
      Log.log(this,"Job # :" + iterator.next() );
    }
  }
  
  /**
   * Makes sure that no active jobs can be scheduled again
   */
   
  public synchronized void removeAllJobs() {
    // Only empties the table. Triggers stay scheduled, so a later firing finds no job and
    // executeJob throws, which JobManagerJob logs.
    if(!_jobTable.isEmpty()) {
      try
      {
        _jobTable.clear();
      }
      catch (UnsupportedOperationException uoe)
      {
        for (Iterator lit = _jobTable.keySet().iterator(); lit.hasNext() ;)
        {
          String jobID = lit.next().toString();
          _jobTable.remove(jobID);
        }
      }     
    }
  }
 
}
