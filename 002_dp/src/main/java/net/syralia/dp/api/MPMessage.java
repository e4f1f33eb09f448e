/*
 * MP payload together with its security setting byte, flags for each security scheme and the
 * encryption key size.
 */
package net.syralia.dp.api;

public interface MPMessage
    extends Message {

    public byte[] getMessage();

    public byte getSecuritySetting();

    public boolean isApplicationEnforcedSecurity();

    public boolean isAESMD5();

    public boolean isMD5();

    public boolean isNone();

    public byte getEncryptionKeySize();
}
