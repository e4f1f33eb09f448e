/*
 * Rejects an offering with no stored info, throwing UnknownOfferingException with the info's name.
 * Every wrapper except OfferingAdder runs it right after the name check.
 */
package net.syralia.rm.facade.offering;

import net.syralia.rm.attributes.OfferingInfo;
import net.syralia.rm.facade.UnknownOfferingException;

public class OfferingExistsCheck implements Verifier {
  public OfferingExistsCheck() {
  }
  
  public void verify(Verifiable verifiable) throws UnknownOfferingException, Exception {
    OfferingAction action = verifiable.getAction();
    OfferingInfo info = action.getOfferingInfo();
    if(!info.exists()) {
      throw new UnknownOfferingException(info.getName());
    }
  }
}
