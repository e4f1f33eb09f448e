package net.syralia.dp.edpapi;

import net.syralia.dp.api.PIOMessage;
import net.syralia.dp.api.Session;
import net.syralia.dp.apiint.SessionMessage;

/**
 * Extends SessionMessage with a PIOMessage interface to implement PIOMessage
 * such that it can be used by the platform-neutral protocol code in dp.
 */
public class PIOSessionMessage extends SessionMessage implements PIOMessage
{
    private boolean[] message;

    public PIOSessionMessage(boolean[] message, Session session,
        AbstractConnector connector)
    {
        super(session, connector);
        this.message = message;
    }

    public boolean[] getMessage()
    {
        return message;
    }

	public String toString ()
	{
		return getClass().getName() + data();
	}

	/**
	 * Lists the pin values, each followed by a space, after the class name.
	 */
	private String data()
	{
	    StringBuffer sb = new StringBuffer();
	    for (int i=0; i<message.length; i++)
	    {
	        sb.append(message[i]);
	        sb.append(" ");
	    }
	    return sb.toString();
	}

}
