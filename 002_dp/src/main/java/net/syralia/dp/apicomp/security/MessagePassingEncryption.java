package net.syralia.dp.apicomp.security;

import net.syralia.edp.common.SecuritySettings;

/**
 * The representation of message passing security for use in 
 * creating a {@link net.syralia.edp.common.SecuritySettings 
 * SecuritySettings} instance.
 */
public class MessagePassingEncryption
  implements SecurityLevel {

  /** Security setting to indicate that simple authentication 
   * is used. No method of authentication or session RTA lifecycle mode 
   * is used for this mode. For practical purposes, this is used 
   * to indicate that a single RTA device can be applied to a 
   * peer device. This setting MUST be used for devices which 
   * DO NOT make use of authentication protocols such 
   * as session generation and identifier hashing mechanism. 
   * This ensures that the criteria for identifying an RuntimePluginLifecycle mode 
   * is less complex and has the following criteria:
   * <p>
   * <ul>
   *  <li>Simple pre-loaded properties of the RuntimePlugin properties object
   *      which determine the device settings for authentication type,
   *      encryption array size, and session ID size. In this condition, 
   *      ALL devices MUST be able to communicate over a common identifier
   *      UDP socket port.</li> 
   * <p>
   *  <li>A simplified security profile for one or more pre-defined 
   *      devices for communication between a single RuntimePluginLifecycle mode.</li> 
   * </ul>
   */
  public final static byte SIMPLE       = 0x0;

  /** The default security setting for message passing encryption, taken 
   * from the message passing scheme of a default SecuritySettings instance.
   */
  public final static byte DEFAULT    = (new SecuritySettings()).getMessagePassingScheme();

  /** The maximum security setting to indicate a security mechanism used 
   * for encrypting the message payloads with a device. This setting 
   * ensures that the MessagePassingEncryptionScheme settings
   * of device are used for encrypting message payloads instead 
   * of a custom stream-level encryption scheme of a {@link 
   * net.syralia.dp.api.TypedChannel TypedChannel}.
   */
  public final static byte MAXIMUM      = 0x1;

  /**
   * Any byte is accepted. SIMPLE is 0x0 and MAXIMUM is 0x1.
   */
  private byte level;
  /**
   * Defaults to false. Only the two-argument constructor and the setter change it.
   */
  private boolean appEnforced = false;

  /** Creates an instance of this class. The default message passing 
   * encryption setting is used for the security level. */
  public MessagePassingEncryption() {
    // Uses DEFAULT with enforcement false, by way of the one-argument constructor.
    this(DEFAULT);
  } //end constructor

  /** Constructs a new instance of this class using the specified level 
   *  as the security level for this object.
   *
   *  @param levelValue The message passing level value to assign.
   */
  public MessagePassingEncryption(byte levelValue) {
    // Enforcement is fixed to false here. Callers that need true must use the two-argument form or
    // the setter.
    this(levelValue,false);
  } //end constructor

  /** Constructs a new instance of this class using the specified level 
   *  as the security level for this object.
   *
   *  @param levelValue The message passing level value to assign.
   *  @param appEnforcement If <strong>true</strong>, the payload 
   *         message encryption must be done by the device application.
   *         Otherwise, the message is delivered to the provider unencrypted,
   *         and it is assumed that the provider will encrypt the payload.
   *         If the provider does not support encryption, then the 
   *         message is passed unencrypted.
   */
  public MessagePassingEncryption(byte levelValue, boolean appEnforcement) {
    // The level is set through setLevel before the flag; the two do not depend on each other.
    setLevel(levelValue);
    this.appEnforced = appEnforcement;
  } //end constructor

  /** Sets the level for this MessagePassingEncryption object.
   *
   *  @param levelValue The level value to assign to this 
   *                    MessagePassingEncryption object.
   */
  public void setLevel(byte levelValue) {
    // Stores the value unchecked.
    this.level = levelValue;
  } //end method

  /** Gets the level for this MessagePassingEncryption object.
   *
   * @return The level value for this MessagePassingEncryption object.
   */
  public byte getLevel() {
    // Returns exactly the byte last stored.
    return this.level;
  } //end method

  /** If <strong>true</strong>, this specifies that the 
   * RuntimePluginLifecycle mode specified an application-managed 
   * mode of user context where in the device application is 
   * responsible for handling any type of encryption when 
   * the AmqEnvelope AmqProperties object has a 
   * MessagePassingEncryption level setting of 'MAXIMUM'.
   *
   * This should only be used when NOT using the 
   * built-in runtime {@link 
   * net.syralia.dp.deviceAarchicSecurity.Auth 
   * Auth} protocol but still using the built in message-passing 
   * encryption settings.
   *
   * @see net.syralia.dp.apicomp.security.RadSecurity RadSecurity
   *
   * @return <strong>true</strong> if the device application is 
   *         responsible for encrypting payloads, otherwise 
   *         <strong>false</strong>.
   */
  public boolean isApplicationEnforcedMessagePassingSecurity() {
    // ApplicationSecurityLevel reads this only at construction, so later changes are not seen by
    // an instance already built.
    return this.appEnforced;
  } //end get method

  /** If <strong>true</strong>, then this specifies that the 
   * RuntimePluginLifecycle mode specified an application-managed 
   * mode of user context where in the device application is 
   * responsible for handling any type of encryption when 
   * the AmqEnvelope AmqProperties object has a 
   * MessagePassingEncryption level setting of 'MAXIMUM'.
   *
   * This should only be used when NOT using the 
   * built-in runtime {@link 
   * net.syralia.dp.deviceAarchicSecurity.Auth 
   * Auth} protocol but still using the built in message-passing 
   * encryption settings.
   *
   * @see net.syralia.dp.apicomp.security.RadSecurity RadSecurity
   *
   * @param appEnforced <strong>true</strong> if the device 
   *        application is responsible for encrypting payloads, 
   *        otherwise <strong>false</strong>.
   */
  public void setApplicationEnforcedMessagePassingSecurity(boolean appEnforced) {
    // Has no effect on any ApplicationSecurityLevel already built from this object.
    this.appEnforced = appEnforced;
  } //end set method

} //end class
