package net.syralia.dp.apicomp.security;

/**
 * The representation of an {@link
 * net.syralia.dp.apicomp.security.ApplicationSecurityLevel ApplicationSecurityLevel}
 * which sets the security parameters of the device application to the most secure 
 * settings possible.
 */
public class MaximumApplicationSecurity
  extends ApplicationSecurityLevel {

  /**
   * Constructs a new instance of this class with the most secure 
   * settings possible.
   */
  public MaximumApplicationSecurity() {
    // DISCOVERY_NON_MP_AESMD5 and MP_AESMD5 are both 0x1, the same value as
    // DiscoveryEncryption.MAXIMUM and MessagePassingEncryption.MAXIMUM. Authentication uses
    // DeviceAuthentication.MAXIMUM, which equals that class's DEFAULT.
    super(new DeviceAuthentication(DeviceAuthentication.MAXIMUM),
          new DiscoveryEncryption(CustomApplicationSecurity.DISCOVERY_NON_MP_AESMD5),
          new MessagePassingEncryption(CustomApplicationSecurity.MP_AESMD5));
  } //end constructor

  /**
   * Constructs a new instance of this class with the most secure 
   * settings possible and the given application enforcement.
   *
   * @param appEnforced if <strong>true</strong>, then 
   *        the message passing protocol settings 
   *        must be enforced by the device application.
   */
  public MaximumApplicationSecurity(boolean appEnforced) {
    // Uses the same levels as the no-argument form, with the caller's enforcement flag.
    super(new DeviceAuthentication(DeviceAuthentication.MAXIMUM),
          new DiscoveryEncryption(CustomApplicationSecurity.DISCOVERY_NON_MP_AESMD5),
          new MessagePassingEncryption(CustomApplicationSecurity.MP_AESMD5,appEnforced));
  } //end constructor

} //end class
