package net.syralia.edp.common;

/**
 * The security schemes of device connections: device authentication (ID
 * verification), discovery (non message passing) security and message
 * passing security. Scheme values: 0 none/simple, 1 AES and MD5 (crypto), 2 MD5.
 */
public class SecuritySettings implements SecuritySchemeSettings {

	/**
	 * Scheme values 0, 1 or 2 as in the class comment; no constructor checks the range.
	 */
	protected byte authenticationScheme;
	protected byte discoveryScheme;
	protected byte messagePassingScheme;
	protected boolean applicationEnforced;
	protected byte idVerification;

	/**
	 * The default settings: crypto authentication, AES and MD5 discovery
	 * security and no message passing security.
	 */
	public SecuritySettings() {
		this((byte)1, (byte)1, (byte)0, false);
	}

	public SecuritySettings(byte authenticationScheme, byte discoveryScheme,
			byte messagePassingScheme, boolean applicationEnforced) {
		// ID verification defaults to the authentication scheme.
		this(authenticationScheme, discoveryScheme, messagePassingScheme, applicationEnforced, authenticationScheme);
	}

	public SecuritySettings(byte authenticationScheme, byte discoveryScheme,
			byte messagePassingScheme, boolean applicationEnforced, byte idVerification) {
		this.authenticationScheme = authenticationScheme;
		this.discoveryScheme = discoveryScheme;
		this.messagePassingScheme = messagePassingScheme;
		this.applicationEnforced = applicationEnforced;
		this.idVerification = idVerification;
	}

	public byte getAuthenticationScheme() {
		return authenticationScheme;
	}

	public byte getDiscoveryScheme() {
		return discoveryScheme;
	}

	public byte getMessagePassingScheme() {
		return messagePassingScheme;
	}

	public boolean isApplicationEnforcedMessagePassingSecurity() {
		return applicationEnforced;
	}
}
