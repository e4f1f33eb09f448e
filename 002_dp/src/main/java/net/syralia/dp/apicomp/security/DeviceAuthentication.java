package net.syralia.dp.apicomp.security;

import net.syralia.edp.common.SecuritySettings;

/**
 * The representation of device authentication security for use in creating 
 * a {@link net.syralia.edp.common.SecuritySettings SecuritySettings}
 * instance.
 */
public class DeviceAuthentication
  implements SecurityLevel {

  /** Security setting to indicate no security mechanism used for this 
   * RuntimePluginLifecycle mode. A simple authentication scheme avoids using 
   * authentication protocols such as session generation and 
   * identifier hashing mechanism which ensures that the 
   * criteria for identifying an RuntimePluginLifecycle mode is less complex. 
   * Therefore, this security setting MUST be used for devices
   * which DO NOT make use of private/public key pair 
   * exchanges and session generation and not authenticating 
   * messages over message passing channels between RuntimePluginLifecycle modes. */
  public final static byte SIMPLE  = 0x0;

  /** Default security setting for device authentication, taken from 
   * the authentication scheme of a default SecuritySettings instance. */
  public final static byte DEFAULT   = (new SecuritySettings()).getAuthenticationScheme();

  /** The maximum supported security level for device authentication. */
  public final static byte MAXIMUM   = (new SecuritySettings()).getAuthenticationScheme();

  /**
   * Any byte is accepted; nothing limits it to SIMPLE, DEFAULT or MAXIMUM. DEFAULT and MAXIMUM are
   * read from the same getter of a new SecuritySettings, so they are equal.
   */
  private byte level;

  /** Creates an instance of this class. The default device authentication 
   * security setting is used for the security level. */
  public DeviceAuthentication() {
    // Uses DEFAULT, which is fixed when the class initializes.
    this(DEFAULT);
  } //end constructor

  /** Constructs a new instance of this class using the specified level 
   *  as the security level for this object.
   *
   *  @param levelValue The authentication level value to assign.
   */
  public DeviceAuthentication(byte levelValue) {
    // Goes through setLevel, so a subclass that overrides setLevel also sees constructor values.
    setLevel(levelValue);
  } //end constructor

  /** Sets the level for this DeviceAuthentication object.
   *
   *  @param levelValue The level value to assign to this 
   *                    object.
   */
  public void setLevel(byte levelValue) {
    // Stores the value unchecked.
    this.level = levelValue;
  } //end method

  /** Gets the level for this DeviceAuthentication object.
   *
   * @return The level value for this object.
   */
  public byte getLevel() {
    // Returns exactly the byte last stored.
    return this.level;
  } //end method
  
} //end class
