/*
 * One device check: verify returns normally to pass, or throws to reject the action.
 */
package net.syralia.rm.facade.device;

public interface Verifier {
  public abstract void verify(DeviceAction action) throws Exception;
}
