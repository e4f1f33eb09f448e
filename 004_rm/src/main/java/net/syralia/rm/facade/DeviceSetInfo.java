/*
 * Adds an offering name to DeviceSetInformation; the name reads "unknown" until setOfferingName is
 * called.
 */
package net.syralia.rm.facade;

import java.util.List;

import net.syralia.dp.apisrvint.DeviceSetInformation;
import net.syralia.protocol.common.Identifier;

public class DeviceSetInfo extends DeviceSetInformation {

    private static final String UNKNOWN = "unknown";
    private String offeringName = UNKNOWN;

    /**
     * Neither constructor sets the offering name, so both leave the default.
     */
    public DeviceSetInfo(Identifier id, int numDevices) {
        super(id, numDevices);
    }

    public DeviceSetInfo(List deviceIDs) {
        super(deviceIDs);
    }

    public String getOfferingName() {
        return offeringName;
    }

    public void setOfferingName(String offeringName) {
        this.offeringName = offeringName;
    }

}
