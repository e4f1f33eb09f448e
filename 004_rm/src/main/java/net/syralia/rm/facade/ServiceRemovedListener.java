/*
 * Callback told a removed service's name; it may throw any exception.
 */
package net.syralia.rm.facade;

interface ServiceRemovedListener {
    public void serviceRemoved(String serviceName) throws Exception;
}
