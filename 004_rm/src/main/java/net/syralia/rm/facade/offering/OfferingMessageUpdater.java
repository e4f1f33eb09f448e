/*
 * Sets an offering's first-time or unregistered-device message, but only for a named, existing
 * offering that is not restricted. Each setter runs the three checks in that order before writing.
 * A missing name is therefore reported ahead of an unknown offering, and an unknown offering ahead
 * of a restricted one.
 */
package net.syralia.rm.facade.offering;

import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RestrictedException;
import net.syralia.rm.facade.UnknownOfferingException;

public class OfferingMessageUpdater implements Verifiable {
  private OfferingAction action;
  private InputVerifier verifier;
  
  public OfferingMessageUpdater(String name) {
    initVerifier();
    action = new OfferingAction(name);
  }
  
  public void setFirstTimeMessage(String message) throws MissingParameterException,
      UnknownOfferingException, PersistenceException, RestrictedException,
      Exception {
    // Nothing is saved if any check throws; otherwise the write loads the info again and saves it
    // with the new message.
    verifier.verify(this);
    action.setFirstTimeMessage(message);
  }
  
  public void setUnregisteredMessage(String message) throws MissingParameterException,
      UnknownOfferingException, PersistenceException, RestrictedException,
      Exception {
    verifier.verify(this);
    action.setUnregisteredMessage(message);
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
