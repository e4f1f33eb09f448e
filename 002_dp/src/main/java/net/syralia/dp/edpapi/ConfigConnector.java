package net.syralia.dp.edpapi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.CFG;
import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.edp.server.Configuration;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.Facility;
import net.syralia.edp.server.FacilityMessageListener;

/**
 * ConfigConnector is installable connector API exposed to applications providing access to true
 * edp configuration server.
 */
public class ConfigConnector extends AbstractConnector implements
    FacilityMessageListener, CFG {

  private Configuration facility;
  private List listeners = new ArrayList();


  /**
   * Constructors for ConfigConnector, called at installation time.
   *
   * @param aSession Session to connect to.
   */
  public ConfigConnector(ConnectionSession aSession) {
    // Requires an EDP device connection; any other connection type throws a ClassCastException.
    super(aSession);

		/* Get the configuration facility from the connection and listen to it */
    facility =
        getFacility((EDPDeviceConnection) aSession.getConnection().
            getConnection());
    // Only one listener is kept per facility, so this replaces any listener set earlier.
    facility.setMessageListener(this);
  }


  /**
   * Adds a message listener.
   *
   * @param l the message listener to be added
   */
  public synchronized void addListener (ConfigMessageListener l) {

    // Duplicates are not checked, so adding the same listener twice notifies it twice.
    listeners.add(l);
  }


  public int getStatus() {
    return facility.getStatus();
  }


  public void writeFileSystem(byte info[]) {
    facility.writeFileSystem(info);
  }


  public void readFileSystem() {
    facility.readFileSystem();
  }


  public byte[] getImage() {
    return facility.getImage();
  }


  /**
   * Called by session to notify of connector messages.
   *
   * @param facility Facility with info.
   */
  public void messageReceived(Facility facility) {

    // The status is read from the notifying facility at the time the message arrives.
    CFGSessionMessage msg = new CFGSessionMessage(
        ((Configuration) facility).getStatus(), session, this);

    notifyListeners(msg);
  }


  /**
   * Clean up connector components.
   */
  public void cleanup() {
    // Detaches the facility first so no further notifications reach this connector.
    facility.setMessageListener(null);
    session = null;
  }


  /**
   * Listeners run while the lock is held, so a listener that calls addListener from another thread
   * will deadlock.
   */
  private synchronized void notifyListeners(CFGSessionMessage msg) {

    Iterator it = listeners.iterator();
    ConfigMessageListener l;
    while (it.hasNext()) {
      l = (ConfigMessageListener) it.next();
      l.messageReceived(msg);
    }

  }


  private Configuration getFacility(EDPDeviceConnection conn) {
    // Gives null when the facility is absent, and the constructor's setMessageListener call then
    // fails.
    return (Configuration) conn.getFacility("Facility_CFG");
  }


  public String toString() {
    return this.getClass().getName();
  }

}
