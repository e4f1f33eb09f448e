/*
 * Checked exception, message only, signalling an already-existing service.
 */
package net.syralia.rm.facade;

public class DuplicateServiceException extends Exception {
    public DuplicateServiceException(String s) {
        super(s);
    }
}
