/*
 * Connects a session to the device's message-passing facility. Outgoing byte arrays go to the
 * facility. Incoming messages come either from read or from the listener callback, which wraps
 * each message in an MPSessionMessage and passes it to the dispatcher. The secured write first
 * checks the caller's settings against the application settings held by the session's server.
 * WriteException is converted between the edp layer and the dp api in both directions, so each
 * caller gets the exception type of its own layer.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.api.MP;
import net.syralia.dp.api.MPMessage;
import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.edp.common.SecuritySettingsException;
import net.syralia.edp.common.WriteException;
import net.syralia.edp.server.DeviceMessageListener;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.Facility;
import net.syralia.edp.server.MessagePassing;

public class MessagePassingConnector extends AbstractConnector
    implements DeviceMessageListener, MP
{
    private MessagePassing protocol;

    public MessagePassingConnector(ConnectionSession session)
    {
        super(session);
        protocol = getFacility((EDPDeviceConnection)session.getConnection().getConnection());
        protocol.setMessageListener(this);
    }

    public void write(byte[] message)
    {
        try {
            protocol.write(message);
        } catch (net.syralia.edp.common.WriteException e) {
            // The dp-level exception keeps only the IOException taken from the edp-level one.
            throw new net.syralia.dp.api.WriteException(e.getIOException());
        }
    }

    public void write(byte[] message, SecuritySchemeSettings settings) throws SecuritySettingsException
    {
    	// The caller's scheme must match the application's settings unless
    	// application-enforced security is enabled.
		SecuritySchemeSettings serverSettings = session.getServer().getSecuritySchemeSettings();
		if (serverSettings == null) {
			throw new SecuritySettingsException("No application security settings have been specified.");
		}
		else if (!(serverSettings.isApplicationEnforcedMessagePassingSecurity() || settings.getMessagePassingScheme() == serverSettings.getMessagePassingScheme())) {
			throw new SecuritySettingsException("The requested encryption method must match the current settings for the application, or the application-enforced setting must be enabled.");
		}
    	protocol.write(message, settings);
    }

    public MPMessage read()
    {
        return new MPSessionMessage(protocol.readMessage(), session, this);
    }

    public void messageReceived(Facility facility)
    {
    	// The facility given by the device is cast to MessagePassing and passed to the overload
    	// below.
    	messageReceived((MessagePassing)facility);
    }
    
    public void messageReceived(MessagePassing facility)
    {
        try {
            dispatcher.dispatch(new MPSessionMessage(facility.readMessage(), session, this));
        } catch (net.syralia.dp.api.WriteException e) {
            // A dp-level failure during dispatch is thrown again as the edp-level WriteException,
            // with the same IOException.
            throw new WriteException(e.getIOException());
        }
    }

    public void cleanup()
    {
        protocol.setMessageListener(null);
        session = null;
    }

    private MessagePassing getFacility(EDPDeviceConnection connection)
    {
    	return (MessagePassing)connection.getFacility("Facility_MP");
    }
    
}
