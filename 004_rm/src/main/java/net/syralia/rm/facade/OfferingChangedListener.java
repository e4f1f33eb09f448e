/*
 * Package-private callback told that a device is about to move from one offering to another.
 */
package net.syralia.rm.facade;

interface OfferingChangedListener {
    public void offeringChangePending(DeviceIdentifier deviceID, String oldOffering, String newOffering) throws Exception;
}
