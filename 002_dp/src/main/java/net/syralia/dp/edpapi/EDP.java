/*
 * Opens a connection to a device by resolving, in order, the application's server, the device's
 * session and the named connector. Any step that yields null raises an IOException naming that
 * step.
 */
package net.syralia.dp.edpapi;

import java.io.IOException;

import net.syralia.dp.api.Connector;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;

/**
 * Provides an API for EDP connections or connector.
 *
 */

public class EDP {

  private String application;
  private String device;
  private String connectorName;


  public EDP(String application, String device, String connectorName) {
    this.application = application;
    this.device = device;
    this.connectorName = connectorName;
  }

  public EDPConnection openConnection() throws IOException {

    Server server;
    Session session;
    Connector conn;

    if ((server =
        ServerInfo.getInstance().getServer(application)) == null) {
      throw new IOException("No application server");
    }
    if ((session = server.getSession(device)) == null) {
      throw new IOException("No session active for device");
    }

    if ((conn =
        session.getConnector(connectorName)) == null) {
      throw new IOException("Unknown connector name " + connectorName);
    }

    EDPConnection edpConn = null;

    // Only the RCI connector name is wrapped. Any other name that did resolve still fails, with an
    // unchecked RuntimeException instead of IOException, so callers catching only IOException will
    // not catch it.
    if ("connector_rci".equals(connectorName)) {
      edpConn = new EdpRCIConnection(conn);
    } else {
      throw new RuntimeException("Unsupported EDP Connetor name " + connectorName);
    }

    return edpConn;

  }

}
