/*
 * Wraps a received message-passing message together with its session and connector, and exposes
 * the payload bytes and security details read from the message's named parameters. The Byte
 * parameter "secure" picks the scheme: 0 or absent means none, 1 means AES with MD5, and 2 means
 * MD5 alone. "keySize" is read only when a scheme is set.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.api.MPMessage;
import net.syralia.dp.api.Session;
import net.syralia.dp.apiint.SessionMessage;
import net.syralia.edp.common.message.Message;

/**
 * Extends SessionMessage with a MPMessage interface to implement MPMessage
 * such that it can be used by the platform-neutral protocol code in dp.
 */
public class MPSessionMessage extends SessionMessage implements MPMessage
{
    private Message message;

    public MPSessionMessage(Message message, Session session,
        AbstractConnector connector)
    {
        super(session, connector);
        this.message = message;
    }

    public byte[] getMessage()
    {
        return message.getData();
    }
    
    public byte getSecuritySetting()
    {
    	Byte value = getByteParameter("secure");
    	// An absent "secure" parameter counts as 0, which isNone then reports as no security.
    	if (value == null) return 0;
    	return value.byteValue();
    }
    
    public boolean isApplicationEnforcedSecurity()
    {
    	Boolean value = getBooleanParameter("appEnforced");
    	if (value == null) return false;
    	return value.booleanValue();
    }
    
    public boolean isAESMD5()
    {
    	return getSecuritySetting() == 1;
    }
    
    public boolean isMD5()
    {
    	return getSecuritySetting() == 2;
    }
    
    public boolean isNone()
    {
    	return getSecuritySetting() == 0;
    }
    
    public byte getEncryptionKeySize()
    {
    	// When "secure" is non-zero, the "keySize" parameter must be present, because its value is
    	// unboxed with no null check.
    	return isNone() ? (byte)0 : getByteParameter("keySize").byteValue();
    }
    
    private Byte getByteParameter(String key)
    {
    	// The casts require the parameter values to be stored as Byte and Boolean objects; a value
    	// of another type fails with ClassCastException.
    	return (Byte)message.getParameter(key);
    }
    
    private Boolean getBooleanParameter(String key)
    {
    	return (Boolean)message.getParameter(key);
    }
}
