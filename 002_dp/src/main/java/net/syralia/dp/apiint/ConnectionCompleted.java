/*
 * Loggable record of a successful session that holds the byte counts in and out. It is built
 * either from the counts directly or from a stored StatMessage. toCanonical flattens it into five
 * values in a fixed order: code 2, a zero, an empty string, then bytes in and bytes out.
 */
package net.syralia.dp.apiint;

import java.util.List;

import net.syralia.dp.api.Loggable;
import net.syralia.util.log.StatMessage;

/**
 * An object that is filled in with the results of a completed
 * session.
 */
public class ConnectionCompleted implements Loggable
{
    static final int CODE = 2;
    private static final String TEXT = "Connection Completed Successfully";

    private int bytesIn = 0;
    private int bytesOut = 0;

    public ConnectionCompleted (int bytesIn, int bytesOut)
    {
        this.bytesIn = bytesIn;
        this.bytesOut = bytesOut;
    }

    public ConnectionCompleted (StatMessage msg)
    {
        // The stored message keeps bytes in in its first integer slot and bytes out in its second.
        this.bytesIn = msg.getValueInt();
        this.bytesOut = msg.getValueInt2();
    }

    /**
     * Always appends exactly five values in this order, so a reader of the collector can pick them
     * out by position; for example, 100 bytes in and 40 out gives 2, 0, "", 100, 40.
     */
    public void toCanonical (List collector)
    {
        collector.add(new Integer(CODE));     // code
        collector.add(new Integer(0));
        collector.add("");
        collector.add(new Integer(bytesIn));
        collector.add(new Integer(bytesOut));  
    }

    public int getCode ()
    {
        return CODE;
    }

    public String getText ()
    {
        return TEXT;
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
        buffer.append(TEXT);
        buffer.append(": bytesIn = ");
        buffer.append(bytesIn);
        buffer.append(", bytesOut = ");
        buffer.append(bytesOut);
        return buffer.toString();
    }
}
