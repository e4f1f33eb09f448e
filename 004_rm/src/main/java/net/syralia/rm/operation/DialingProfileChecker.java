/*
 * State that records two facts about the session's dialing profile before advancing. The ISP
 * manager judges whether the dialed number still uses the initial profile. The configuration
 * manager reports whether dialing profiles were updated for this session. Each flag stays false
 * when its extension is not registered.
 */
package net.syralia.rm.operation;

import net.syralia.cm.ConfigManager;
import net.syralia.dp.api.EDPConnector;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.ispmgr.ISPManager;

public class DialingProfileChecker extends AbstractState
{
  private boolean initialProfile,updatedProfile;
  
  public DialingProfileChecker(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    Session session=machine.getSession();
    // Both flags are reset on each pass so values from an earlier run never carry over.
    initialProfile=false;
    updatedProfile=false;
    
    ISPManager im=getISPManager();
    if (im!=null) {
      String number = getDialedNumber(session);
      // A null dialed number leaves initialProfile false.
      if (number!=null) {
        initialProfile= im.isUsingInitialDialingProfile(number);
      } 
    }
    updatedProfile=updatedProfile();
    machine.setState(trans.next(this));  
    return true;
  }

  private String getDialedNumber(Session session)
  {
    // Requires a connector registered on the session under EDPConnectionControl.
    return ((EDPConnector)session.getConnector("EDPConnectionControl")).getDialedNumber();
  }

  public boolean hasUpdatedProfile()
  {
    return updatedProfile;
  }
  
  public boolean isInitialProfile()
  {
    return initialProfile;
  }
  
  private boolean updatedProfile()
  {
    // With no ConfigManager registered, the updated flag is false.
    if (getConfigManager()!=null) {
      return getConfigManager().wereDialingProfilesUpdated(machine.getSession());
    }
    return false;
  }
  
  private ISPManager getISPManager()
  {
    Object im=ServerInfo.getInstance().getExtension("ISPManager");
    if (im!=null) {
      return (ISPManager)im;
    }
    return null;
  } 

  private ConfigManager getConfigManager()
  {
    Object cm = ServerInfo.getInstance().getExtension("ConfigManager");
    if (cm!=null) {
      return (ConfigManager)cm;
    }
    return null;
  } 
}
