/*
 * Adds only the TS1 interface to SerialConnector and passes the session and connector name
 * straight to its constructor.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.api.TS1;
import net.syralia.dp.apiint.ConnectionSession;

public class Serial1Connector extends SerialConnector implements TS1
{
	public Serial1Connector(ConnectionSession session, String connectorName)
	{
		super (session, connectorName);
	}
}
