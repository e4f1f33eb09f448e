/*
 * Connector contract, looked up under NAME, that exposes a device connection's report, addresses,
 * device type, destination and dialed number, and controls the connection through redirect or
 * disconnect.
 */
package net.syralia.dp.api;

import java.net.URL;
import java.util.List;

import net.syralia.protocol.server.ConnectionReport;

public interface EDPConnector
    extends Connector {

    public static final String NAME = "EDPConnectionControl";

    public ConnectionReport getConnectionReport();

    public String getLastKnownAddress();

    public String getDeviceType();

    public URL getDestination();

    public String getIPAddress();

    public String getDialedNumber();

    /**
     * The destinations list is raw-typed, so the type of its elements is not checked at compile
     * time.
     */
    public void redirect(final List destinations);

    public void disconnect();
}
