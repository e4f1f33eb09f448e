/*
 * Wraps another exception and takes its message and text from it. The wrapped exception is not
 * passed to the superclass, so getCause returns null.
 */
package net.syralia.rm.facade;

public class PersistenceException extends Exception {
    private Exception wrapped;

    public PersistenceException(Exception e) {
        this.wrapped = e;
    }

    public String getMessage() {
        return wrapped.getMessage();
    }

    public String toString() {
        return wrapped.toString();
    }
}
