/*
 * Checked exception, message only, signalling a required parameter that was not supplied.
 */
package net.syralia.rm.facade;

public class MissingParameterException extends Exception {
    public MissingParameterException(String s) {
        super(s);
    }
}
