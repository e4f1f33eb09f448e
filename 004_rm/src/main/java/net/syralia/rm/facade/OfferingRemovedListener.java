/*
 * Package-private callback told when an offering, together with a service name, is removed.
 */
package net.syralia.rm.facade;

interface OfferingRemovedListener {
    public void offeringRemoved(String offering, String service) throws Exception;
}
