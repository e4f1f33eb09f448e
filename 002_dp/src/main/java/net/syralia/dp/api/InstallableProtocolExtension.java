/*
 * Extension that names itself and gives the facility class, facility name and subchannel, and the
 * connector class and name to install.
 */
package net.syralia.dp.api;

public interface InstallableProtocolExtension 
    extends Extension {

    public String getName();

    public String getFacilityClassName();

    public String getFacilityName();

    public int getFacilitySubchannel();

    public String getConnectorClassName();

    public String getConnectorName();
}
