/*
 * Connects a session to the device's RCI facility and turns its callback-driven replies into
 * blocking reads. The listener callback moves every pending reply into a queue, and read and
 * doCommand take from that queue with a timeout. doCommand holds the facility's lock from the
 * write through the wait for a reply, so concurrent doCommand calls never interleave their
 * write-and-wait steps. The compressor byte is sent with every write. When the server.trace.rci
 * property forces tracing on, setTracing has no effect.
 */
package net.syralia.dp.edpapi;

import java.io.IOException;

import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.dp.rci.RCI;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.Facility;
import net.syralia.edp.server.RCIFacility;
import net.syralia.edp.server.RCIReply;
import net.syralia.dp.apicomp.BlockingQueue;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;

public class RCIConnector extends AbstractConnector
    implements RCI
{
    /**
     * The property is read once for each connector as it is created, and only the exact string
     * "true" forces tracing on.
     */
    private boolean traceEnabled = "true".equals(PropertiesManager.getInstance().
                                                 getProperty("server.trace.rci"));
    private RCIFacility facility;
    private byte compressor;
    private BlockingQueue dataQ = new BlockingQueue();

    public RCIConnector(ConnectionSession session, String name)
    {
        super(session);
        facility = getFacility((EDPDeviceConnection)session.getConnection().getConnection());
        facility.setMessageListener(this);
        // The compressor stays 0 until setCompressor is called.
        compressor = 0;

        if (traceEnabled) {
            facility.setTracing(true);
        }
    }

    public void setCompressor(byte compressor)
    {
        this.compressor = compressor;
    }

    /**
     * Queues all pending replies of the facility and wakes up waiting readers.
     */
    public void messageReceived(Facility facility)
    {
        RCIReply reply;
        // The loop runs while the facility reports a pending message, and a null read is skipped
        // instead of being queued.
        while (((RCIFacility)facility).isMessage()) {
            reply = ((RCIFacility)facility).read();
            if (reply == null) {
                continue;
            }
            dataQ.put(reply);
        }
        // Threads waiting on this connector's own monitor are woken once all pending replies have
        // been queued.
        synchronized (this) {
            this.notifyAll();
        }
    }

    public byte[] read()
    {
        try {
            // Long.MAX_VALUE makes the wait effectively unbounded. A timeout IOException becomes a
            // null return here, so null can mean either a timeout or an error reply.
            return read(Long.MAX_VALUE);
        } catch (IOException ioe) {
            return null;
        }
    }

    public byte[] read(long timeout) throws IOException
    {
        RCIReply reply = readQueuedMessage(dataQ, timeout);
        if (reply == null) {
            // readQueuedMessage returns null only on a timeout, and that null becomes this
            // exception.
            throw new IOException("RCI facility timeout");
        } else {
            byte[] payload = null;
            // An error reply gives a null payload here, while doCommand throws for it.
            if (!reply.isError()) {
                payload = reply.getPayload();
            }
            return payload;
        }
    }

    /**
     * Read a message from queue, using the given timeout.
     * If timeout is reached, null is returned.
     * If interrupted, the read is retried.
     */
    private RCIReply readQueuedMessage(BlockingQueue dataQ, long timeout)
    {
        RCIReply reply = null;
        // An interrupt is logged and the wait starts again with the full timeout, so repeated
        // interrupts can make the total wait longer than timeout.
        while (true) {
            try {
                reply = (RCIReply)dataQ.get(timeout);
                break;
            } catch (InterruptedException ie) {
                Log.log(this, ie.toString(), 4, 512);
            } catch (BlockingQueue.TimeoutException toe) {
                Log.log(this, "Timeout reading RCI message. [" + timeout +
                        " msec]", 1, 512);
                break;
            }
        }
        return reply;
    }

    public void write(byte[] message)
    {
        facility.write(message, compressor);
    }

    public byte[] doCommand(byte[] message, long timeout) throws IOException
    {
        RCIReply reply = null;
        byte sendErr = 0;
        synchronized (facility) {
            facility.write(message, compressor);
            // A reply is awaited only if the write succeeded. Otherwise the error code is saved
            // and checked after the lock is released.
            if (!facility.isWriteError() ) {
                reply = readQueuedMessage(dataQ, timeout);
            } else {
                sendErr = facility.getWriteErrorCode();
            }
        }
        // The checks run in order: send error first, then timeout, then error reply. Only the
        // payload of a good reply is returned.
        if (sendErr != 0) {
            throw new IOException("RCI facility send error detected");
        } else if (reply == null) {
            throw new IOException("RCI facility receiver time out detected");
        } else if (reply.isError()) {
            throw new IOException("RCI facility receive error detected");
        } else {
            return reply.getPayload();
        }

    }

    public void cleanup()
    {
        facility.setMessageListener(null);
        session = null;
    }

    public boolean isTracing()
    {
        return facility.isTracing();
    }

    public void setTracing(boolean state)
    {
       /* tracing forced on by the server property cannot be changed */
        if (!traceEnabled) {
            facility.setTracing(state);
        }
    }

    private static RCIFacility getFacility(EDPDeviceConnection device)
    {
        return (RCIFacility)device.getFacility("Facility_RCI");
    }
}
