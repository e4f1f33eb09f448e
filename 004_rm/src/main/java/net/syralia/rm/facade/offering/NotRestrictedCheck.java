/*
 * Rejects an offering whose stored info is marked restricted, throwing a RestrictedException that
 * names it; the updaters use it to block changes to restricted offerings.
 */
package net.syralia.rm.facade.offering;

import net.syralia.rm.attributes.OfferingInfo;
import net.syralia.rm.facade.RestrictedException;

public class NotRestrictedCheck implements Verifier {
  public void verify(Verifiable verifiable) throws RestrictedException, Exception {
    OfferingAction action = verifiable.getAction();
    OfferingInfo info = action.getOfferingInfo();
    if(info.isRestricted()) {
      throw new RestrictedException("Offering: "+info.getName()+" is restricted");
    }
  }
}
