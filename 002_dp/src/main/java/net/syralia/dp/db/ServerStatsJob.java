/*
 * Quartz job that runs GenServerStats.genAllLocalStats once per trigger, logging the start and the
 * completion. Because it is a StatefulJob, Quartz does not run two executions of it at once.
 */
package net.syralia.dp.db;

import net.syralia.util.log.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * <p>Description: Job to generate server statistic summary data.</p>
 */

public class ServerStatsJob implements org.quartz.Job, StatefulJob {

   public ServerStatsJob()
   {
   }


   public void execute(JobExecutionContext jobExecutionContext ) throws JobExecutionException {

      try
      {
         Log.log(this,"Generating server statistic summary.",2,32768);

         (new GenServerStats()).genAllLocalStats();

         Log.log(this,"Server statistic summary generation complete.",2,32768);
      }
      catch (Exception e) 
      {
         // Every exception ends here and is only logged, so Quartz never receives a
         // JobExecutionException from this job.
         Log.log(this,"Generating server statistic summary failed: "+e.toString(),4,32768);
      }
   }
}
