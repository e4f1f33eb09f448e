/*
 * State that shows the device a menu of its accounts and waits for the user's pick. The first
 * process call loads the accounts and sends the menu. A MenuSelectionListener attached to each
 * item later calls selectionReceived, which stores the destinations, sets the flag and drives the
 * machine again. process returns that flag, so it reports false until a selection arrives.
 */
package net.syralia.rm.operation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.Session;
import net.syralia.dp.ddi.DDIMenu;
import net.syralia.rm.facade.DeviceAccount;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;

public class AccountSelectionWaiter extends AbstractState
{
  private List destinations;
  private boolean selected;
  private List accounts;
  
  public AccountSelectionWaiter(StateMachine machine)
  {
    super(machine);
  }
  
  public boolean process()
  {
    Session session=machine.getSession();
    // The null check makes the lookup and menu happen only on the first pass. An empty list is
    // non-null too, so a failed lookup is not retried.
    if (accounts == null) {
      accounts=getAccounts(session.getDeviceIdentifier());
      sendMenu();
    }
    
    machine.setState(trans.next(this));
    return selected;
  }
  
  public boolean selected()
  {
    return selected;
  }
  
  public List getDestinations()
  {
    return destinations;
  }
  
  public void selectionReceived(List destinations)
  {
    this.destinations=destinations;
    selected=true;
    // Re-entering the machine lets the transition see selected as true.
    machine.process();
  }
  
  private void sendMenu()
  {
    DDIMenu menu=machine.getDisplayer().createMenu();
    Iterator it=accounts.iterator();
    while(it.hasNext()) {
      DeviceAccount account=(DeviceAccount)it.next();
      menu.addItem(account.getName(),new MenuSelectionListener(this,account));
      
    }
    try {
      menu.display();
    }
    catch (Exception e) {
      // A display failure is only logged, and the state keeps waiting for a selection.
      machine.log(e.getMessage());
    }
  }
  
  private List getAccounts(String deviceIdentifier)
  {
    try {
      return getRM().getAccounts(new DeviceIdentifier(deviceIdentifier));
    }
    catch (Exception e) {
      machine.log(e.getMessage());
    }
    return new ArrayList();
  }
  
  private RelationshipManager getRM()
  {
    return new RelationshipManager();
  }
}
