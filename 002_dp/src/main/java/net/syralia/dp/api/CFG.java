/*
 * Connector contract, looked up under NAME, that writes or reads a file-system image, reports an
 * integer status and notifies ConfigMessageListener listeners.
 */
package net.syralia.dp.api;

import net.syralia.dp.edpapi.ConfigMessageListener;

public interface CFG 
    extends Connector {

    public static final String NAME = "connector_cfg";

    int getStatus();
    
    void writeFileSystem(byte[] image);

    void readFileSystem();
    
    byte[] getImage();

    void addListener(ConfigMessageListener listener);
}
