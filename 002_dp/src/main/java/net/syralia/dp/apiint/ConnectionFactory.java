package net.syralia.dp.apiint;

import java.util.Iterator;

import net.syralia.dp.api.Connector;
import net.syralia.dp.api.ConnectorRegistry;
import net.syralia.dp.api.Server;
import net.syralia.util.log.Log;

/**
 * A factory for creating a connection session.
 */
public class ConnectionFactory
{
	/**
	 * Builds a session and attaches one Connector per registered key; a connector that cannot be
	 * created is logged and skipped, not fatal.
	 */
	public static ConnectionSession create(Server server, ConnectionManager connMgr)
    {
        ConnectorRegistry cr = server.getConnectorRegistry();

        // create the session - have to create it first to get the class
        ConnectionSession connSess = new ConnectionSession(server, connMgr);
        // classes and arguments used to create and pass Connector keyed names
        Class[] namedClasses =
            {connSess.getClass(), (stringClass==null)?(stringClass = loadClass("java.lang.String")):stringClass};
        Object[] namedArgs = {connSess, null};
        // classes and arguments used to create and pass Connectors
        Class[] plainClasses = {connSess.getClass()};
        Object[] plainArgs = {connSess};

		Iterator connectorKeys = cr.getConnectors();
		while (connectorKeys.hasNext())
		{
			String key = (String)connectorKeys.next();
			String connectorClass = cr.getConnector(key);
			// create a Connector from the class name using reflection
			Connector c = null;
			// A constructor taking the session and the key is preferred; otherwise only the
			// session is passed.
			if (Instantiator.hasConstructor(connectorClass, namedClasses))
            {
                // The shared argument array is reused, so the key must be set on each pass before
                // create.
                namedArgs[1] = key;
                c = (Connector)Instantiator.create(connectorClass, namedClasses, namedArgs);
            }
			else
                c = (Connector)Instantiator.create(connectorClass, plainClasses, plainArgs);
            if (c != null)
                connSess.addConnector(key, c);
            else
    			Log.log(null,
    				new StringBuffer().append("The connector \"").append(connectorClass)
    					.append("\" could not").append(" be created. The application may fail.").toString(),
    				8, 160);
		}
		return (connSess);
	}

	// cached reference to java.lang.String.class
    static Class stringClass;
	static Class loadClass(String name)
	{
		try
        {
			return (Class.forName(name));
        }
        catch (ClassNotFoundException e)
        {
            // Rethrown as an error because callers do not expect a checked exception here.
            throw new NoClassDefFoundError(e.getMessage());
        }
	}
}
