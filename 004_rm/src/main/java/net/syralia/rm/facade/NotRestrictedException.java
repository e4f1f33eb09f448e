/*
 * Checked exception, message only, raised when an item is expected to be restricted but is not.
 */
package net.syralia.rm.facade;

public class NotRestrictedException extends Exception {
    public NotRestrictedException(String s) {
        super(s);
    }
}
