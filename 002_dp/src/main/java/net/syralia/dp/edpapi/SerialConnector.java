/*
 * Bridges one transparent serial facility of an EDP device connection to the TS connector API.
 * Outgoing calls such as write, break, settings and signals requests go straight to the facility,
 * and the facility calls back into this connector. Each settings, signals or break callback stores
 * the new state in the shared SerialInfo, wraps it in a SerialSessionMessage and hands that
 * message to every registered TSListener. Incoming data takes one of two paths, chosen by
 * notificationEnabled: it is pushed to the dispatcher and the listeners, or it is queued in dataQ
 * for a caller blocked in read(). read() is allowed only after
 * disableReceivedMessageNotification(), and switching mode discards any queued data.
 */
package net.syralia.dp.edpapi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.Dispatcher;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.TSBreak;
import net.syralia.dp.api.TSConnector;
import net.syralia.dp.api.TSListener;
import net.syralia.dp.api.TSSettings;
import net.syralia.dp.api.TSSignals;
import net.syralia.edp.common.ts.Break;
import net.syralia.edp.common.ts.Settings;
import net.syralia.edp.common.ts.Signals;
import net.syralia.edp.common.ts.SignalsAlert;
import net.syralia.edp.common.ts.SignalsAlertMask;
import net.syralia.edp.common.ts.SignalsReadReply;
import net.syralia.edp.common.ts.SignalsWriteReply;
import net.syralia.edp.common.ts.SignalsWriteRequest;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.Facility;
import net.syralia.edp.server.TransparentSerial;
import net.syralia.protocol.common.ProtocolEventImpl;
import net.syralia.util.PropertiesManager;
import net.syralia.util.comm.DataBits;
import net.syralia.util.comm.FlowControl;
import net.syralia.util.comm.Parity;
import net.syralia.util.comm.StopBits;
import net.syralia.util.log.Log;

public class SerialConnector extends AbstractConnector implements net.syralia.edp.server.SerialPortStatusChangedListener, TSConnector
{
    /**
     * Read once, when the connector is built. Only the exact string "true" turns on the
     * MessageReceived and MessageProcessed events, so changing the property later has no effect on
     * existing connectors.
     */
    private boolean debugEnabled = "true".equals(PropertiesManager.getInstance().getProperty("server.debug.messages"));
    private Session session;
    private Dispatcher dispatcher;
    /**
     * Holds the latest settings, signals and break seen from the device. Every
     * SerialSessionMessage built here reads through this same object, so each callback updates it
     * before creating its message.
     */
    private SerialInfo info;
    private TransparentSerial facility;
    /**
     * Guarded by its own monitor. Callbacks iterate over a copy, so a listener may add or remove
     * listeners during a callback.
     */
    private List listeners = new ArrayList();
    private EDPDeviceConnection connection;
    /**
     * Starts true, so incoming data goes to the dispatcher and listeners, and read() is refused
     * until notification is disabled.
     */
    private boolean notificationEnabled = true;
    /**
     * Holds raw byte arrays only while notification is disabled. flushDataQueue replaces it with a
     * new queue rather than draining it.
     */
    private net.syralia.dp.apicomp.BlockingQueue dataQ = new net.syralia.dp.apicomp.BlockingQueue();
    public SerialConnector(net.syralia.dp.apiint.ConnectionSession connSession, String connectorName)
    {
        super(connSession, connectorName);
        // Requires the device connection to be an EDPDeviceConnection; any other type fails here
        // with ClassCastException.
        connection = (net.syralia.edp.server.EDPDeviceConnection)connSession.getConnection().getConnection();
        // getFacilityName checks the connector name first, so a bad name throws before any
        // listener is registered. For example, "connector_ts2" looks up "Facility_TS2".
        facility = getFacility(connection, getFacilityName(connectorName));
        // Registering as both message listener and status listener is what makes the facility call
        // the received methods below.
        facility.setMessageListener(this);
        facility.setStatusListener(this);
        info = new SerialInfo();
        session = connSession.getSession();
        dispatcher = connSession.getDispatcher();
    }

    private SerialSessionMessage createMessage(SerialConnector serialConnector)
    {
        return new SerialSessionMessage(serialConnector);
    }

