/*
 * State that waits for the configuration manager to report that the session's update finished or
 * was abandoned. Its constructor registers a listener tied to the session. The listener's
 * callbacks set the matching flag, unregister by session and drive the state machine again.
 * process returns complete, so it reports false until the completion callback.
 */
package net.syralia.rm.operation;

import net.syralia.cm.ConfigManager;
import net.syralia.cm.Listener;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;

public class ConfigUpdateWaiter extends AbstractState
{
  private boolean complete, aborted;
  
  public ConfigUpdateWaiter(StateMachine machine)
  {
    super(machine);
    ConfigManager cm=getConfigManager();
    // Without a ConfigManager, no listener is registered and neither flag can become true.
    if (cm!=null) {
      cm.addListener(new ConfigListener(machine.getSession()));      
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
  
  /**
   * No longer listening for updates on the given session
   */
  public void removeListener()
  {
    ConfigManager cm=getConfigManager();
     if (cm!=null) {
       cm.removeListener(machine.getSession());
     }
  }
  
  private ConfigManager getConfigManager()
  {
    Object cm=ServerInfo.getInstance().getExtension("ConfigManager");
    if (cm!=null) {
      return (ConfigManager)cm;
    }
    return null;
  }

  public class ConfigListener implements Listener
  {
    private Session session;
    
    public ConfigListener(Session session)
    {
      this.session=session;
    }
    
    public void complete()
    {
      complete=true;
      // The listener is removed before machine.process runs the next step.
      removeListener();
      machine.process();
    }
    
    public void aborted()
    {
      // An abort leaves complete false, so process still returns false.
      aborted=true;
      removeListener();
      machine.process();
    }
    
    public Session getSession()
    {
      return session;
    }
  }      
}
