/*
 * Persistent record of a device connecting to the server: its ID, type, architecture, application,
 * status, last-use date, device key and a map of its firmware. Constructors that take an ID
 * upper-case it, while setID and setDeviceID store it exactly as given. The key is held decrypted
 * in memory and is converted to and from its stored byte form through Encryption, using a fixed
 * class-wide key. The table name and column types come from ManagedDeviceDB.
 */
package net.syralia.dp.apisrvint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.syralia.dp.db.ManagedDeviceDB;
import net.syralia.protocol.common.Identifier;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.IdbRepl;
import net.syralia.util.db.SQLgen;
import net.syralia.util.security.EncrKey;
import net.syralia.util.security.Encryption;
import net.syralia.util.security.IEncrypt;

/** The device which is connecting to the DPMS
 */

public class ManagedDevice implements IdbObj, IdbRepl, Identifier {

  public static final int DISABLED = 0;
  public static final int ENABLED = 1;
  /**
   * NOT_RESTRICTED and DISABLED both equal 0, so a status of 0 matches either constant.
   */
  public static final int NOT_RESTRICTED = 0;
  public static final int RESTRICTED = 2;

  public static final String DEF_APPLICATION = "unknown";
  public static final String DEF_TYPE = "unknown";
  public static final String DEF_ARCHITECTURE = "unknown";
  // key used to encrypt the stored device keys
  private static final byte[] key1 = "DEVICE_KEY_PLACEHOLDER".getBytes();

  private String ID;
  private String deviceTypeName;
  private String application;
  private int status;
  private Date lastUsed;
  private EncrKey devKey;
  private String deviceArchitecture;
  private HashMap deviceFirmware;
  private String LKA = "";
  private int aicErrors = 0;
  private int type = 0;
  private String hostName = "";
  
  /**
   * Creates a disabled device with unknown type, architecture and application, no last-use date
   * and no key. The ID is upper-cased.
   */
  public ManagedDevice(String id) {
    this(id, DEF_TYPE, DEF_ARCHITECTURE, DEF_APPLICATION,
        DISABLED, null);
  }
  
  /**
   * Leaves every field at its default: the ID, names and firmware map are null, and LKA and
   * hostName are empty. getName and getBytes need an ID set first.
   */
  public ManagedDevice() {
    super();
  }

  public ManagedDevice(String ID, String deviceTypeName,
                       String deviceArchitecture,
                       String application, int status) {
    this(ID, deviceTypeName, deviceArchitecture, application,
         status, null);
  }

  /**
   * The ID must be non-null because it is upper-cased; for example "ab12" is stored as "AB12". LKA
   * and hostName keep their empty defaults.
   */
  public ManagedDevice(String ID, String deviceTypeName,
                       String deviceArchitecture,
                       String application, int status, Date lastUsed) {
    this.ID = ID.toUpperCase();
    this.deviceTypeName = deviceTypeName;
    this.application = application;
    this.status = status;
    this.lastUsed = lastUsed;
    this.devKey = null;
    this.deviceArchitecture = deviceArchitecture;
    this.deviceFirmware = new HashMap();
  }

  /**
   * Takes stored values: devKey arrives in its encrypted byte form and is decrypted here. A null
   * array still yields an EncrKey built from null rather than a null key.
   */
  public ManagedDevice(String ID, String deviceTypeName,
                       String application, int status,
                       Date lastUsed, byte[] devKey,
                       String deviceArchitecture,
                       String lka, int aicErrors,
                       String hostName) {
    this.ID = ID.toUpperCase();
    this.deviceTypeName = deviceTypeName;
    this.application = application;
    this.status = status;
    this.lastUsed = lastUsed;
    this.devKey = decodeDevKey(devKey);
    this.deviceArchitecture = deviceArchitecture;
    this.LKA = lka;
    this.aicErrors = aicErrors;
    this.hostName = hostName;
    this.deviceFirmware = new HashMap();
  }

  /**
   * Shallow copy: the firmware map, key and date objects are shared with d, so changes made to the
   * map show in both devices. The ID is copied without upper-casing.
   */
  protected ManagedDevice(ManagedDevice d) {
    ID = d.ID;
    deviceTypeName = d.deviceTypeName;
    application = d.application;
    status = d.status;
    lastUsed = d.lastUsed;
    devKey = d.devKey;
    deviceArchitecture = d.deviceArchitecture;
    deviceFirmware = d.deviceFirmware;
    LKA = d.LKA;
    aicErrors = d.aicErrors;
    hostName = d.hostName;
    type = d.type;
  }

  public void setDevKey(EncrKey key) {
    devKey = key;
  }

  public EncrKey getDevKey() {
    return devKey;
  }

  public byte[] getEncodedDevKey() {
    return encodeDevKey(devKey);
  }

