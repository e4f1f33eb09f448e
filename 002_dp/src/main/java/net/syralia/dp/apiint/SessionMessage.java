package net.syralia.dp.apiint;

import net.syralia.dp.api.Message;
import net.syralia.dp.api.Session;
import net.syralia.dp.edpapi.AbstractConnector;

/**
 * Base for messages that carry both the session they belong to and the connector used to reach the
 * device.
 */
public abstract class SessionMessage implements Message {

  private Session session;
  private AbstractConnector connector;

  /**
   * Creates a common Message implementation based on the given session and connector.
   */
  public SessionMessage(Session s, AbstractConnector c) {
    session = s;
    connector = c;
  }

  /**
   * Identifies the device of the attached session.
   */
  public String getDeviceIdentifier() {
    // Delegates to the session, so a message built with a null session fails here.
    return session.getDeviceIdentifier();
  }

  /**
   * Returns the session attached to this message.
   */
  public Session getSession() {
    return session;
  }

  /**
   * Returns the connector used in this message.
   * 
   * @return the connector that can be used to send messages to the device.
   */
  public AbstractConnector getConnector() {
    return connector;
  }
}
