package net.syralia.rm.operation;

import net.syralia.dp.api.Session;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;

/**
 * State that checks if the device is restricted and
 * will disconnect the user if the device is restricted.
 */
public class RestrictedChecker extends AbstractState
{

	public RestrictedChecker(StateMachine machine)
	{
		super(machine);
	}

	
	public boolean process()
	{
		if(isRestricted())
			displayRestrictedMessage();
			
		machine.setState(trans.next(this));
		
		return true;  // for keep processing
	}


	/**
	 * @return true if the device is restricted
	 */
	public boolean isRestricted()
	{
		// The transitioner calls this again to pick the next state.
		return getRM().isRestricted(getDID());
	}


	public void displayRestrictedMessage()
	{
		machine.display(getRestrictedMessage());
	}
	
	
	private String getRestrictedMessage()
	{
		try 
		{
			return getRM().getRestrictedMessage();
		}
		catch(Exception ex)
		{
			machine.log(ex.getMessage());
		}
		
		// Reached only after the configured message lookup throws.
		return "Device is restricted";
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
