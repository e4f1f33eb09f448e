package net.syralia.dp.api;

/**
 * TimeoutException signals that an operation timed out.
 */
public class TimeoutException
    extends Exception {

    /**
     * Constructs an instance of <code>TimeoutException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public TimeoutException(String msg) {
        // Passes the detail message up to Exception.
        super(msg);
    }
}
