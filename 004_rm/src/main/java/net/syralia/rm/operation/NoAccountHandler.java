/*
 * Handles a device that has no accounts. process registers the device with the relationship
 * manager and waits for that registration to replicate to the device's default service. The
 * transitioner then calls createDefaultDestinations to build the redirect target from the default
 * service's name. Each helper builds its own RelationshipManager and looks the device up again
 * from the session's identifier.
 */
package net.syralia.rm.operation;

import java.util.List;

import net.syralia.dp.api.Session;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Service;

/*
 * A state that handles the case when the device account is not defined.
 */
public class NoAccountHandler extends AbstractState
{

	public NoAccountHandler(StateMachine machine)
	{
		super(machine);
	}


	public boolean process()
	{
		Session session = machine.getSession();
		// Any registration failure escapes as a RuntimeException, so the state is left unchanged
		// when it fails.
		registerDefaultAccount();
		machine.setState(trans.next(this));
		return true;  // for keep processing
	}


	public List createDefaultDestinations()
	{
		List result = null;
		
		try
		{
			String default_name = getDefaultServiceName();
		   // The account name is empty, so only the default service is named; with no default
		   // service the name passed is null.
		   result = Destination.create(default_name, "");
		} 
		catch(Exception ex) 
	   {
		   throw new RuntimeException("Exception occurred while creating the default destination: " +
					ex.toString());
			
		}
		return result;
	}
	

	private void registerDefaultAccount()
	{
		Session session = machine.getSession();
		String deviceID = session.getDeviceIdentifier();
		
		try
		{
			RelationshipManager rm = getRM();
			rm.registerDevice(rm.getDID(deviceID));
			// A false result, meaning the registration was not seen for the default service,
			// becomes the same RuntimeException as other failures.
			boolean replicated = rm.waitReplication(getDefaultService());
			
			if(replicated == false)
				throw new Exception("Unable to replicate new device registration information for " +
					 " device ID " + deviceID);
		} 
		catch(Exception ex) 
	   {
			throw new RuntimeException("Exception occurred while registering the " +
					"default account: " + ex.toString());
		}

	}
	

   /*
	* Gets the default service name or null if no default service exists.
	*/
	private String getDefaultServiceName() throws Exception
	{
		String result = null;
		Service defaultService = getDefaultService();
		
		if(defaultService != null)
			result = defaultService.getName();
		
		return result;
	}


   /*
	*	Returns the default service for the session's device.
	*/
	private Service getDefaultService() throws Exception
	{
		Session session = machine.getSession();
		String deviceID = session.getDeviceIdentifier();
		RelationshipManager rm = getRM();
		DeviceIdentifier did = rm.getDID(deviceID);
		return rm.getDefaultService(did);
	}
	

	private RelationshipManager getRM()
	{
		return new RelationshipManager();
	}

}