    SerialConnector.SerialInfo getSerialInfo()
    {
        return info;
    }

    /**
     * The copy is made under the lock and then returned, so listener callbacks run without holding
     * the lock. A listener added during delivery is not called until the next event.
     */
    private Iterator getListenersIterator()
    {
        synchronized(listeners)
        {
            Iterator listenersCopy = (new ArrayList(listeners)).iterator();
            return listenersCopy;
        }
    }

    /**
     * The callbacks below share one pattern. The new state is stored first, because the message
     * exposes it only through the shared SerialInfo. One message instance is then passed to every
     * listener.
     */
    public void settingsReadReceived(Settings settings)
    {
        info.setSettings(new SerialSettingsRead(settings));
        SerialSessionMessage message = createMessage(this);
        for(Iterator itr = getListenersIterator(); itr.hasNext(); ((TSListener)itr.next()).settingsReceived(message));
    }

    public void settingsWriteReceived(Settings settings)
    {
        info.setSettings(new SerialSettingsRead(settings));
        SerialSessionMessage message = createMessage(this);
        for(Iterator itr = getListenersIterator(); itr.hasNext(); ((TSListener)itr.next()).settingsWriteComplete(message));
    }

    /**
     * A failed write still records the settings passed back, so getSettings on the message returns
     * them and not the earlier values.
     */
    public void settingsWriteFailed(Settings settings)
    {
        info.setSettings(new SerialSettingsRead(settings));
        SerialSessionMessage message = createMessage(this);
        for(Iterator itr = getListenersIterator(); itr.hasNext(); ((TSListener)itr.next()).settingsWriteFailed(message));
    }

    public void signalsReadReceived(SignalsReadReply reply)
    {
        info.setSignals(new SerialSignalsRead(reply));
        SerialSessionMessage message = createMessage(this);
        for(Iterator itr = getListenersIterator(); itr.hasNext(); ((TSListener)itr.next()).signalsReceived(message));
    }

    public void signalsWriteReceived(SignalsWriteReply reply)
    {
        info.setSignals(new SerialSignalsRead(reply));
        SerialSessionMessage message = createMessage(this);
        for(Iterator itr = getListenersIterator(); itr.hasNext(); ((TSListener)itr.next()).signalsWriteComplete(message));
    }

    public void breakReceived(Break breakReceived)
    {
        info.setBreak(new SerialBreakReceived(breakReceived));
        SerialSessionMessage message = createMessage(this);
        for(Iterator itr = getListenersIterator(); itr.hasNext(); ((TSListener)itr.next()).breakReceived(message));
    }

    /**
     * An alert fills the same signals slot as read and write replies, so a listener in
     * signalsChanged sees the alert through getSignals.
     */
    public void signalsAlertReceived(SignalsAlert alert)
    {
        info.setSignals(new SerialSignalsRead(alert));
        SerialSessionMessage message = createMessage(this);
        for(Iterator itr = getListenersIterator(); itr.hasNext(); ((TSListener)itr.next()).signalsChanged(message));
    }

    /**
     * Called by the facility for each incoming data message. The bytes are taken once with
     * realFacility.read() and then routed by the current mode.
     */
    public void messageReceived(Facility facility)
    {
        addMessageReceivedEvent();
        TransparentSerial realFacility = (TransparentSerial)facility;
        byte data[] = realFacility.read();
        // Push mode: the dispatcher gets the message before any listener does. Nothing is queued,
        // so a later read() cannot see this data.
        if(notificationEnabled)
        {
            SerialSessionMessage message = createMessage(this);
            message.setMessage(data);
            dispatcher.dispatch(message);
            for(Iterator itr = getListenersIterator(); itr.hasNext(); ((TSListener)itr.next()).dataReceived(message));
        } else
        {
            // Keep the data for a caller blocked in read()
            dataQ.put(data);
            // notifyAll wakes a thread waiting in read(timeout), which holds the same monitor
            // while it checks the queue.
            synchronized(this)
            {
                notifyAll();
            }
        }
        addMessageProcessedEvent();
    }

