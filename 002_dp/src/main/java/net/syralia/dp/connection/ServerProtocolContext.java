package net.syralia.dp.connection;

import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.common.ProtocolContext;
import net.syralia.util.security.EncrKey;

/**
 * Protocol context for the Server
 */
public class ServerProtocolContext implements ProtocolContext{
    
    /**
     * Create a Key Encryption Key from the device identifier
     */
    public EncrKey createKEK(DeviceIdentifier devId){
        // The key is derived from the identifier's string form, so identifiers whose strings are
        // equal get the same key.
        return DeviceAccessFactory.getInstance().createKEK(devId.toString());
    }
    
}
