/*
 * Checked exception with only a message, thrown by device-add hooks.
 */
package net.syralia.rm.facade;

public class AddDeviceHookException extends Exception {
    public AddDeviceHookException(String message) {
        super(message);
    }
}
