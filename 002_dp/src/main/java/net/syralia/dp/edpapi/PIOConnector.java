/*
 * Connects a session to the device's PIO facility. Writes set the pins chosen by a mask, and reads
 * return pin states wrapped in a PIOSessionMessage. Each pin-change alert starts a full read, and
 * its result goes to the dispatcher. The generic message callback is not supported for this
 * facility and throws.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.api.PIOC;
import net.syralia.dp.api.PIOMessage;
import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.Facility;
import net.syralia.edp.server.PIO;
import net.syralia.edp.server.PIOPinChangeAlertListener;

public class PIOConnector extends AbstractConnector
    implements PIOPinChangeAlertListener, PIOC
{
    private PIO protocol;

    public PIOConnector(ConnectionSession session)
    {
        super(session);
        protocol = getFacility((EDPDeviceConnection)session.getConnection().getConnection());
        protocol.setPIOPinChangeAlertListener(this);
    }

    public void messageReceived(Facility facility)
    {
       throw new UnsupportedOperationException();
    }

    /**
     * The protocol argument is ignored, and the read goes through the facility this connector
     * holds.
     */
    public void pinChanged(PIO protocol)
    {
        dispatcher.dispatch(read());
    }

    public void write(boolean[] values, boolean[] mask)
    {
        protocol.writePins(values, mask);
    }

    public PIOMessage read(boolean[] mask)
    {
        return new PIOSessionMessage(protocol.readPins(mask), session, this);
    }

    public PIOMessage read()
    {
        // Eight true entries select every position of an eight-entry mask, so the default read
        // covers all of them.
        return read(new boolean[] { true, true, true, true, true, true, true, true });
    }

    public void cleanup()
    {
        protocol.setPIOPinChangeAlertListener(null);
        session = null;
    }

    private PIO getFacility(EDPDeviceConnection connection)
    {
    	return (PIO)connection.getFacility("Facility_PIO");
    }
}
