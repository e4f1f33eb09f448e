package net.syralia.dp.connection;

import net.syralia.util.db.DB;
import net.syralia.util.security.IDevKEK;

/**
 * Creates an IDevKEK implementation appropriate for the current environment: DB or non-DB.
 */
public class DeviceAccessFactory
{
	/**
	 * This instance is never used; getInstance is static and builds a new IDevKEK on each call.
	 */
	private static DeviceAccessFactory		instance	= new DeviceAccessFactory();

	/**
	 * Hide the constructor.
	 */
	private DeviceAccessFactory()
	{
	}

	/**
	 * Obtain an IDevKEK implementation appropriate for the current environment.
	 */
	public static IDevKEK getInstance()
	{
		IDevKEK devAccess = null;

		//create an IDevKEK object based on the environment we're running in
		if ( DB.hasDatabase() )
		{
			devAccess = new DeviceAccessFromDB();
		}
		else
		{
			devAccess = new DeviceAccessFromDMS();
		}

		return devAccess;
	}
}
