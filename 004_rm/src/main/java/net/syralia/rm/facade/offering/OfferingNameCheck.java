/*
 * Rejects a null or empty offering name with MissingParameterException("name"); a name made of
 * spaces has nonzero length and passes.
 */
package net.syralia.rm.facade.offering;

import net.syralia.rm.facade.MissingParameterException;

public class OfferingNameCheck implements Verifier {
  public OfferingNameCheck() {
  }
  
  public void verify(Verifiable verifiable) throws MissingParameterException,
      Exception {
    String name = verifiable.getName();
    if(name == null || name.length() == 0) {
      throw new MissingParameterException("name");
    }
  }
}
