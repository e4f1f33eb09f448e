/*
 * Creates a new offering with its service list after checking that the name is given and not
 * already taken. Callers must run verify first, because add checks nothing itself; it writes the
 * offering info and then its services.
 */
package net.syralia.rm.facade.offering;

import java.util.List;

import net.syralia.rm.facade.DuplicateOfferingException;
import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.PersistenceException;

public class OfferingAdder implements Verifiable {
  private OfferingAction action;
  private InputVerifier verifier;
  
  public OfferingAdder(String name) {
    initVerifier();
    action = new OfferingAction(name);
  }
  
  public void verify() throws MissingParameterException, DuplicateOfferingException, Exception {
    verifier.verify(this);
  }
  
  /**
   * The info is added before the services, so a failure in the second step leaves an offering
   * without its service list.
   */
  public void add(List services) throws PersistenceException {
    action.addOffering();
    action.addOfferingServices(services);
  }
  
  public String getName() {
    return action.getName();
  }
  
  public OfferingAction getAction() {
    return action;
  }
  
  private void initVerifier(){
    verifier = new InputVerifier();
    verifier.add(new OfferingNameCheck());
    verifier.add(new DuplicateOfferingCheck());
  }
}
