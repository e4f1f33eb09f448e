/*
 * Supplies what an offering check needs: the name for OfferingNameCheck and the OfferingAction for
 * the stored-info checks.
 */
package net.syralia.rm.facade.offering;

public interface Verifiable {
  public String getName();
  public OfferingAction getAction();
}
