/*
 * Passes only an offering whose stored info is restricted, otherwise throwing
 * NotRestrictedException with the name; OfferingRemover uses it so that only restricted offerings
 * can be removed.
 */
package net.syralia.rm.facade.offering;

import net.syralia.rm.attributes.OfferingInfo;
import net.syralia.rm.facade.NotRestrictedException;

public class RestrictedCheck implements Verifier {
  public RestrictedCheck() {
  }
  
  public void verify(Verifiable verifiable) throws NotRestrictedException,
      Exception {
    OfferingAction action = verifiable.getAction();
    OfferingInfo info = action.getOfferingInfo();
    if(!info.isRestricted()) {
      throw new NotRestrictedException(action.getName() + " not restricted.");
    }
  }
}