  /**
   * Encrypts the raw bytes of key with the fixed class key. A null key gives null.
   */
  public byte[] encodeDevKey(EncrKey key) {
    IEncrypt e = Encryption.getEncryption();
    e.setEncryptionKey(new EncrKey(key1));

    byte[] processedKey = null;
    if (key != null) {
      processedKey = e.process(key.getEncoded());
    }
    return processedKey;
  }

  /**
   * Reverse of encodeDevKey: it sets the fixed class key as the decryption key, so the same
   * process call decrypts.
   */
  private EncrKey decodeDevKey(byte[] key) {
    IEncrypt e = Encryption.getEncryption();
    e.setDecryptionKey(new EncrKey(key1));

    byte[] processedKey = null;
    if (key != null) {
      processedKey = e.process(key);
    }
    return new EncrKey(processedKey);
  }

  /**
   * @return Returns the deviceArchitecture.
   */
  public String getDeviceArchitecture() {
    return deviceArchitecture;
  }

  /**
   * @param deviceArchitecture The deviceArchitecture to set.
   */
  public void setDeviceArchitecture(String deviceArchitecture) {
    this.deviceArchitecture = deviceArchitecture;
  }

  public void setApplication(String application) {
    this.application = application;
  }

  public String getApplication() {
    return application;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getAicErrors() {
    return aicErrors;
  }

  public void setAicErrors(int aicErrors) {
    this.aicErrors = aicErrors;
  }

  public void setDeviceType(String deviceTypeName) {
    this.deviceTypeName = deviceTypeName;
  }

  public String getDeviceType() {
    return deviceTypeName;
  }

  public void setLKA(String lka) {
    this.LKA = lka;
  }

  public String getLKA() {
    return LKA;
  }

  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  public String getHostName() {
    return hostName;
  }

  /**
   * Unlike the constructors, stores the ID without upper-casing it.
   */
  public void setDeviceID(String ID) {
    this.ID = ID;
  }

  public String getDeviceID() {
    return ID;
  }

  /**
   * @param lastUsed
   */
  public void setLastUsed(Date lastUsed) {
    this.lastUsed = lastUsed;
  }

  /**
   * @return the date the device was last used
   */
  public Date getLastUsed() {
    return lastUsed;
  }

  /**
   * @return the firmware loaded on this device, keyed by name
   */
  public HashMap getDeviceFirmware() {
    return deviceFirmware;
  }

  /**
   * @param deviceFirmware
   */
  public void setDeviceFirmware(HashMap deviceFirmware) {
    this.deviceFirmware = deviceFirmware;
  }

  /**
   * Update the map of current firmware loaded
   * on this device.
   * @param al
   */
  public void setDeviceFirmware(ArrayList al) {
    // Replaces the whole map. Each element must be an IdbObj and is keyed by its getName. Elements
    // with equal names keep only the last one, and that includes the null names that Firmware and
    // FirmwareUpgrade return.
    deviceFirmware = new HashMap();
    for (int i = 0; i < al.size(); i++) {
      IdbObj f = (IdbObj) al.get(i);

      deviceFirmware.put(f.getName(), f);
    }
  }

  /**
   * Retrieve the device ID as bytes
   *
   * @return the bytes of the device ID
   */
  public byte[] getBytes() {
    return ID.getBytes();
  }

  /**
   * Get the name of the persistant object
   *
   * @return the device ID
   */
  public String getName() {
    // Returns the ID itself and throws NullPointerException if no ID was set.
    return ID.toString();
  }

  /**
   * Get the table name of the persistent object.
   *
   * @return the table name
   */
  public String getTableName() {
    // Builds a new ManagedDeviceDB on each call just to read its table name.
    return ((SQLgen) new ManagedDeviceDB()).getTableName();
  }

  /**
   * Get the database type of the given member element.
   * The relevant member is specified by mapping name.
   *
   * @param elementName
   * @return the database type
   */
  public String getDbType(String elementName) {
    // When ManagedDeviceDB knows no type for the name, this throws IllegalArgumentException rather
    // than returning null.
    SQLgen dev = new ManagedDeviceDB();

    String dbType = dev.getDbType(elementName);
    if (null == dbType) {
      throw new IllegalArgumentException(
          "Unable to find DB type for element " + elementName + " in table "
          + dev.getTableName());
    }

    return dbType;
  }

  /* (non-Javadoc)
   * @see net.syralia.util.db.IdbRepl#getDepLevel()
   */
  public int getDepLevel() {
    return 2;
  }

  /**
   * @return Returns the type.
   */
  public int getType() {
    return type;
  }

  /**
   * @param type The type to set.
   */
  public void setType(int type) {
    this.type = type;
  }

  /**
   * getID and getDeviceID read the same field, and setID and setDeviceID write it.
   */
  public String getID() {
    return this.ID;
  }

  public void setID(String ID) {
    this.ID = ID;
  }

  public String getDeviceTypeName() {
    return deviceTypeName;
  }

  public void setDeviceTypeName(String deviceTypeName) {
    this.deviceTypeName = deviceTypeName;
  }

}
