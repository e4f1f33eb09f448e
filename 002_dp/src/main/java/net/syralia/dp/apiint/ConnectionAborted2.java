/*
 * Loggable record of an aborted device connection. It extends the completion record with an error
 * code and a message, and can be built from a live connection or rebuilt from a stored
 * StatMessage. Both constructors overwrite the inherited TEXT and CODE values so the record
 * reports itself as an abort. toCanonical appends its two extra values after the parent's fields.
 */
package net.syralia.dp.apiint;

import java.util.List;

import net.syralia.dp.api.Loggable;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.util.log.StatMessage;

/**
 * An object that is filled in when a connection has aborted.
 */
public class ConnectionAborted2 extends ConnectionCompleted2 implements Loggable
{
    private int code;
    private String message;

    public ConnectionAborted2 (DeviceConnection connection,
                              int error,
                              String message)
    {
        super(connection);
        this.code    = error;
        this.message = message;
        TEXT = "Connection aborted";
        CODE = 6;
    }

    public ConnectionAborted2 (StatMessage msg)
    {
        super(msg);
        // In the stored message, the error code sits in the fifth integer slot and the message in
        // the fourth string slot.
        this.code = msg.getValueInt5();
        this.message = msg.getValueStr4();
        TEXT = "Connection aborted";
        CODE = 6;
    }


    /**
     * Keeps the parent's values first, then adds the error code and the message, so the extra
     * values always follow the parent's in the same order.
     */
    public void toCanonical (List collector)
    {
        super.toCanonical(collector);
        
        collector.add(new Integer(code));
        collector.add(message);

    }

    /**
     * Returns the record type the constructor set, which is 6, not the error code; the error code
     * appears only in toCanonical and toString.
     */
    public int getCode ()
    {
        return CODE;
    }

    public String getText ()
    {
        return this.toString();
    }

    public Loggable getNested ()
    {
        return null;
    }

    public Loggable getNested (int code)
    {
        return null;
    }

    public String toString ()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append(", error code: ");
        buffer.append(code);
        buffer.append(", msg: ");
        buffer.append(message);
        return buffer.toString();
    }
}
