/*
 * State that displays an updating message and asks the configuration manager to update the
 * session's configuration, then advances and returns false.
 */
package net.syralia.rm.operation;

import net.syralia.cm.ConfigManager;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.rm.facade.RelationshipManager;

public class ConfigUpdater extends AbstractState
{
  public ConfigUpdater(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    Session session=machine.getSession();
    // The message is displayed before the update call starts.
    machine.display(getConfigurationMessage());    
    getConfigManager().updateConfiguration(session);
    machine.setState(trans.next(this));    
    return false;
  }
  
  private String getConfigurationMessage()
  {
    try {
      return getRM().getUpdatingConfigMessage();
    }
    catch (Exception e) {
      machine.log(e.getMessage());
    }
    
    // If the message lookup fails, an empty string is displayed.
    return "";
  }
  
  private RelationshipManager getRM()
  {
    return new RelationshipManager();
  }
  
  private ConfigManager getConfigManager()
  {
    return (ConfigManager)ServerInfo.getInstance().getExtension("ConfigManager");
  }
}
