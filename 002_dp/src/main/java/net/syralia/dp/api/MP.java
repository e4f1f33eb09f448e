/*
 * Message-protocol connector, looked up under NAME, that writes raw bytes, optionally under
 * security scheme settings that can be rejected with SecuritySettingsException, and reads
 * MPMessage replies.
 */
package net.syralia.dp.api;

import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.edp.common.SecuritySettingsException;

public interface MP
    extends Connector {

    public static final String NAME = "connector_mp"; 

    public void write(byte[] data);

    public MPMessage read();
    
    public void write(final byte[] message, 
                      final SecuritySchemeSettings settings)
        throws SecuritySettingsException;
}
