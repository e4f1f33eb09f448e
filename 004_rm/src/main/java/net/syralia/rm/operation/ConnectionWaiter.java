/*
 * Pass-through state that moves to its transition's next state and returns true.
 */
package net.syralia.rm.operation;

public class ConnectionWaiter extends AbstractState
{
  public ConnectionWaiter(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    machine.setState(trans.next(this));
    return true;
  }
}
