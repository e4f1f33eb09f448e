/*
 * State that loads the accounts linked to the session's device and advances without showing a
 * menu. Later states read the account count and fetch an account by index. They can also turn an
 * account into redirect URLs through Destination.create.
 */
package net.syralia.rm.operation;

import java.util.ArrayList;
import java.util.List;

import net.syralia.rm.facade.DeviceAccount;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;

public class AccountChecker extends AbstractState
{
  /**
   * Null until process runs, and the accessors below rely on it being set.
   */
  private List accounts;
  
  public AccountChecker(StateMachine machine)
  {
    super(machine);
  }
  
  /**
   * setup accounts, with no menu
   */
  public boolean process()
  {
    // Accounts are reloaded on every pass.
    accounts=getAccounts(machine.getSession().getDeviceIdentifier());
    machine.setState(trans.next(this));
    return true;
  }
  
  public int getNumberOfAccounts()
  {
    return accounts.size();
  }
  
  public DeviceAccount getAccount(int index)
  {
    // An index past the end falls back to the first account; with two accounts, index 5 returns
    // account 0. With no accounts, get(0) throws IndexOutOfBoundsException.
    if (index > accounts.size()-1) {
      return (DeviceAccount)accounts.get(0);
    }
    return (DeviceAccount)accounts.get(index);
  }
  
  public List createDestinationsFor(int index)
  {
    return createDestinations(getAccount(index));
  }
  
  public List createDestinations(DeviceAccount account)
  {
    List destinations=Destination.create(account.getService(),account.getName());
    if (destinations.size() == 0) {
      machine.log("No destinations for account:" + account.getName());
    }
    return destinations;
  }
  
  private List getAccounts(String deviceIdentifier)
  {
    try {
      return getRM().getAccounts(new DeviceIdentifier(deviceIdentifier));
    }
    catch (Exception e) {
      // Lookup failures are logged and yield an empty list, so the count becomes zero instead of
      // an error.
      machine.log(e.getMessage());
    }
    return new ArrayList();
  }

  private RelationshipManager getRM()
  {
    return new RelationshipManager();
  }
}
