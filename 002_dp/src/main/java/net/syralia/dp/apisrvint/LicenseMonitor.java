/*
 * Schedules a repeating Quartz job that runs a LicenseCheck and removes it again when stopped. The
 * constructor registers the monitor with LifetimeObjectManager, which is what calls stop. It then
 * takes the scheduler from StdSchedulerFactory and unschedules any earlier trigger of the same
 * name. Next it schedules LicenseMonitorJob to start now and repeat without end. The checker goes
 * in the job data map under LicenseMonitorJob.CHECKER. A failure while scheduling is only logged.
 */
package net.syralia.dp.apisrvint;

import java.util.Date;

import net.syralia.dp.lom.LifetimeObjectManager;
import net.syralia.dp.lom.ManagedObject;
import net.syralia.util.log.Log;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

public class LicenseMonitor implements ManagedObject {

  /**
   * SimpleTrigger takes its interval in milliseconds, so 30000 gives one check every 30 seconds.
   */
  private static final int DEFAULT_SLEEP = 30000;
  private static final String JOB_LICENSE = "License";
  private static final String TRIGGER_LICENSE = "trLicense";


  private Scheduler scheduler = null;
  
  public LicenseMonitor(LicenseCheck q) {
    long sleepLength = DEFAULT_SLEEP;
    // add it to the lifetime objects.
    LifetimeObjectManager.getInstance().register(this);

    try {
      SchedulerFactory sf = new StdSchedulerFactory();
      scheduler = sf.getScheduler();

      scheduler.unscheduleJob(TRIGGER_LICENSE, JOB_LICENSE);

      JobDetail jd = new JobDetail(JOB_LICENSE, JOB_LICENSE,
          LicenseMonitorJob.class);
      SimpleTrigger st = new SimpleTrigger(TRIGGER_LICENSE, JOB_LICENSE, JOB_LICENSE,
          JOB_LICENSE, new Date(), null, SimpleTrigger.REPEAT_INDEFINITELY,
          sleepLength);
      jd.getJobDataMap().put(LicenseMonitorJob.CHECKER, q);
      scheduler.scheduleJob(jd, st);
    } catch (Exception e) {
      Log.log(this, "Unable to schedule LicenseMonitorJob: " + e.toString(),
          4, 64);
    }

  }

  /* (non-Javadoc)
   * @see net.syralia.dp.lom.ManagedObject#stop()
   */
  public void stop() {
    try {
      // If the constructor failed before obtaining a scheduler, scheduler is null here, and the
      // resulting exception is caught and logged like any other.
      scheduler.unscheduleJob(TRIGGER_LICENSE, JOB_LICENSE);
    } catch (Exception e) {
      Log.log(this, "Unable to stop LicenseMonitorJob: " + e.toString(),
          4, 64);
    }
  }

  /**
   * Return class name.
   * 
   * @return class name.
   */
  public String toString() {
    return "License Monitor";
  }
  
}
