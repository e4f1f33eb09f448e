/*
 * Runs GenDeviceSummaries.generate as a Quartz StatefulJob and logs when it starts and when it
 * ends.
 */
package net.syralia.dp.db;

import net.syralia.util.log.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * DeviceStatsJob generates the device statistic summaries.
 */
public class DeviceStatsJob implements Job, StatefulJob
{
    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        try {
            Log.log(this, "Generating device statistic summary.", 2, 32768);
            GenDeviceSummaries gds = new GenDeviceSummaries();
            gds.generate();
            Log.log(this, "Device statistic summary generation complete.", 2, 32768);
        } catch (Exception e) {
            Log.log(this, "Generating device statistic summary failed: " + e.toString(), 4, 32768);
        }
    }
}
