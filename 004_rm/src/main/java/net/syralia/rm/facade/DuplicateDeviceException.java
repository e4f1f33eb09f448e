/*
 * Checked exception, message only, signalling an already-existing device.
 */
package net.syralia.rm.facade;

public class DuplicateDeviceException extends Exception {
    public DuplicateDeviceException(String s) {
        super(s);
    }
}
