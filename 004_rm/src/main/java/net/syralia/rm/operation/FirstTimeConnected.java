/*
 * State that shows the welcome message for the device's offering. It then sets the
 * welcome-displayed flag that FirstTimeConnectedChecker reads.
 */
package net.syralia.rm.operation;

import net.syralia.dp.api.Session;
import net.syralia.rm.facade.RelationshipManager;

public class FirstTimeConnected extends AbstractState
{
  public FirstTimeConnected(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    Session session=machine.getSession();
    machine.display(getFirstTimeMessage(session.getDeviceIdentifier()));
    // The flag is set after the display, whether or not the message lookup succeeded.
    setFirstTimeConnectedFlag(session.getDeviceIdentifier());
    machine.setState(trans.next(this));
    return true;
  }
  
  private void setFirstTimeConnectedFlag(String deviceIdentifier)
  {
    try {
      RelationshipManager rm=getRM();
      rm.setWelcomeDisplayed(rm.getDID(deviceIdentifier),true);
    }
    catch (Exception e) {
      // A failure to store the flag is only logged, and the state still advances.
      machine.log(e.getMessage());
    }
  }
  
  private String getFirstTimeMessage(String deviceIdentifier)
  {
    try {
      RelationshipManager rm=getRM();
      return rm.getFirstTimeMessage(rm.getDeviceOfferingName(rm.getDID(deviceIdentifier)));
    }
    catch (Exception e) {
      machine.log(e.getMessage());
    }
    // Any failure in the device, offering or message lookup falls back to this fixed greeting.
    return "Welcome,..";
  }
  
  private RelationshipManager getRM()
  {
    return new RelationshipManager();
  }
}
