/*
 * Wraps device-info persistence for one device identifier, turning each CustomAttributesException
 * from the DeviceInfoManager into a PersistenceException. Lookups use the identifier's string form
 * as the key. DeviceAdder drives the usual path: check for a duplicate, then add the device with
 * an offering.
 */
package net.syralia.rm.facade.device;

import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.protocol.common.Identifier;
import net.syralia.rm.attributes.DeviceInfo;
import net.syralia.rm.attributes.DeviceInfoManager;
import net.syralia.rm.facade.PersistenceException;

/**
 *
 * Manages a device
 */
public class DeviceAction {
  private Identifier did;
  private DeviceInfoManager dim;
  
  /**
   * Creates a new instance of DeviceAction
   *
   * @param did Identifier for the device
   */
  public DeviceAction(Identifier did) {
    this.did = did;
    dim = new DeviceInfoManager();
  }
  
  /**
   * Returns the device Identifier
   *
   * @return the device Identifier
   */
  public Identifier getDeviceID(){
    return did;
  }
  
  public void save(DeviceInfo info) throws PersistenceException{
    try {
      dim.save(info);
    } catch (CustomAttributesException e) {
      throw new PersistenceException(e);
    }
  }
  
  public void add(DeviceInfo info) throws PersistenceException{
    try {
      dim.add(info);
    } catch (CustomAttributesException e) {
      throw new PersistenceException(e);
    }
  }
  
  /**
   * Reads the device's current info, sets the offering on it and hands it to add, so any other
   * fields already on that info object are kept.
   */
  public void addDevice(String offering) throws PersistenceException{
    DeviceInfo deviceInfo = getDeviceInfo();
    deviceInfo.setOffering(offering);
    add(deviceInfo);
  }
  
  public DeviceInfo getDeviceInfo() throws PersistenceException {
    try {
      // The key is did.toString(). DuplicateDeviceCheck calls exists() on the result, so an info
      // object is expected even for a device not yet stored.
      return dim.getDeviceInfo(did.toString());
    } catch (CustomAttributesException e) {
      throw new PersistenceException(e);
    }
  }
}
