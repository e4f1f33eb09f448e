/*
 * State that resets the session's connection, then advances and returns true.
 */
package net.syralia.rm.operation;

public class DeviceDisconnector extends AbstractState
{
  public DeviceDisconnector(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    machine.getSession().resetConnection();
    machine.setState(trans.next(this));
    return true;
  }
}
