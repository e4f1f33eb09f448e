/*
 * Adds a single service name to an offering that is named, exists and is not restricted. Callers
 * must run verify before add, which does no checks of its own.
 */
package net.syralia.rm.facade.offering;

import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RestrictedException;
import net.syralia.rm.facade.UnknownOfferingException;

/**
 *
 * Entry point for adding a service to an offering.
 */
public class ServiceAdder implements Verifiable {
  private OfferingAction action;
  private InputVerifier verifier;

  public ServiceAdder(String name) {
    initVerifier();
    action = new OfferingAction(name);
  }

  public void verify()throws MissingParameterException,
      UnknownOfferingException, RestrictedException, Exception {
    verifier.verify(this);
  }

  /**
   * OfferingAction.addService ignores a name already in the list, so repeated calls write only
   * once. Whether the list is saved or replaced depends on whether it already had entries.
   */
  public void add(String serviceName) throws PersistenceException {
    action.addService(serviceName);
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
    verifier.add(new OfferingExistsCheck());
    verifier.add(new NotRestrictedCheck());
  }
}
