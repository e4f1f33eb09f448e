/*
 * Replaces the whole service list of a named, existing, unrestricted offering, running its checks
 * inside setServices before writing.
 */
package net.syralia.rm.facade.offering;

import java.util.List;

import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.UnknownOfferingException;

public class OfferingServicesUpdater implements Verifiable {
  private OfferingAction action;
  private InputVerifier verifier;

  public OfferingServicesUpdater(String name){
    initVerifier();
    action = new OfferingAction(name);
  }

  public void setServices(List services) throws MissingParameterException,
      UnknownOfferingException, PersistenceException, Exception {
    verifier.verify(this);
    // This comes after the checks, so an unknown offering with a null list reports
    // UnknownOfferingException rather than the missing services. An empty list is not null and is
    // written.
    if(services == null) {
      throw new MissingParameterException("services");
    }
    action.setServices(services);
    //throws persistence exception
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
