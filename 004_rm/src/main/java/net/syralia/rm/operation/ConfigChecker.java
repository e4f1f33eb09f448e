/*
 * State that records whether the session needs a configuration update, then moves on.
 */
package net.syralia.rm.operation;

import net.syralia.cm.ConfigManager;
import net.syralia.dp.apicomp.ServerInfo;

public class ConfigChecker extends AbstractState
{
  private boolean needsUpdate;
  
  public ConfigChecker(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    ConfigManager cm=getConfigManager();
    
    // With no ConfigManager extension registered, the answer is false instead of an error.
    needsUpdate = ((cm!=null) && cm.needsUpdate(machine.getSession()));
    machine.setState(trans.next(this));
    return true;
  }
  
  public boolean needsUpdate()
  {
    return needsUpdate;
  }
  
  private ConfigManager getConfigManager()
  {
    return (ConfigManager)ServerInfo.getInstance().getExtension("ConfigManager");
  }
}
