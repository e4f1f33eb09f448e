/*
 * Holds one firmware image record for database use through IdbObj: version and target numbers,
 * device type and architecture, description, install date, a declared image size and a stream of
 * the image bytes. The constructor sets every field, each field has a plain getter and setter, and
 * no value is checked anywhere.
 */
package net.syralia.dp.apisrvint;

import java.io.InputStream;
import java.util.Date;

import net.syralia.util.db.IdbObj;

/**
 * This class represents a firmware image stored in the database
 * 
 */

public class Firmware implements IdbObj {

  private int version;

  private int target;

  private String deviceType;

  private String deviceArchitecture;

  private String description;

  private Date dateInstalled;

  /**
   * The size is kept apart from the stream and is never compared with how many bytes the stream
   * actually holds.
   */
  private int imageSize;

  /**
   * The stream is held by reference: this class never reads, copies or closes it, so whoever
   * supplies it keeps the job of closing it.
   */
  private InputStream imageFile;

  public Firmware(int version, int target, String deviceType,
      String deviceArchitecture, String description, Date dateInstalled,
      int imageSize, InputStream imageFile) {
    this.version = version;
    this.target = target;
    this.deviceType = deviceType;
    this.deviceArchitecture = deviceArchitecture;
    this.description = description;
    this.dateInstalled = dateInstalled;
    this.imageFile = imageFile;
    this.imageSize = imageSize;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public int getVersion() {
    return version;
  }

  public void setTarget(int target) {
    this.target = target;
  }

  public int getTarget() {
    return target;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  public String getDeviceType() {
    return deviceType;
  }

  public void setDeviceArchitecture(String deviceArchitecture) {
    this.deviceArchitecture = deviceArchitecture;
  }

  public String getDeviceArchitecture() {
    return deviceArchitecture;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public void setDateInstalled(Date dateInstalled) {
    this.dateInstalled = dateInstalled;
  }

  public Date getDateInstalled() {
    return dateInstalled;
  }

  public void setImageSize(int imageSize) {
    this.imageSize = imageSize;
  }

  public int getImageSize() {
    return imageSize;
  }

  public void setImageFile(InputStream imageFile) {
    this.imageFile = imageFile;
  }

  public InputStream getImageFile() {
    return imageFile;
  }

  /**
   * The result is always null. ManagedDevice.setDeviceFirmware keys its map by getName, so such
   * objects placed in one map all share the null key.
   */
  public String getName() {
    // firmware images carry no name
    return null;
  }

}
