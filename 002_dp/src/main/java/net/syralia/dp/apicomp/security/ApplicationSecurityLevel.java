package net.syralia.dp.apicomp.security;

import net.syralia.edp.common.SecuritySettings;

/**
 * The representation of a concrete {@link 
 * net.syralia.dp.apicomp.security.SecurityLevel SecurityLevel} which can be 
 * applied to setting up security in a device application.
 *
 * <p>
 * A concrete SecuritySettings instance can be created based 
 * upon a combination of different SecurityLevel types:
 * <br>
 * <ul>
 * <li><code>DeviceAuthentication</code></li>
 * <li><code>DiscoveryEncryption</code></li>
 * <li><code>MessagePassingEncryption</code></li>
 * </ul>
 * <p>
 *
 * <a id="appsecurity" name="appsecurity"></a>
 * <p>
 * The selection of these parameters is made based upon the 
 * security requirements of the network, device application, 
 * discovery, and message passing protocol.
 */
public class ApplicationSecurityLevel
  extends SecuritySettings {

  /**
   * Constructs a new instance of this class with the 
   * specified <code>auth</code> DeviceAuthentication, 
   * <code>discovery</code> DiscoveryEncryption, and 
   * <code>messagepass</code> MessagePassingEncryption settings.
   *
   * @param auth DeviceAuthentication object for the application 
   *        security.
   * @param discovery DiscoveryEncryption object for the application 
   *        security.
   * @param messagepass MessagePassingEncryption object for the application 
   *        security.
   */
  public ApplicationSecurityLevel(final DeviceAuthentication auth,
                                  final DiscoveryEncryption discovery,
                                  final MessagePassingEncryption messagepass) {
    // The three levels and the enforcement flag are read once, here. Calling setLevel on the
    // passed objects afterwards does not change this instance. A null argument throws
    // NullPointerException, because each one is dereferenced.
    super(auth.getLevel(),discovery.getLevel(),messagepass.getLevel(),
          messagepass.isApplicationEnforcedMessagePassingSecurity());
  } //end constructor

  /**
   * Constructs a new instance of this class with the specified 
   * <code>auth</code> DeviceAuthentication, <code>discovery</code> 
   * DiscoveryEncryption, <code>messagepass</code> MessagePassingEncryption, 
   * and <code>id</code> ID verification settings.
   *
   * @param auth DeviceAuthentication object for the application 
   *        security.
   * @param discovery DiscoveryEncryption object for the application 
   *        security.
   * @param messagepass MessagePassingEncryption object for the application 
   *        security.
   * @param id the ID verification settings for this instance.
   */
  public ApplicationSecurityLevel(final DeviceAuthentication auth,
                                  final DiscoveryEncryption discovery,
                                  final MessagePassingEncryption messagepass,
                                  byte id) {
    // Same as the three-argument form, but also passes the id byte to SecuritySettings without
    // checking it here.
    super(auth.getLevel(),discovery.getLevel(),messagepass.getLevel(),
          messagepass.isApplicationEnforcedMessagePassingSecurity(),id);
  } //end constructor

} //end class
