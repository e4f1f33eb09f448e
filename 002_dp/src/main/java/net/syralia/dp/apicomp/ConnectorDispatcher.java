package net.syralia.dp.apicomp;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.Receiver;
import net.syralia.dp.apiint.SessionMessage;

/**
 * This dispatcher uses the name of the connector to forward an
 * object to
 * a receiver.
 */
public class ConnectorDispatcher extends AbstractDispatcher {
    private String connectorName;

    /**
     * A parameterized constructor.
     * 
     * @param receiver The receiver of dispatched objects.
     * @param connectorName The connector name for which messages are accepted
     */
    public ConnectorDispatcher(Receiver receiver, String connectorName) {
        super(receiver, null);
        // Rejected early so that dispatch can compare names without a null check.
        if (connectorName == null) {
            throw new NullPointerException("Connector name");
        }
        this.connectorName = connectorName;
    }

    /**
     * Forwards this dispatchable object to a receiver if it
     * is acceptable, otherwise submits it to any available
     * dispatchers down the chain.
     * 
     * @param obj A dispatchable object.
     */
    public boolean dispatch(Dispatchable obj) {
        if (obj instanceof SessionMessage) {
            SessionMessage message = (SessionMessage)obj;
            // Assumes every SessionMessage has a non-null connector.
            if (connectorName.equals(message.getConnector().getName())) { 
                receiver.receive(message);
                return true;
            }
        }
        // Messages of other types, or for other connectors, go to the installed chain.
        return dispatch(dispatchers.iterator(), obj);
    }

    /**
     * Selection is by connector name only, so type-based registration and queries are not
     * supported.
     */
    public void add(Class clz) {
        throw new UnsupportedOperationException();
    }

    public boolean accept(Class type) {
        throw new UnsupportedOperationException();
    }
}
