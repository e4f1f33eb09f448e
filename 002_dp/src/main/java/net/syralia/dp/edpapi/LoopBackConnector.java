/*
 * Binds a connection session to the device connection's loopback facility and forwards writes,
 * reads and availability checks to it. The constructor registers the connector as the facility's
 * message listener. Cleanup removes the listener and drops the session.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.Facility;
import net.syralia.edp.server.LoopBackFacility;

public class LoopBackConnector extends AbstractConnector
{
    public static final String NAME = "connector_loopback";
    private LoopBackFacility facility;

    public LoopBackConnector(ConnectionSession session)
    {
        super(session);
        facility = getFacility((EDPDeviceConnection)session.getConnection().getConnection());
        facility.setMessageListener(this);
    }

    public void write(byte[] message)
    {
        facility.write(message);
    }

    public byte[] read()
    {
        return facility.read();
    }

    public boolean messageAvailable()
    {
        return facility.messageAvailable();
    }

    /**
     * Incoming messages are not pushed anywhere, so callers poll with messageAvailable and read.
     */
    public void messageReceived(Facility facility)
    {
    }

    public void cleanup()
    {
        facility.setMessageListener(null);
        session = null;
    }

    private LoopBackFacility getFacility(EDPDeviceConnection connection)
    {
    	// The cast assumes the facility registered under this name is a LoopBackFacility.
    	return (LoopBackFacility)connection.getFacility("Facility_DLOOP");
    }
}
