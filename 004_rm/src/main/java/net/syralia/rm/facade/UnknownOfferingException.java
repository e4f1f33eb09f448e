/*
 * Checked exception whose toString prefixes the message with a fixed unknown-offering label.
 */
package net.syralia.rm.facade;

public class UnknownOfferingException extends Exception {

    public UnknownOfferingException(String description) {
        super(description);
    }

    public String toString() {
        return "unknown offering: " + getMessage();
    }

}
