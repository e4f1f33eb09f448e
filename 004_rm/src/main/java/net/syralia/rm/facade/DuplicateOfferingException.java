/*
 * Checked exception, message only, signalling an already-existing offering.
 */
package net.syralia.rm.facade;

public class DuplicateOfferingException extends Exception {
    public DuplicateOfferingException(String s) {
        super(s);
    }
}
