package net.syralia.dp.apicomp.security;

/**
 * The default representation of an {@link 
 * net.syralia.dp.apicomp.security.ApplicationSecurityLevel ApplicationSecurityLevel}
 * which sets the security parameters of the device application with default settings.
 */
public class DefaultApplicationSecurity
  extends ApplicationSecurityLevel {

  /**
   * Constructs an instance of this class with a zero-argument 
   * constructor.
   */
  public DefaultApplicationSecurity() {
    // Every level comes from a freshly constructed SecuritySettings, so this instance matches that
    // class's defaults. Enforcement is false.
    super(new DeviceAuthentication(DeviceAuthentication.DEFAULT),
          new DiscoveryEncryption(DiscoveryEncryption.DEFAULT),
          new MessagePassingEncryption(MessagePassingEncryption.DEFAULT));
  } //end constructor

  /**
   * Constructs a new instance of this class using the specified 
   * <code>appEnforced</code> setting to make sure that the 
   * user context has consistent application security enforcement.
   *
   * @param appEnforced if <strong>true</strong>, then 
   *        the message passing protocol settings 
   *        must be enforced by the device application.
   */
  public DefaultApplicationSecurity(boolean appEnforced) {
    // Uses the same defaults as the no-argument form, with the caller's enforcement flag.
    super(new DeviceAuthentication(DeviceAuthentication.DEFAULT),
          new DiscoveryEncryption(DiscoveryEncryption.DEFAULT),
          new MessagePassingEncryption(MessagePassingEncryption.DEFAULT,appEnforced));
  } //end constructor

} //end class
