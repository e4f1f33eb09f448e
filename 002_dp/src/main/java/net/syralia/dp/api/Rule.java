package net.syralia.dp.api;

/**
 * Rule defines a contract for subclasses to implement
 * specific logic as it applies to a processable message.
 */
public interface Rule {

    /**
     * apply does the rule's work; accept is the test for whether the rule fits a message.
     */
    void apply(final Message message);

    boolean accept(Message message);
}
