package net.syralia.rm.operation;

import net.syralia.dp.api.Session;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Service;

/**
 * State that checks if the device is registered and
 * if not, sends an error message to the user.
 */
public class RegisteredChecker extends AbstractState
{

	public RegisteredChecker(StateMachine machine)
	{
		super(machine);
	}


	public boolean process()
	{
		// The transitioner repeats this same check, so the default-service and registration
		// lookups run again there.
		if(registrationRequired() && !isRegistered())
			displayUnregisteredMessage();
			
		machine.setState(trans.next(this));
		
		return true;  // for keep processing
	}


	/**
	 * @return true if the device is required to register
	 *			  This is done if there is no default service.
	 */
	public boolean registrationRequired()
	{
		// Registration is required only when the device has no default service.
		return (getDefaultService() == null);
	}
	
	
	public void displayUnregisteredMessage()
	{
		machine.display(getUnregisteredMessage());
	}


	/**
	 * @return true if the device is registered
	 */
	public boolean isRegistered()
	{
		return getRM().isRegistered(getDID());
	}


	private Service getDefaultService()
	{
		try
		{
			return getRM().getDefaultService(getDID());
		}
		catch(Exception ex)
		{
			// Lookup failures become unchecked and end processing instead of being treated as "no
			// default service".
			throw new RuntimeException("Exception getting " +
				"the default service for the device:" + ex.toString());
		}
	}


	private String getUnregisteredMessage()
	{
		String result = null;	
		String deviceID = machine.getSession().getDeviceIdentifier();
		
		try
		{
			RelationshipManager rm = getRM(); 
			String offeringName = rm.getDeviceOfferingName(getDID(deviceID));
			result = rm.getUnregisteredMessage(offeringName);
		}
		catch(Exception ex)
		{
			machine.log(ex.getMessage());
			// Fallback text is used when either the offering name or the message lookup fails.
			result = "Not registered";
		}
		
		
		return result;
	}
	
	
	
	private DeviceIdentifier getDID()
	{
		return getDID(machine.getSession());
	}


	private DeviceIdentifier getDID(Session session)
	{
		return getDID(session.getDeviceIdentifier());
	}


	private DeviceIdentifier getDID(String deviceID)
	{
		return new DeviceIdentifier(deviceID);
	}


	private RelationshipManager getRM()
	{
		return new RelationshipManager();
	}
	
}
