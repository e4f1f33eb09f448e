package net.syralia.dp.connection;

import net.syralia.util.log.Log;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * Job for scheduling jobs with JobManager
 */
public class JobManagerJob implements org.quartz.Job, StatefulJob
{
  /**
   * Schedule a job
   */
  public void execute(JobExecutionContext context) throws JobExecutionException
  {
    // Retrieve the job id
    String jobID = context.getJobDetail().getJobDataMap().getString(JobManager.JOBID);
    
    try
    {
      // Errors, including a job that is no longer in the table, are logged and not rethrown to
      // Quartz.
      JobManager.getInstance().executeJob( jobID );  
    }
    catch (Exception e)
    {
      Log.log(this,"Unable to schedule: " + e.toString(), 4, 513);
    }
  }
}
