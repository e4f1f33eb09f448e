package net.syralia.rm.facade;

/**
 * This class is an exception thrown by the RM when some problem occurs and the exception
 * does not fit into any other of the RM exceptions.
 */
public class RelationshipManagerException extends Exception {
    /**
     * This constructor takes a message.
     *
     * @param s is the String message to associate with this exception.
     */
    public RelationshipManagerException(String s) {
        // Only a message is carried, with no cause attached.
        super(s);
    }
}
