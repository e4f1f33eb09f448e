/*
 * Read-only snapshot of one managed device for display. Type, ID and last-used time are read live
 * from the wrapped ManagedDevice, while restricted, registered, offering name and status are
 * looked up once at construction through a new RelationshipManager. Every setter throws
 * UnsupportedOperationException, so those looked-up values never change after construction.
 */
package net.syralia.rm.facade;

import java.util.Date;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.util.log.Log;

public class ManagedDeviceInfo {

  private ManagedDevice device;
  private String offeringName;
  private String deviceStatus;
  private boolean restricted;
  private boolean registered;

  protected ManagedDeviceInfo(ManagedDevice device) {
    this.device = device;

    // A fresh manager is created for each device, so a list of devices creates one manager per
    // entry.
    RelationshipManager manager = new RelationshipManager();
    // The device's string ID is turned into the DeviceIdentifier that the lookups below take.
    DeviceIdentifier did = manager.getDID(device.getDeviceID());
    
    // The lookups run in order and stop at the first failure. If the offering lookup fails,
    // restricted and registered keep their looked-up values, deviceStatus stays null, and
    // offeringName becomes "unknown".
    try {
        this.restricted = manager.isRestricted(did);
        this.registered = manager.isRegistered(did);
        this.offeringName = manager.getDeviceOfferingName(did);
        this.deviceStatus = manager.getDeviceStatus(did);
    }
    catch (PersistenceException e) {
        // Only the wrapped exception's text is logged; construction still succeeds.
        Log.log(this, e.toString(), 4, 16);
        this.offeringName = "unknown";
    }
  }
  
  public String getDeviceStatus() {
      return deviceStatus;
  }

  public void setDeviceStatus(String deviceStatus) {
      // All setters throw like this one, which keeps the snapshot read-only.
      throw new UnsupportedOperationException("setDeviceStatus");
  }

  public String getDeviceType() {
      return device.getDeviceType();
  }

  public void setDeviceType(String deviceType) {
      throw new UnsupportedOperationException("setDeviceType");
  }

  public String getDeviceID() {
      return device.getDeviceID();
  }

  public void setDeviceID(String deviceID) {
      throw new UnsupportedOperationException("setDeviceID");
  }

  public Date getLastUsed() {
      return device.getLastUsed();
  }

  public void setLastUsed(Date lastUsed) {
      throw new UnsupportedOperationException("setLastUsed");
  }

  public String getOfferingName() {
      return offeringName;
  }

  public void setOfferingName(String offeringName) {
      throw new UnsupportedOperationException("setOfferingName");
  }

  public boolean isRestricted() {
      return restricted;
  }

  public void setRestricted(boolean restricted) {
      throw new UnsupportedOperationException("setRestricted");
  }
  
  public boolean isRegistered() {
      return registered;
  }

  public void setRegistered(boolean registered) {
      throw new UnsupportedOperationException("setRegistered");
  }
  
}
