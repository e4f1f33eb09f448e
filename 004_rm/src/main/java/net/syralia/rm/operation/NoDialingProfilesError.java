package net.syralia.rm.operation;

import net.syralia.rm.facade.RelationshipManager;

/**
 * State which indicates that dialing profiles need
 * to be defined before the device can dial the service.
 */
public class NoDialingProfilesError extends AbstractState
{

	public NoDialingProfilesError(StateMachine machine)
	{
		super(machine);
	}


	public boolean process()
	{
		machine.display(getNoDialingProfilesMessage());
		machine.setState(trans.next(this));
		return true;  // for keep processing
	}


	private String getNoDialingProfilesMessage()
	{
		// An empty message is shown if the lookup fails; the failure is only logged.
		String result = "";
		
		try {
			result = getRM().getNoDialingProfilesErrorMessage();
		}
		catch(Exception ex)
		{
			machine.log(ex.getMessage());
		}
		
		return result;
	}


	private RelationshipManager getRM()
	{
		return new RelationshipManager();
	}
}
