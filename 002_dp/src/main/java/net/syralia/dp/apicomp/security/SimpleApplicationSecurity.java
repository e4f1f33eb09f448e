package net.syralia.dp.apicomp.security;

/**
 * The representation of a simple {@link 
 * net.syralia.dp.apicomp.security.ApplicationSecurityLevel ApplicationSecurityLevel}
 * which sets the security parameters of the device application using simple security 
 * settings. This is, in effect, a very insecure environment.
 * <p>
 * The library consumer SHOULD NOT use this unless they 
 * understand the risks involved with having no encryption on any 
 * communication channels to and from actors in a worker or 
 * worker group. By default, this should never be used because 
 * the message passing settings enforce that the communication 
 * channel security settings are enforced by the message passing 
 * package unless that is disabled. This can be done by setting 
 * the <code>appEnforced</code> parameter of a security settings object 
 * to <strong>true</strong>.
 */
public class SimpleApplicationSecurity
  extends ApplicationSecurityLevel {

  /**
   * Constructs a new instance of this class with no encryption of any type.
   * This means that all communication between any actor using the same UDP 
   * channel can identify one another and that the message content is 
   * not encrypted and neither is the destination address or provider ID.
   */
  public SimpleApplicationSecurity() {
    // Every level is 0x0. DISCOVERY_NON_MP_NONE is defined as MessagePassingEncryption.SIMPLE,
    // which has the same 0x0 value as DiscoveryEncryption.SIMPLE. Enforcement is false.
    super(new DeviceAuthentication(DeviceAuthentication.SIMPLE),
          new DiscoveryEncryption(CustomApplicationSecurity.DISCOVERY_NON_MP_NONE),
          new MessagePassingEncryption(CustomApplicationSecurity.MP_NONE));
  } //end constructor

} //end class
