/*
 * State that resets the device through the firmware loader stored on the session. Later states can
 * ask whether that reset drops the connection.
 */
package net.syralia.rm.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.FirmwareLoader;

public class DeviceResetter extends AbstractState
{
  public DeviceResetter(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    getFirmwareLoader(machine.getSession()).resetDevice();
    machine.setState(trans.next(this));
    return true;
  }
  
  public boolean willDisconnectOnReset()
  {
    return getFirmwareLoader(machine.getSession()).willDisconnect();
  }
  
  private FirmwareLoader getFirmwareLoader(Session session)
  {
    // Read from the firmware_loader property on each call with no null check, so the loader must
    // be stored on the session beforehand.
    return (FirmwareLoader)session.getProperty("firmware_loader");
  }
}
