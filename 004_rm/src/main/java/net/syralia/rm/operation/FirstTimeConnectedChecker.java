/*
 * State that decides whether a device is connecting for the first time, meaning its welcome has
 * not yet been shown.
 */
package net.syralia.rm.operation;

import net.syralia.rm.facade.RelationshipManager;

public class FirstTimeConnectedChecker extends AbstractState
{
  private boolean firstTime;
  
  public FirstTimeConnectedChecker(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    firstTime=firstTimeConnected(machine.getSession().getDeviceIdentifier());
    machine.setState(trans.next(this));
    return true;
  }
  
  public boolean isFirstTime()
  {
    return firstTime;
  }
  
  private boolean firstTimeConnected(String deviceIdentifier)
  {
    try {
      RelationshipManager rm = new RelationshipManager();
      return (!rm.welcomeDisplayed(rm.getDID(deviceIdentifier)));
    }
    catch (Exception e) {
      return false;
    }
  }
}
