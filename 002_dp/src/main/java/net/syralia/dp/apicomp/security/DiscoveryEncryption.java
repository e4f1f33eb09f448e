package net.syralia.dp.apicomp.security;

import net.syralia.edp.common.SecuritySettings;

/**
 * The representation of device discovery security for use in 
 * creating a {@link net.syralia.edp.common.SecuritySettings 
 * SecuritySettings} instance.
 */
public class DiscoveryEncryption
  implements SecurityLevel {

  /** Security setting to indicate no security mechanism used 
   * for this device. No cipher mechanism or key is used for 
   * protecting the encryption of discovery packets. This ensures 
   * that devices can discover one and other using less sophisticated 
   * private/public key pairs (e.g. the device encryption does not 
   * use a cipher mechanism or one is not employed in the RTA device). 
   */
  public final static byte SIMPLE       = 0x0;

  /** The default security setting for discovery encryption, taken from 
   * the discovery scheme of a default SecuritySettings instance. */
  public final static byte DEFAULT      = (new SecuritySettings()).getDiscoveryScheme();

  /** The maximum security setting to indicate a security mechanism used 
   * for encrypting the message payloads of discovery packets. */
  public final static byte MAXIMUM      = 0x1;

  /**
   * Any byte is accepted. SIMPLE is 0x0 and MAXIMUM is 0x1; DEFAULT depends on SecuritySettings.
   */
  private byte level;

  /** Creates an instance of this class. The default discovery security 
   * setting is used for the security level. */
  public DiscoveryEncryption() {
    // Uses DEFAULT, which is taken from a new SecuritySettings when the class initializes.
    this(DEFAULT);
  } //end constructor

  /** Constructs a new instance of this class using the specified level 
   *  as the security level for this object.
   *
   *  @param levelValue The discovery level value to assign.
   */
  public DiscoveryEncryption(byte levelValue) {
    // Goes through setLevel, so an overriding setLevel also runs here.
    setLevel(levelValue);
  } //end constructor

  /** Sets the level for this DiscoveryEncryption object.
   *
   *  @param levelValue The level value to assign to this 
   *                    object.
   */
  public void setLevel(byte levelValue) {
    // Stores the value unchecked.
    this.level = levelValue;
  } //end method

  /** Gets the level for this DiscoveryEncryption object.
   *
   * @return The level value for this object.
   */
  public byte getLevel() {
    // Returns exactly the byte last stored.
    return this.level;
  } //end method
  
} //end class
