/*
 * State that asks the firmware manager whether the session needs a firmware update. It also notes
 * when no image is available. A missing FirmwareManager extension, a missing image or a negative
 * answer all leave needsUpdate false.
 */
package net.syralia.rm.operation;

import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.fw.application.ImageUnavailableException;

public class FirmwareChecker extends AbstractState
{
  private boolean needsUpdate;
  /**
   * This flag is reset only inside checkUpdate, which runs only when the extension is registered.
   */
  private boolean noImage;
  
  public FirmwareChecker(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    // Cleared first so a pass without a firmware manager reports no update.
    needsUpdate=false;
    if (hasFirmwareManager()) {
      needsUpdate=checkUpdate(machine.getSession());
    }
    machine.setState(trans.next(this));
    return true;
  }
  
  /**
   * @return true if firmware manager is in place and session needs firmware update
   */
  public boolean needsUpdate()
  {
    return needsUpdate;
  }
  
  public boolean noImage()
  {
    return noImage;
  }
  
  private boolean checkUpdate(Session session)
  {
    noImage=false;
    try {
      FirmwareManager fm=getFirmwareManager();
      if (fm != null) {
        return fm.needsUpdate(session);
      }
    }
    catch (ImageUnavailableException e) {
      machine.log("No firmware image: " + e);
      noImage=true;
    }
    return false;
  }

  /**
   * Firmware management is in place
   * @return true if a firmware manager extension is registered
   */  
  private boolean hasFirmwareManager()
  {
    return getFirmwareManager()!=null;
  }
  
  private FirmwareManager getFirmwareManager()
  {
    Object fm=ServerInfo.getInstance().getExtension("FirmwareManager");
    if (fm!=null) {
      return (FirmwareManager)fm;
    }
    return null;
  }
}
