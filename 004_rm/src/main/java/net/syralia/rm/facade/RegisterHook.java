package net.syralia.rm.facade;

import net.syralia.protocol.common.Identifier;

// This interface needs to be implemented by a class that provides a hook used
// to register a device.
public interface RegisterHook {
    /**
     * Registers the device with the given identifier; may throw any exception.
     */
    public void registerDevice(Identifier id) throws Exception;
}
