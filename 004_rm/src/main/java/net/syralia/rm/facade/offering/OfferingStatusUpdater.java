/*
 * Reads and changes whether an offering is restricted and which offering replaces it. verify
 * checks only that the name is given and the offering exists. Callers must call it first, because
 * the status methods below go straight to OfferingAction without checking.
 */
package net.syralia.rm.facade.offering;

import net.syralia.rm.facade.InvalidReplacementException;
import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.UnknownOfferingException;

/**
 *
 * Sets the status of an offering.
 */
public class OfferingStatusUpdater implements Verifiable {
  private OfferingAction action;
  private InputVerifier verifier;

  public OfferingStatusUpdater(String name){
    initVerifier();
    action = new OfferingAction(name);
  }

  public void verify()throws MissingParameterException, UnknownOfferingException,
      Exception {
    verifier.verify(this);
  }

  public boolean isRestricted() throws PersistenceException{
    return action.isRestricted();
  }

  public void unrestrict() throws PersistenceException {
    action.unrestrict();
  }

  public void restrict() throws PersistenceException{
    action.restrict();
  }
  
  public void setReplacement(String replacement) throws PersistenceException {
    action.setReplacement(replacement);
  }
  
  public String getReplacement() throws PersistenceException {
    return action.getReplacement();
  }

  /**
   * Rejects a null replacement or one equal to the offering's own name, so an offering cannot be
   * its own replacement; restrict() without an argument skips this. Example: for "basic",
   * restrict("basic") throws InvalidReplacementException, while restrict("plus") restricts the
   * offering and saves "plus" as its replacement.
   */
  public void restrict(String replacement) throws InvalidReplacementException,
      PersistenceException {
    if(replacement == null || this.action.getName().equals(replacement)) {
      throw new InvalidReplacementException(replacement);
    }
    action.restrict(replacement);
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
  }
}
