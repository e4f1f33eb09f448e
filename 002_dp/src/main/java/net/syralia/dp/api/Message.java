/*
 * Dispatchable unit tied to a device identifier and to its Session.
 */
package net.syralia.dp.api;

public interface Message 
    extends Dispatchable {

    public String getDeviceIdentifier();

    public Session getSession();
}
