/*
 * Deletes an offering and its service list, but only an offering that exists and is already
 * restricted. Callers must run verify before remove, which checks nothing itself.
 */
package net.syralia.rm.facade.offering;

import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.NotRestrictedException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.UnknownOfferingException;

public class OfferingRemover implements Verifiable {
  private OfferingAction action;
  private InputVerifier verifier;
  
  public OfferingRemover(String name){
    initVerifier();
    action = new OfferingAction(name);
  }
  
  public void verify() throws MissingParameterException, UnknownOfferingException,
      NotRestrictedException, PersistenceException, Exception{
    verifier.verify(this);
  }
  
  public void remove() throws PersistenceException {
    action.remove();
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
    // The updaters refuse restricted offerings, but removal requires one: an unrestricted offering
    // fails with NotRestrictedException.
    verifier.add(new RestrictedCheck());
  }
}
