/*
 * Reads an offering's first-time or unregistered-device message after confirming that the name is
 * given and the offering exists. Unlike the adder and the remover, each getter runs the checks
 * itself, so no separate verify call is needed. Restricted offerings can still be read.
 */
package net.syralia.rm.facade.offering;

import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.UnknownOfferingException;

public class OfferingMessageGetter implements Verifiable {
  private OfferingAction action;
  private InputVerifier verifier;
  
  public OfferingMessageGetter(String name) {
    initVerifier();
    action = new OfferingAction(name);
  }
  
  public String getFirstTimeMessage() throws MissingParameterException,
      UnknownOfferingException, PersistenceException,
      Exception {
    // A failed check throws here, before any message is read.
    verifier.verify(this);
    return action.getFirstTimeMessage();
  }
  
  public String getUnregisteredMessage() throws MissingParameterException,
      UnknownOfferingException, PersistenceException,
      Exception {
    verifier.verify(this);
    return action.getUnregisteredMessage();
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
