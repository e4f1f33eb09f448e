package net.syralia.dp.edpapi;

import java.net.URL;
import java.util.List;

import net.syralia.dp.api.EDPConnector;
import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.protocol.server.ConnectionReport;

/**
 * Connector to control the EDP device connection (redirect, disconnect)
 * and to read values from its connection report.
 */
public class EDPConnectionControlConnector implements EDPConnector {

  private EDPDeviceConnection connection;
  private ConnectionReport report;


  public ConnectionReport getConnectionReport() {
    return report;
  }


  public EDPConnectionControlConnector(ConnectionSession aSession) {
    connection = (EDPDeviceConnection) (aSession.getConnection().
        getConnection());
    // The report is read once here, so later calls go on using this same report object.
    report = connection.getConnectionReport();
  }


  public String getLastKnownAddress() {
    // Unlike getConnectionReportValue, this accepts any value type and converts it with toString.
    Object value = report.getPropertyValue("lastknownaddress");
    if (value != null)
      return value.toString();

    return null;
  }


  public String getIPAddress() {
    return getConnectionReportValue("ipaddress");
  }


  public String getDialedNumber() {
    return getConnectionReportValue("pppnumber");
  }


  /**
   * Retreives a string connection report prop. value.
   *
   * @param name name of the prop in the report.
   */
  private String getConnectionReportValue(String name) {
    Object value = report.getPropertyValue(name);
    // A value that is not a String gives null instead of a ClassCastException.
    if (value instanceof String)
      return (String) value;

    return null;
  }


  public void redirect(List destinations) {
    connection.redirect(destinations);
  }


  public void disconnect() {
    connection.disconnect();
  }


  public String getDeviceType() {
    return connection.getDeviceType();
  }


  public URL getDestination() {
    return connection.getDestination();
  }

}
