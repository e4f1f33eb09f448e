package net.syralia.dp.main.init;

import net.syralia.util.log.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * Quartz job scheduled by PerformanceInitializer: writes one set of performance reports.
 */
public class PerformanceReportJob implements Job, StatefulJob {

	/**
	 * As a StatefulJob, this job is never run twice at once by Quartz.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			PerformanceInitializer.getInstance().genReports();
		} catch (Exception e) {
			Log.log(this, "Unable to generate performance report: " + e.toString(), 4, 32768);
			// false tells Quartz not to refire at once. The next scheduled run still happens.
			throw new JobExecutionException(e, false);
		}
	}
}
