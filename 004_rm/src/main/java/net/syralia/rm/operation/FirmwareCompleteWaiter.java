/*
 * State that waits for the firmware loader to finish or abandon a download. The constructor
 * attaches a listener whose callbacks set complete or aborted and drive the state machine again.
 * process returns complete, so it reports false until the download completes.
 */
package net.syralia.rm.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.DownloadListener;
import net.syralia.fw.application.FirmwareLoader;

public class FirmwareCompleteWaiter extends AbstractState
{
  private boolean complete, aborted;
  
  public FirmwareCompleteWaiter(StateMachine machine)
  {
    super(machine);
    FirmwareLoader loader=getFirmwareLoader(machine.getSession());
    // If no loader is stored on the session, no listener is attached and neither flag can change.
    if (loader!=null) {
      loader.addListener(new FirmwareListener());      
    }
  }
  
  public boolean process()
  {
    machine.setState(trans.next(this));
    return complete;
  }
  
  public boolean updateComplete()
  {
    return complete;
  }
  
  public boolean updateAborted()
  {
    return aborted;
  }  
  
  private FirmwareLoader getFirmwareLoader(Session session)
  {
    return (FirmwareLoader)session.getProperty("firmware_loader");
  }
  
  public class FirmwareListener implements DownloadListener
  {
    public void complete(Session session)
    { 
      complete=true;
      machine.process();
    }
    
    public void aborted(Session session)
    {
      // An abort leaves complete false, so process keeps returning false.
      aborted=true;
      machine.process();
    }
  }      
}
