package net.syralia.dp.api;

/**
 * Interface defining a predicate that accepts or rejects
 * a message based upon the message.
 */
public interface Predicate {
    
    /**
     * Returns true when the message should be accepted.
     */
    boolean accept(Message message);
}
