package net.syralia.dp.connection;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.DeviceCache;
import net.syralia.util.security.EncrKey;
import net.syralia.util.security.IDevKEK;

/**
 * Device access object that retrieves device secrets from the database.
 */
public class DeviceAccessFromDB
     implements IDevKEK
{
	/**
	 * Create a device key using an instance of ConfigDB and DeviceCache
	 */
	public static EncrKey createKey( String deviceID )
		 throws KeyNotFoundException, KeySourceNotAvailableException
	{
		// The cache is checked first and ConfigDB is consulted only on a miss.
		ManagedDevice md = getMD(deviceID);
		EncrKey      key = null;

		if ( md == null )
		{
			throw new KeyNotFoundException( "No ManagedDevice info for " + deviceID );
		}
		else
		{
			// md.getDevKey may itself be null; this method passes that through without treating it
			// as an error.
			key = md.getDevKey();
		}

		return key;
	}

	/**
	 * Obtain the device key; any failure is reported as an IllegalArgumentException.
	 * @param deviceID
	 */
	public EncrKey createKEK( String deviceID ) 
	{
		EncrKey ekey = null;
		try
		{
			ekey = createKey( deviceID );
		}
		catch( Exception e )
		{
			// IDevKEK.createKEK declares no checked exceptions, so both key exceptions are wrapped
			// and only their toString text is kept.
			throw new IllegalArgumentException( e.toString() );
		}
		return ekey;
		
	}
	
	private static ManagedDevice getMD( String deviceID )
		 throws KeySourceNotAvailableException
	{
		ManagedDevice md = null;

		//try to obtain from cache
		DeviceCache dc = DeviceCache.getInstance();
		md = dc.getDevice( deviceID );

		//if not in cache, look it up in the configuration database
		if ( md == null )
		{
			ConfigDB cdb = new ConfigDB();
			if ( cdb.ok() )
			{
				// A device missing from the DB gives null, and putDevice is called with that null,
				// before createKey reports KeyNotFoundException.
				md = (ManagedDevice)cdb.managedDevice.get( deviceID );
				dc.putDevice( md );
			}
			else
			{
				throw new KeySourceNotAvailableException( "Unable to access the key source");
			}
		}

		return md;
	}
}
