/*
 * Adds a device only after every registered check passes; the one check registered here rejects an
 * identifier that already has stored info.
 */
package net.syralia.rm.facade.device;

import net.syralia.protocol.common.Identifier;
import net.syralia.rm.facade.DuplicateDeviceException;
import net.syralia.rm.facade.PersistenceException;

/**
 *
 * Manages adding a device
 */
public class DeviceAdder {
  private InputVerifier verifier;
  private Identifier did;
  
  public DeviceAdder(Identifier did){
    initVerifier();
    this.did = did;
  }
  
  /**
   * A fresh DeviceAction is built for each call. If a check throws, addDevice is never reached and
   * nothing is written.
   */
  public void add(String offering) throws DuplicateDeviceException, PersistenceException, Exception{
    DeviceAction action = new DeviceAction(did);
    verifier.verify(action);
    action.addDevice(offering);
  }
  
  private void initVerifier(){
    verifier = new InputVerifier();
    verifier.add(new DuplicateDeviceCheck());
  }
}
