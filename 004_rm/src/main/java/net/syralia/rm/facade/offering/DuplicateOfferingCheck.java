/*
 * Rejects an offering whose info already exists, putting the stored info's name in a
 * DuplicateOfferingException. OfferingAdder runs it after the name check, so a blank name is
 * reported first.
 */
package net.syralia.rm.facade.offering;

import net.syralia.rm.attributes.OfferingInfo;
import net.syralia.rm.facade.DuplicateOfferingException;

public class DuplicateOfferingCheck implements Verifier {
  public DuplicateOfferingCheck() {
  }
  
  public void verify(Verifiable verifiable) throws DuplicateOfferingException, Exception {
    OfferingAction action = verifiable.getAction();
    OfferingInfo info = action.getOfferingInfo();
    if(info.exists()) {
      throw new DuplicateOfferingException(info.getName());
    }
  }
}
