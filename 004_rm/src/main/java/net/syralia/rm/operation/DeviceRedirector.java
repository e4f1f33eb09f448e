/*
 * State that sends the device to a list of destinations given at construction, then advances.
 */
package net.syralia.rm.operation;

import java.util.List;

import net.syralia.dp.api.EDPConnector;
import net.syralia.dp.api.Session;

public class DeviceRedirector extends AbstractState
{
  private List destinations;
  
  public DeviceRedirector(StateMachine machine,List destinations)
  {
    super(machine);
    this.destinations=destinations;
  }
 
  public boolean process()
  {
    redirect(machine.getSession());
    machine.setState(trans.next(this));
    return true;
  }
  
  private void redirect(Session session)
  {
    // The connection is logged as done before the EDP connector is told to redirect to the stored
    // destinations.
    session.logConnectionDone();     
    ((EDPConnector)session.getConnector("EDPConnectionControl")).redirect(destinations);
  }
}
