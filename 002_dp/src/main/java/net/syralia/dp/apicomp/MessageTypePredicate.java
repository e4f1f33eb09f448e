/*
 * Predicate that accepts an MPMessage whose first payload byte equals a configured value; any
 * other Message type raises a RuntimeException.
 */
package net.syralia.dp.apicomp;

import net.syralia.dp.api.MPMessage;
import net.syralia.dp.api.Message;
import net.syralia.dp.api.Predicate;

public class MessageTypePredicate implements Predicate {
    private int value;

    public MessageTypePredicate(int value) {
        this.value = value;
    }

    public boolean accept(Message event) {
        checkMessage(event);

        byte[] message = ((MPMessage)event).getMessage();

        // An empty payload is rejected rather than indexed.
        if (message.length > 0) {
           // The byte is compared as a signed value, so byte 0xFF matches -1, not 255.
           return message[0] == value;
        }

        return false; 
    }

    private void checkMessage(Message event) {
        if (!(event instanceof MPMessage))
            throw new RuntimeException("Message dispatch error: " + event + " dispatched as an MPMessage");
    }
}
