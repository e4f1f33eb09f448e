/*
 * Checked exception that carries only a caller-supplied message, no cause.
 */
package net.syralia.rm.facade;

public class ServiceNotAllowedException extends Exception {
    public ServiceNotAllowedException(String message) {
        super(message);
    }
}
