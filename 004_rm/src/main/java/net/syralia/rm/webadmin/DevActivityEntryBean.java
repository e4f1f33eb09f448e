/*
 * Extends the base activity entry bean with the device's offering, read from the device-offering
 * record when constructed.
 */
package net.syralia.rm.webadmin;

import net.syralia.rm.db.ManagedDeviceOffering;

public class DevActivityEntryBean extends net.syralia.dp.webadmin.DevActivityEntryBean {
    protected String offering = null;

    public DevActivityEntryBean (ManagedDeviceOffering devOff, boolean print) {
        super(devOff, print);
        this.offering = devOff.getOffering();
    }

    public String getOffering () { return offering; }
}
