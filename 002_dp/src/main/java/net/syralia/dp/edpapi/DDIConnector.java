package net.syralia.dp.edpapi;

import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.dp.ddi.DDI;
import net.syralia.dp.ddi.DeviceDI;
import net.syralia.edp.server.DDIFacility;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.Facility;

/**
 * DDIConnector is installable connector API exposed to applications providing access to
 * the device DDI facility.
 */
public class DDIConnector extends AbstractConnector implements
    DDI {

  private DDIFacility facility;
  private DeviceDI ddi;


  /**
   * Constructors for DDIConnector, called at installation time.
   *
   * @param aSession Session to connect to.
   */
  public DDIConnector(ConnectionSession aSession) {
    super(aSession);

    // Created before the facility is attached, so it already exists when the first message
    // arrives.
    ddi = new DeviceDI(this);
    facility =
        getFacility((EDPDeviceConnection) aSession.getConnection().
            getConnection());
    // From here on, incoming data goes to messageReceived.
    facility.setMessageListener(this);
  }

  //DDI methods

  public DeviceDI getDeviceDI() {
    return ddi;
  }


  public void write(byte[] msg) {
    facility.write(msg);
  }


  public byte[] read() {
    return facility.read();
  }


  /**
   * Called by session to notify of connector messages.
   *
   * @param facility Facility with info.
   */
  public void messageReceived(Facility facility) {
    // Drains every queued message on each notification, so one notification can stand for several
    // messages.
    while (this.facility.messageAvailable()) {
      getDeviceDI().receive(this.facility.read());
    }

  }


  /**
   * Clean up connector components.
   */
  public void cleanup() {
    facility.setMessageListener(null);
    session = null;
  }


  /**
   * Fails with a ClassCastException if the named facility is of another type.
   */
  private DDIFacility getFacility(EDPDeviceConnection conn) {
    return (DDIFacility) conn.getFacility("Facility_DDI");
  }


}
