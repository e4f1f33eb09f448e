/*
 * Quartz job that reads the "trimNumber" day count from the job data and passes it to
 * LogDestinationDB.trim, then logs how many records were deleted. A failure while trimming is only
 * logged, so the job still completes normally.
 */
package net.syralia.dp.db;

import net.syralia.util.log.Log;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class LogTrimJob
	implements Job, StatefulJob
{
	public LogTrimJob()
	{
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException
	{
		JobDataMap	jobDataMap = context.getJobDetail().getJobDataMap();
		int			numDays = jobDataMap.getInt ("trimNumber");

		try
		{
			LogDestinationDB	db = new LogDestinationDB();
			int nbDel = db.trim(numDays);

			Log.log(this,
					"Trimmed the Log, deleted " + nbDel + " records",
					2, 513);
		}
		catch (Exception exc)
		{
			Log.log(this, "Unable to trim the Log: " + exc.toString(),
						4, 513);
		}
	}

}
