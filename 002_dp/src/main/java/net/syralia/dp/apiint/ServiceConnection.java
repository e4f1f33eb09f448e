package net.syralia.dp.apiint;

import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.api.Context;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Strategy;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.PropertiesManager;
import net.syralia.util.lang.ThrowableUtil;
import net.syralia.util.log.Log;

/**
 * The main class of abstraction to the service. The service, when started, will use this class to
 * interact with DPAPI in order to provide datapad connectivity.
 */
public class ServiceConnection {

  /**
   * Read once when the instance is created, so a later change to the property has no effect on an
   * existing connection.
   */
  private boolean debugEnabled = "true".equals(PropertiesManager.getInstance().getProperty("server.debug.messages"));

  private Strategy newConn;
  private Strategy lostConn;
  private Server server;
  /**
   * Keyed by the device identifier's string form; values are ConnectionSession instances.
   */
  private Map connections = new HashMap();

  /**
   * Creates a ServiceConnection for the given server.
   */
  public ServiceConnection(Server s) {
    server = s;
    // Passing null installs no-op strategies, so executeStrategy never has to check for a missing
    // strategy.
    setNewConnectionStrategy(null);
    setLostConnectionStrategy(null);
  }

  /**
   * Returns null when no connection is registered under the given device string.
   */
  public Session getSession(String device) {
    ConnectionSession conn = (ConnectionSession) connections.get(device);
    if (conn != null) {
      return conn.getSession();
    }
    return null;
  }

  /**
   * Signals the application that a connection has been lost. The device's session is removed
   * before the lost connection strategy runs, so the strategy may register a new connection for
   * the device.
   */
  public void lostConnection(DeviceIdentifier deviceId) {
    // Removing before the strategy runs lets the lost connection strategy register a new
    // connection for the same device without it being removed here.
    ConnectionSession session = (ConnectionSession) connections.remove(deviceId.toString());
    if (session != null) {
      session.lostConnection();
      executeStrategy("lost connection", lostConn, deviceId, session);
    }
  }

  /**
   * Registers a session for a newly connected device and runs the new connection strategy. If the
   * strategy fails, the connection is aborted and reset.
   */
  public void newConnection(ConnectionManager m) {
    ConnectionSession session = ConnectionFactory.create(server, m);
    // A second connection for the same device replaces the earlier entry in the map.
    connections.put(m.getDeviceID().toString(), session);
    session.startSession();
    // The session stays registered even when the strategy fails; only its connection is reset.
    if (!executeStrategy("new connection", newConn, m.getDeviceID(), session)) {
      session.logConnectionAborted(APPLICATION_EXCEPTION,
          "Application exception in new connection strategy.");
      session.getSession().resetConnection();
    }
  }

  /**
   * Execute the Strategy that implements the associated behavior.
   */
  private boolean executeStrategy(String name, Strategy s, DeviceIdentifier deviceId,
      ConnectionSession conn) {
    try {
      // Any Exception from the strategy is logged and reported as false; Errors still propagate to
      // the caller.
      s.execute(createContext(deviceId, conn.getSession()));

    } catch (Exception e) {
      Log.log(this, "The application " + name + " strategy threw " + ThrowableUtil.getStackTrace(e),
          4, 514);
      return false;
    }
    return true;
  }

  private Context createContext(DeviceIdentifier id, Session s) {
    return new DeviceContext(id, s);
  }

  private void debug(String message) {
    if (debugEnabled) {
      Log.log(this, message, 1, 516);
    }
  }

  /**
   * Set a new connection strategy for this server.
   */
  public void setNewConnectionStrategy(Strategy s) {
    // Null is replaced by a no-op strategy, so newConn is never null after this call.
    newConn = s;
    if (newConn == null) {
      newConn = new Strategy() {
        public void execute(Context context) {
        }
      };
    }
  }

  /**
   * Set lost connection strategy.
   */
  public void setLostConnectionStrategy(Strategy s) {
    // Null is replaced by a no-op strategy, so lostConn is never null after this call.
    lostConn = s;
    if (lostConn == null) {
      lostConn = new Strategy() {
        public void execute(Context context) {
        }
      };
    }
  }

  public String toString() {
    return server.getID() + "-" + this.getClass().getName();
  }

  private static final int APPLICATION_EXCEPTION = 6101;
}
