/*
 * Rejects a device whose info already exists in storage, throwing DuplicateDeviceException with
 * the identifier's string form; DeviceAdder runs it before adding.
 */
package net.syralia.rm.facade.device;

import net.syralia.rm.attributes.DeviceInfo;
import net.syralia.rm.facade.DuplicateDeviceException;

public class DuplicateDeviceCheck implements Verifier {
  public void verify(DeviceAction action) throws Exception {
    DeviceInfo info = action.getDeviceInfo();
    if(info.exists()){
      throw new DuplicateDeviceException(action.getDeviceID().toString());
    }
  }
}
