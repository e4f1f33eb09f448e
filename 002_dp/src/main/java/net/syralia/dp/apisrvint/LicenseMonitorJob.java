/*
 * Quartz job that turns device connection acceptance off and on according to license usage. It
 * keeps a two-state machine in the job data map between runs. Each run reads the stored state and
 * the LicenseCheck that LicenseMonitor placed there. It lets the state run its check, stores the
 * returned state, and publishes the licensed maximum key size. The out-of-bounds state stops
 * connections once usage exceeds the limit and then hands over to the in-bounds state. That state
 * resumes connections once usage is back within the limit.
 */
package net.syralia.dp.apisrvint;

import java.io.Serializable;

import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.util.log.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * LicenseMonitorJob is responsible for periodically checking upto how many devices
 * are being licensed. Whenever the server has reached its limit, the state of this class 
 * transitions to block device connection. 
 * 
 */
public class LicenseMonitorJob implements Job, StatefulJob {
  interface State {
    public State execute(LicenseCheck checker);
  }

  class InboundsChecker implements State, Serializable {
    public State execute(LicenseCheck checker) {
      boolean bCheck = checker.inBounds();
      if (bCheck) {
        startAcceptingConnections();
        return outChecker;
      }

      return this;
    }

    private void startAcceptingConnections() {
      DeviceConnectionManager.getInstance().startAcceptingConnections();
      Log.log(this, "License problems corrected. New devices connections are now being accepted", 8, 512);
      
    }

  }

  public class OutOfBoundsChecker implements State, Serializable {
    public State execute(LicenseCheck checker) {
      boolean bCheck = checker.outOfBounds();
      if (bCheck) {
        stopAcceptingConnections();
        return inChecker;
      }

      return this;
    }

    private void stopAcceptingConnections() {
      DeviceConnectionManager.getInstance().stopAcceptingConnections();
      Log.log(this, "License limit exceeded. Device connections will not be accepted until this is corrected.", 8, 512);
    }
  }

  private State inChecker = new InboundsChecker();
  private State outChecker = new OutOfBoundsChecker();

  protected static final String CHECKER = "Checker";
  protected static final String STATE = "State";

  /* (non-Javadoc)
   * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
   */
  public void execute(JobExecutionContext context) throws JobExecutionException {
    State old = (State) context.getJobDetail().getJobDataMap().get(STATE);
    LicenseCheck checker = (LicenseCheck)context.getJobDetail().getJobDataMap().get(CHECKER);
    
    State nextState = null;
    // With no stored state, the first run checks for over-limit usage, so connections start out
    // treated as accepted.
    if (old == null) {
      old = outChecker;
    }
    nextState = old.execute(checker);
    
    context.getJobDetail().getJobDataMap().put(STATE, nextState);
    int maxEncrKey = LicenseManager.getInstance().getMaxEncrKey();
    // The property is rewritten on every run, so a newly installed license reaches it within one
    // interval.
    System.setProperty("license.maxkeysize", "" + maxEncrKey);

  }
  
}
