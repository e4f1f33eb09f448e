package net.syralia.dp.apiint;

import java.net.URL;

import net.syralia.dp.connection.DBHelperProxy;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.util.net.IPAddress;

/**
 * Represents a live connection from a device to the server.
 */

public class ConnectionManager
{
    private DeviceConnection connection;

	/**
	 * Writing the last known address happens as a side effect of construction.
	 */
	public ConnectionManager(DeviceConnection connection)
	{
		this.connection = connection;

		// update the LKA in the database
		updateLKA();
	}

	/**
	 * Saves the LKA in the database.
	 */ 
	private void updateLKA()
	{
        IPAddress lka = getLKAFromConnectionReport();
		// Nothing is stored when the report has no "lastknownaddress".
		if (lka != null) {
            DBHelperProxy.updateLKA(connection.getDeviceID(), lka);
        }
	}
	
	private IPAddress getLKAFromConnectionReport()
	{
		return (IPAddress)connection.getConnectionReport().getPropertyValue("lastknownaddress");
	}
	
	public void reset()
	{
		// disconnect the device connection
		connection.disconnect();
	}
	public DeviceIdentifier getDeviceID()
	{
		return connection.getDeviceID();
	}
	public DeviceConnection getConnection()
	{
		return (connection);
	}
    public String getDeviceType()
    {
        return (connection.getDeviceType());
    }

	/*
	 * Returns the connection destination.
	 */
	public URL getDestination()
	{
		return (connection.getDestination());
	}

    public String getTransportName()
    {
        return connection.getTransportName();
    }
}
