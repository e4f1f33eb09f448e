/*
 * Loggable record of an aborted connection, built either from an explicit subtype code and message
 * or from a StatMessage's subtype and string value. Its canonical form is four entries: the fixed
 * CODE 3, the subtype, an empty string and the message.
 */
package net.syralia.dp.apicomp;

import java.util.List;

import net.syralia.dp.api.Loggable;
import net.syralia.util.log.StatMessage;

public class ConnectionAborted implements Loggable
{
    public static final int CODE = 3;
    private static final String TEXT = "Connection aborted";
    private int code;
    private String message;

    public ConnectionAborted(int code, String message)
    {
        this.code = code;
        this.message = message;
    } 

    public ConnectionAborted(StatMessage stat)
    {
        code = stat.getSubType();
        message = stat.getValueStr();
    }

    public void toCanonical(List list)
    {
        list.add(new Integer(CODE));
        list.add(new Integer(code));
        list.add("");
        list.add(message);
    }

    /**
     * Returns the class constant CODE, not the subtype held in the code field; the subtype shows
     * up only in toCanonical and toString.
     */
    public int getCode()
    {
        return CODE;
    }

    public String getText()
    {
        return toString();
    }

    /**
     * Holds no nested entries; both getNested forms return null for any index.
     */
    public Loggable getNested()
    {
        return null;
    }

    public Loggable getNested(int index)
    {
        return null;
    }

    /**
     * Example: subtype 5 with message "reset" gives "Connection aborted: subType = 5, reset".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(TEXT);
        sb.append(": subType = ").append(code);
        sb.append(", ").append(message);

        return sb.toString();
    }
}