    public void enableReceivedMessageNotification()
    {
        // flushDataQueue runs on every switch, so bytes queued before the switch are dropped
        // rather than delivered in the new mode.
        notificationEnabled = true;
        flushDataQueue();
        debug("Receive notification enabled.");
    }

    public void disableReceivedMessageNotification()
    {
        notificationEnabled = false;
        flushDataQueue();
        debug("Receive notification disabled.");
    }

    private void flushDataQueue()
    {
        // An empty queue is kept; a non-empty one is dropped by putting a fresh queue in its
        // place.
        if(!dataQ.isEmpty())
            dataQ = new net.syralia.dp.apicomp.BlockingQueue();
    }

    public byte[] read()
    {
        // A timeout of Long.MAX_VALUE milliseconds makes the wait effectively unbounded.
        return read(0x7fffffffffffffffL);
    }

    /**
     * Returns the next queued byte array. Returns null if the wait ends by timeout or interrupt
     * while the queue is still empty. A timeout of 0 waits with no limit, as Object.wait(0) does.
     */
    public byte[] read(long timeoutMillis)
    {
        // Enforces the precondition that disableReceivedMessageNotification() was called first; in
        // push mode data never reaches dataQ.
        if(notificationEnabled)
            throw new RuntimeException("Cannot invoke read() while receive message notification is enabled. Disable receive message notification first.");
        try
        {
            synchronized(this)
            {
                // Checked under the lock that messageReceived notifies under, so no notify is
                // missed between the check and the wait.
                if(dataQ.isEmpty())
                    wait(timeoutMillis);
            }
        }
        catch(InterruptedException e) { }
        // Checked again outside the lock, because wait can return on timeout, interrupt or a
        // spurious wakeup with nothing queued.
        if(!dataQ.isEmpty())
            return readQueuedMessage(dataQ, 0L);
        else
            return null;
    }

    /**
     * An InterruptedException is only logged, and the get is then retried. A queue timeout is
     * logged and gives null. read() calls this with 0 only after seeing that the queue is not
     * empty.
     */
    private byte[] readQueuedMessage(net.syralia.dp.apicomp.BlockingQueue dataQ, long timeout)
    {
        byte data[] = null;
        do
            try
            {
                data = (byte[])dataQ.get(timeout);
                return data;
            }
            catch(InterruptedException e)
            {
                Log.log(this, e.toString(), 4, 512);
            }
            catch(net.syralia.dp.apicomp.BlockingQueue.TimeoutException e)
            {
                Log.log(this, (new StringBuffer()).append("Timeout reading serial message. [").append(timeout).append(" msec]").toString(), 1, 512);
                return null;
            }
        while(true);
    }

    public void write(byte data[])
    {
        facility.write(data);
    }

    public void sendBreak(boolean set, byte duration)
    {
        facility.sendBreak(new Break(set, duration));
    }

    public void requestSettings()
    {
        facility.sendSettingsRead();
    }

    public void setSettings(TSSettings settings)
    {
        // Starts from an unspecified base and copies every TS field across, wrapping each value in
        // the matching comm type.
        Settings edpSettings = Settings.createUnspecified();
        edpSettings.setSpeed(settings.getSpeed());
        edpSettings.setDataBits(new DataBits(settings.getDataBits()));
        edpSettings.setStopBits(new StopBits(settings.getStopBits()));
        edpSettings.setParity(new Parity(settings.getParity()));
        edpSettings.setFlowControl(new FlowControl(settings.getFlowControl()));
        facility.sendSettingsWrite(edpSettings);
    }

    public void requestSignals()
    {
        facility.sendSignalsRead();
    }

    public void setSignals(TSSignals signals)
    {
        // Write requests and alert masks share the field mapping in setSignals(Signals,
        // TSSignals).
        SignalsWriteRequest request = new SignalsWriteRequest();
        setSignals(request, signals);
        facility.sendSignalsWrite(request);
    }

    public void setSignalsAlertMask(TSSignals alertMask)
    {
        SignalsAlertMask mask = new SignalsAlertMask();
        setSignals(mask, alertMask);
        facility.sendSignalsAlertMask(mask);
    }

