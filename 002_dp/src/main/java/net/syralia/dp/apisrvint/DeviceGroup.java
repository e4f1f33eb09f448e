/*
 * Group variant that also exposes its devices as an untyped Collection.
 */
package net.syralia.dp.apisrvint;

import java.util.Collection;

public interface DeviceGroup extends Group {
    public Collection getDevices();
}
