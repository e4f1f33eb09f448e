package net.syralia.util.log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz job delivering the queued log entries to the destinations (see Log.enqueueLogEntries).
 */
public class LogQueueJob implements Job {

	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Before enqueueLogEntries the queue stays empty, so a run delivers nothing.
		Log.getInstance().flush();
	}
}
