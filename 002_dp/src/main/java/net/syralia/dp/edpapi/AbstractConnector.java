/*
 * Base for connectors that take the session and dispatcher from a ConnectionSession once, at
 * construction, and learn of facility traffic through messageReceived, which each subclass
 * implements.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.api.Connector;
import net.syralia.dp.api.Dispatcher;
import net.syralia.dp.api.Session;
import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.edp.server.Facility;
import net.syralia.edp.server.FacilityMessageListener;

public abstract class AbstractConnector implements
    FacilityMessageListener, Connector {
  protected Session session;
  protected Dispatcher dispatcher;
  protected String name;


  public AbstractConnector(ConnectionSession aSession) {
    // Leaves name null, so getName returns null for connectors built this way.
    this(aSession, null);
  }


  public AbstractConnector(ConnectionSession aSession, String name) {
    session = aSession.getSession();
    dispatcher = aSession.getDispatcher();
    this.name = name;
  }


  public abstract void messageReceived(Facility facility);

  public String getName() {
    return name;
  }


  public String toString() {
    return this.getClass().getName();
  }


  public Session getSession() {
    return session;
  }


}
