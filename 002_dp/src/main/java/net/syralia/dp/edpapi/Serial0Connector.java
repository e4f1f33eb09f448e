/*
 * Adds only the TS0 interface to SerialConnector and passes the session and connector name
 * straight to its constructor.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.api.TS0;
import net.syralia.dp.apiint.ConnectionSession;

public class Serial0Connector extends SerialConnector implements TS0
{
	public Serial0Connector(ConnectionSession session, String connectorName)
	{
		super (session, connectorName);
	}
}
