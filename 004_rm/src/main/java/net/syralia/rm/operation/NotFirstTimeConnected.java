package net.syralia.rm.operation;

import net.syralia.rm.facade.RelationshipManager;

/**
 * State which indicates that the device has connected
 * before to the service.
 */
public class NotFirstTimeConnected extends AbstractState
{

	public NotFirstTimeConnected(StateMachine machine)
	{
		super(machine);
	}


	public boolean process()
	{
		machine.display(getConnectedMessage());
		machine.setState(trans.next(this));
		return true;  // for keep processing
	}


	private String getConnectedMessage()
	{
		// Falls back to an empty message when the lookup throws.
		String result = "";
		
		try {
			result = getRM().getConnectedMessage();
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
