/*
 * State that moves to its transition's next state and returns false.
 */
package net.syralia.rm.operation;

public class Disconnected extends AbstractState
{
  public Disconnected(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    machine.setState(trans.next(this));
    return false;
  }
}
