/*
 * Runs the periodic sync of the device-location table by calling genSynch on the shared
 * DeviceLocationManager; as a Quartz StatefulJob, its runs are not executed concurrently.
 */
package net.syralia.dp.db;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class DeviceLocationManagerJob implements Job, StatefulJob
{
    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        try {
            DeviceLocationManager.getInstance().genSynch();
        } catch (Exception e) {
            // Any failure is rethrown to Quartz, which includes getInstance's
            // IllegalStateException before initialization. The false flag asks Quartz not to
            // refire the job immediately.
            throw new JobExecutionException(e, false);
        }
    }
}
