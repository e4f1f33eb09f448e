/*
 * One offering check: verify returns to pass, or throws to reject.
 */
package net.syralia.rm.facade.offering;

public interface Verifier {
  public abstract void verify(Verifiable v) throws Exception;
}
