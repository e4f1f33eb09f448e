package net.syralia.dp.apicomp.security;

/**
 * Extends {@link 
 * net.syralia.dp.apicomp.security.ApplicationSecurityLevel 
 * ApplicationSecurityLevel}, which can be used to assign any 
 * of the available DeviceAarchicSecurity and 
 * MessagePassingEncryption settings and to determine 
 * when message passing encryption is handled by an application 
 * versus the runtime.
 * <p>
 * If not using the 
 * {@link net.syralia.dp.deviceAarchicSecurity.Auth 
 * Auth} protocol, then it may be preferable for the application
 * to handle encrypting and decrypting message payloads if the 
 * message passing settings make use of a non-zero encryption 
 * key. This class is useful for creating this type of security 
 * confguration.
 * <p>
 * Create an instance only if the library consumer would like to set custom 
 * security settings for a device application versus using 
 * {@link net.syralia.dp.apicomp.security.DefaultApplicationSecurity 
 * DefaultApplicationSecurity} or 
 * {@link net.syralia.dp.apicomp.security.MaximumApplicationSecurity 
 * MaximumApplicationSecurity}.
 */
public class CustomApplicationSecurity
  extends ApplicationSecurityLevel {
  /**
   * Identifier type used to indicate the level of identifier 
   * verification to perform. Simple ID verification ensures 
   * that the DID already exists on another device before two 
   * devices can initiate a message passing channel. This 
   * level does not generate any cryptographic response to the 
   * identifier verification protocol.
   */
  public final static byte ID_VERIFICATION_SIMPLE  = DiscoveryEncryption.SIMPLE;

  /**
   * Identifier type used to indicate the level of identifier 
   * verification to perform. Cryptographic ID verification ensures 
   * that the DID already exists and can validate that DID and 
   * optionally generate a private key. By default, certain secrets 
   * will be communicated and stored as a result of two devices validating 
   * one another cryptographically.
   */
  public final static byte ID_VERIFICATION_CRYPTO  = DiscoveryEncryption.MAXIMUM;

  /**
   * Non-message passing security setting for encrypting discovery packet 
   * payloads with no encryption specified.
   */
  public final static byte DISCOVERY_NON_MP_NONE   = MessagePassingEncryption.SIMPLE;

  /**
   * Non-message passing security setting for encrypting discovery packet 
   * payloads using an MD5 key hash.
   */
  public final static byte DISCOVERY_NON_MP_MD5    = 0x2;

  /** Non-message passing security setting for encrypting discovery packet 
   * payloads using an AES Rijndael symmetric block cipher. The key 
   * size is 16 bytes (128-bit) in length.
   */
  public final static byte DISCOVERY_NON_MP_AESMD5 = 0x1;

  /**
   * Message passing security setting for encrypting message 
   * payloads with no encryption specified.
   */
  public final static byte MP_NONE = MessagePassingEncryption.SIMPLE;

  /**
   * Message passing security setting for encrypting message 
   * payloads using an MD5 key hash.
   */
  public final static byte MP_MD5 = 0x2;

  /**
   * Message passing security setting for encrypting message 
   * payloads with an AES Rijndael symmetric block cipher with a key 
   * size of 16 bytes (128-bit) in length.
   */
  public final static byte MP_AESMD5 = 0x1;

  /**
   * Encryption key length (key length = 16) of 128-bit in length.
   *
   * <a id="DiscoveryNonMPEnc" name="DiscoveryNonMPEnc"></a>
   *
   * <p>
   *
   * An optional value that can be used to specify an AES or 
   * RC2 key to be used to encrypt 
   * the discovery payloads in a non-message passing channel 
   * (e.g., a UDP datagram socket listening for discovery 
   * packets). If this value is 0, then the default device 
   * configuration for the RAD should be used.
   */
  public final static byte ENCR_KEY_16 = 16;

  /**
   * Encryption key length (key length = 24) of 192-bit in length.
   *
   * See <code>{@link #ENCR_KEY_16}</code> for a description.
   */
  public final static byte ENCR_KEY_24 = 24;

  /**
   * Encryption key length (key length = 32) of 256-bit in length.
   *
   * See <code>{@link #ENCR_KEY_16}</code> for a description.
   */
  public final static byte ENCR_KEY_32 = 32;

  /**
   * Constructs a new instance of this class with the specified <code>auth_level</code>, <code>disc_lev</code> and 
   * <code>msgpass_lev</code> values for setting up custom settings with regard to the 
   * security protocol and mechanism properties of a device application in a message 
   * passing network.
   * <p>
   * See the <a href="#appsecurity">application-specific security</a> information for 
   * use of this class.
   * <p>
   * The creation of this instance will set the application enforced 
   * security of this instance to <strong>false</strong>.
   *
   * <p><strong>Auth</strong></p>
   * <p>The <code>auth_level</code> parameter identifies the 
   * level of security for DeviceAarchicSecurity.</p>
   * <ul><li>
   * <strong>SIMPLE</strong>
   * Uses no security mechanism for device authentication.
   * <br>
   * This is specified by the <code>DeviceAuthentication.SIMPLE</code> value.
   *  </li></ul>
   * <ul><li>
   * <strong>MAXIMUM</strong>
   * Uses an identifier hash mechanism, session generation, array generation, 
   * block ciphers, and private/public key pairs for authenticating and encrypting 
   * device communication. 
   * <br>
   * This is specified by the <code>DeviceAuthentication.MAXIMUM</code> value.
   * </li></ul>
   *
   * <p><strong>Discovery Encryption</strong></p>
   * <p>The <code>disc_lev</code> parameter identifies the 
   * level of security for discovery encryption:</p>
   * <ul><li>
   * <strong>SIMPLE</strong>
   * No ciphering mechanism used.
   * <br>
   * This is specified by the <code>DiscoveryEncryption.SIMPLE</code> value.
   * </li></ul>
   * <ul><li>
   * <strong>MAXIMUM</strong>
   * An MD5 cipher or AES Rinjdael block cipher mechanism is used for 
   * discovery encryption.
   * <br>
   * This is specified by the <code>DiscoveryEncryption.MAXIMUM</code> value.
   * </li></ul>
   * 
   * <p><strong>Message Passing Encryption</strong></p>
   * <p>The <code>msgpass_lev</code> parameter identifies the 
   * level of security for message passing encryption:</p>
   * <ul><li>
   * <strong>SIMPLE</strong>
   * No ciphering mechanism used.
   * <br>
   * This is specified by the <code>MessagePassingEncryption.SIMPLE</code> value.
   * </li></ul>
   * <ul><li>
   * <strong>MAXIMUM</strong>
   * An MD5 cipher or AES Rinjdael block cipher mechanism is used for 
   * message passing encryption.
   * <br>
   * This is specified by the <code>MessagePassingEncryption.MAXIMUM</code> value.
   * </li></ul>
   *
   * @param auth_level the RuntimePlugin device security setting.
   * @param disc_lev the discovery device security setting.
   * @param msgpass_lev the message passing device security setting.
   */
  public CustomApplicationSecurity(final byte auth_level,
                                   final byte disc_lev,
                                   final byte msgpass_lev) {
    // Uses the one-argument MessagePassingEncryption, which sets appEnforced to false. The bytes
    // are wrapped as given, with no range check in this class.
    super(new DeviceAuthentication(auth_level),
          new DiscoveryEncryption(disc_lev),
          new MessagePassingEncryption(msgpass_lev));
  } //end constructor

  /**
   * Constructs a new instance of this class with the specified <code>auth_level</code>, <code>disc_lev</code>, 
   * <code>msgpass_lev</code> values and <code>appEnforced</code> value used for setting up 
   * custom settings with regard to the 
   * security protocol and mechanism properties of a device application in a message 
   * passing network.
   * <p>
   * See the <a href="#appsecurity">application-specific security</a> information for 
   * use of this class.
   *
   * <p><strong>Auth</strong></p>
   * <p>The <code>auth_level</code> parameter identifies the 
   * level of security for DeviceAarchicSecurity.</p>
   * <ul><li>
   * <strong>SIMPLE</strong>
   * Uses no security mechanism for device authentication.
   * <br>
   * This is specified by the <code>DeviceAuthentication.SIMPLE</code> value.
   *  </li></ul>
   * <ul><li>
   * <strong>MAXIMUM</strong>
   * Uses an identifier hash mechanism, session generation, array generation, 
   * block ciphers, and private/public key pairs for authenticating and encrypting 
   * device communication. 
   * <br>
   * This is specified by the <code>DeviceAuthentication.MAXIMUM</code> value.
   * </li></ul>
   *
   * <p><strong>Discovery Encryption</strong></p>
   * <p>The <code>disc_lev</code> parameter identifies the 
   * level of security for discovery encryption:</p>
   * <ul><li>
   * <strong>SIMPLE</strong>
   * No ciphering mechanism used.
   * <br>
   * This is specified by the <code>DiscoveryEncryption.SIMPLE</code> value.
   * </li></ul>
   * <ul><li>
   * <strong>MAXIMUM</strong>
   * An MD5 cipher or AES Rinjdael block cipher mechanism is used for 
   * discovery encryption.
   * <br>
   * This is specified by the <code>DiscoveryEncryption.MAXIMUM</code> value.
   * </li></ul>
   * 
   * <p><strong>Message Passing Encryption</strong></p>
   * <p>The <code>msgpass_lev</code> parameter identifies the 
   * level of security for message passing encryption:</p>
   * <ul><li>
   * <strong>SIMPLE</strong>
   * No ciphering mechanism used.
   * <br>
   * This is specified by the <code>MessagePassingEncryption.SIMPLE</code> value.
   * </li></ul>
   * <ul><li>
   * <strong>MAXIMUM</strong>
   * An MD5 cipher or AES Rinjdael block cipher mechanism is used for 
   * message passing encryption.
   * <br>
   * This is specified by the <code>MessagePassingEncryption.MAXIMUM</code> value.
   * </li></ul>
   *
   * @param auth_level the RuntimePlugin device security setting.
   * @param disc_lev the discovery device security setting.
   * @param msgpass_lev the message passing device security setting.
   * @param appEnforced if <strong>true</strong>, then 
   *        the message passing protocol settings 
   *        must be enforced by the device application.
   */
  public CustomApplicationSecurity(final byte auth_level,
                                   final byte disc_lev,
                                   final byte msgpass_lev,
                                   final boolean appEnforced) {
    // The same as the three-argument form except that appEnforced is passed through to
    // MessagePassingEncryption.
    super(new DeviceAuthentication(auth_level),
          new DiscoveryEncryption(disc_lev),
          new MessagePassingEncryption(msgpass_lev,appEnforced));
  } //end constructor

  /**
   * Constructs a new instance of this class with the specified <code>auth_level</code>, <code>disc_lev</code>, 
   * <code>msgpass_lev</code>, <code>appEnforced</code>, and <code>id</code> values used for setting up 
   * custom settings with regard to the 
   * security protocol and mechanism properties of a device application in a message 
   * passing network.
   * <p>
   * See the <a href="#appsecurity">application-specific security</a> information for 
   * use of this class.
   *
   * <p><strong>Auth</strong></p>
   * <p>The <code>auth_level</code> parameter identifies the 
   * level of security for DeviceAarchicSecurity.</p>
   * <ul><li>
   * <strong>SIMPLE</strong>
   * Uses no security mechanism for device authentication.
   * <br>
   * This is specified by the <code>DeviceAuthentication.SIMPLE</code> value.
   *  </li></ul>
   * <ul><li>
   * <strong>MAXIMUM</strong>
   * Uses an identifier hash mechanism, session generation, array generation, 
   * block ciphers, and private/public key pairs for authenticating and encrypting 
   * device communication. 
   * <br>
   * This is specified by the <code>DeviceAuthentication.MAXIMUM</code> value.
   * </li></ul>
   *
   * <p><strong>Discovery Encryption</strong></p>
   * <p>The <code>disc_lev</code> parameter identifies the 
   * level of security for discovery encryption:</p>
   * <ul><li>
   * <strong>SIMPLE</strong>
   * No ciphering mechanism used.
   * <br>
   * This is specified by the <code>DiscoveryEncryption.SIMPLE</code> value.
   * </li></ul>
   * <ul><li>
   * <strong>MAXIMUM</strong>
   * An MD5 cipher or AES Rinjdael block cipher mechanism is used for 
   * discovery encryption.
   * <br>
   * This is specified by the <code>DiscoveryEncryption.MAXIMUM</code> value.
   * </li></ul>
   * 
   * <p><strong>Message Passing Encryption</strong></p>
   * <p>The <code>msgpass_lev</code> parameter identifies the 
   * level of security for message passing encryption:</p>
   * <ul><li>
   * <strong>SIMPLE</strong>
   * No ciphering mechanism used.
   * <br>
   * This is specified by the <code>MessagePassingEncryption.SIMPLE</code> value.
   * </li></ul>
   * <ul><li>
   * <strong>MAXIMUM</strong>
   * An MD5 cipher or AES Rinjdael block cipher mechanism is used for 
   * message passing encryption.
   * <br>
   * This is specified by the <code>MessagePassingEncryption.MAXIMUM</code> value.
   * </li></ul>
   *
   * <p>
   * <strong>Identifier</strong>
   * <br>
   * The <code>id</code> parameter identifies the DID (Device ID) 
   * verification level.
   * </p>
   * <ul>
   * <li>The <strong>ID_VERIFICATION_SIMPLE</strong> byte value: 
   *     The &quot;simple&quot; identifier type 
   *     indicates that this node will deliver 
   *     the unmodified SHA-256 hash representing the DID.</li>
   *
   * <li>The <strong>ID_VERIFICATION_CRYPTO</strong> byte value: 
   *     The &quot;crypto&quot; identifier type 
   *     indicates that this node will deliver the cryptographic 
   *     version of the DID as a session ID and array. 
   *     The cryptographic identifier should always be used 
   *     for session-based communication. The simple identifier 
   *     type is only used for implementations of <i>Runtime
   *     Plug-Ins</i> that do not support encryption.</li>
   * </ul>
   *
   * <p>
   * Note: the verification type value can be either 
   * <code>ID_VERIFICATION_SIMPLE</code> or 
   * <code>ID_VERIFICATION_CRYPTO</code>.
   * </p>
   *
   * @param auth_level the RuntimePlugin device security setting.
   * @param disc_lev the discovery device security setting.
   * @param msgpass_lev the message passing device security setting.
   * @param appEnforced if <strong>true</strong>, then 
   *        the message passing protocol settings 
   *        must be enforced by the device application.
   * @param id the ID verification setting. You can specify 
   *        the value of ID_VERIFICATION_SIMPLE or 
   *        ID_VERIFICATION_CRYPTO for the value of 
   *        id.
   * @see #ID_VERIFICATION_SIMPLE
   * @see #ID_VERIFICATION_CRYPTO
   * @see #DISCOVERY_NON_MP_AESMD5
   */
  public CustomApplicationSecurity(final byte auth_level,
                                   final byte disc_lev,
                                   final byte msgpass_lev,
                                   final boolean appEnforced,
                                   final byte id) {
    // The id is passed on unchecked. The documented values are ID_VERIFICATION_SIMPLE
    // (DiscoveryEncryption.SIMPLE, 0x0) and ID_VERIFICATION_CRYPTO (DiscoveryEncryption.MAXIMUM,
    // 0x1), but any byte reaches SecuritySettings.
    super(new DeviceAuthentication(auth_level),
          new DiscoveryEncryption(disc_lev),
          new MessagePassingEncryption(msgpass_lev,appEnforced),id);
  } //end constructor

} //end class
