/*
 * State that displays an updating message, starts the firmware update through the session's
 * loader, then advances and returns false.
 */
package net.syralia.rm.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.FirmwareLoader;

public class FirmwareUpdater extends AbstractState
{
  public FirmwareUpdater(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    Session session=machine.getSession();
    machine.display("Updating device");
    // The loader must already be stored on the session under firmware_loader.
    getFirmwareLoader(session).updateFirmware();
    machine.setState(trans.next(this));    
    return false;
  }
  
  private FirmwareLoader getFirmwareLoader(Session session)
  {
    return (FirmwareLoader)session.getProperty("firmware_loader");
  }
}
