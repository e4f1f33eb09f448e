/*
 * Checked exception that carries only a caller-supplied message, no cause.
 */
package net.syralia.rm.facade;

public class UnknownAccountException extends Exception {

    public UnknownAccountException(String message) {
        super(message);
    }

}