    /**
     * Writes each TSSignals flag at the fixed index paired with it below. Only these six indices
     * are set, so any other index keeps the value the new object started with.
     */
    private void setSignals(Signals signals, TSSignals tsSignals)
    {
        signals.set(1, tsSignals.getCarrierDetect());
        signals.set(4, tsSignals.getDataTerminalReady());
        signals.set(6, tsSignals.getDataSetReady());
        signals.set(7, tsSignals.getRequestToSend());
        signals.set(8, tsSignals.getClearToSend());
        signals.set(9, tsSignals.getRingIndicator());
    }

    public void addListener(net.syralia.dp.api.TSListener listener)
    {
        synchronized(listeners)
        {
            listeners.add(listener);
        }
    }

    public void removeListener(net.syralia.dp.api.TSListener listener)
    {
        synchronized(listeners)
        {
            listeners.remove(listener);
        }
    }

            public void cleanup() {
            }

    public boolean isTracing()
    {
        return facility.isTracing();
    }

    public void setTracing(boolean tracing)
    {
        facility.setTracing(tracing);
    }

    /**
     * Derives the facility name from the trailing port number. "connector_ts07" parses to port 7
     * and gives "Facility_TS7". Both "connector_tsA" and "serial3" throw IllegalArgumentException.
     */
    private static String getFacilityName(String connectorName)
    {
        String facilityType = "connector_ts";
        if(!connectorName.startsWith(facilityType))
        {
            String msg = (new StringBuffer()).append("connectorName '").append(connectorName).append("' does not start with '").append(facilityType).append("'.").toString();
            throw new IllegalArgumentException(msg);
        }
        String portString = connectorName.substring(facilityType.length());
        int facilityPort;
        try
        {
            facilityPort = Integer.parseInt(portString);
        }
        catch(NumberFormatException e)
        {
            String msg = (new StringBuffer()).append("connectorName does not contain an integer port number -can't parse \"").append(portString).append("\": ").append(e.getMessage()).toString();
            throw new IllegalArgumentException(msg);
        }
        return (new StringBuffer()).append("Facility_TS").append(facilityPort).toString();
    }

    private static TransparentSerial getFacility(EDPDeviceConnection connection, String facilityName)
    {
        // The cast requires the named facility to be a TransparentSerial.
        return (TransparentSerial)connection.getFacility(facilityName);
    }

    private void debug(String msg)
    {
        Log.log(this, msg, 1, 516);
    }

    private void addMessageReceivedEvent()
    {
        // An event is added to the connection only when server.debug.messages was "true" at
        // construction.
        if(debugEnabled)
            connection.addEvent(new MessageReceived(this));
    }

    private void addMessageProcessedEvent()
    {
        if(debugEnabled)
            connection.addEvent(new MessageProcessed(this));
    }

    /**
     * One per connector. Its setters run in the facility callbacks just before listeners are
     * notified. Each value stays until it is replaced, so getBreak keeps returning the last break
     * received.
     */
    class SerialInfo
    {
        private TSSignals signals;
        private TSSettings settings;
        private TSBreak tsBreak;

        protected TSSignals getSignals()
        {
            return signals;
        }

        protected TSSettings getSettings()
        {
            return settings;
        }

        protected void setSignals(TSSignals signals)
        {
            this.signals = signals;
        }

        protected void setSettings(TSSettings settings)
        {
            this.settings = settings;
        }

        protected void setBreak(TSBreak breakReceived)
        {
            tsBreak = breakReceived;
        }

        protected TSBreak getBreak()
        {
            return tsBreak;
        }

        protected SerialInfo()
        {
        }
    }

    /**
     * Debug event added before an incoming data message is handled; MessageProcessed marks the end
     * of that handling.
     */
    static class MessageReceived extends ProtocolEventImpl
    {

        private final SerialConnector serialConnector;

        public MessageReceived(SerialConnector serialConnector)
        {
            super("Serial message received");
            this.serialConnector = serialConnector;
        }
    }

    static class MessageProcessed extends ProtocolEventImpl
    {

        private final SerialConnector serialConnector;

        public MessageProcessed(SerialConnector serialConnector)
        {
            super("Serial message processed");
            this.serialConnector = serialConnector;
        }
    }

}
