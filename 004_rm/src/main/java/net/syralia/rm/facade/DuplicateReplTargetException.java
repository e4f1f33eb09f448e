/*
 * Checked exception, message only, signalling a duplicate replacement target.
 */
package net.syralia.rm.facade;

public class DuplicateReplTargetException extends Exception {
    public DuplicateReplTargetException(String s) {
        super(s);
    }
}
