/*
 * Checked exception, message only, signalling a rejected replacement.
 */
package net.syralia.rm.facade;

public class InvalidReplacementException extends Exception {
    public InvalidReplacementException(String s) {
        super(s);
    }
}
