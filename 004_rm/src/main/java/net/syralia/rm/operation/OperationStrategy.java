package net.syralia.rm.operation;

import net.syralia.dp.api.Context;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Strategy;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.ddi.DDI;

/**
 * Main Strategy for the RelationshipManager.
 */
public class OperationStrategy implements Strategy
{
	/**
	 * Session property key; one state machine is kept per session under this name.
	 */
	private static final String SM = "rm_state_machine";

	
	public void execute(Context context)
	{
		Session session = null;
		StateMachine machine = null;
		
		try
		{
			session = context.getSession();
			// Reuses the machine stored in the session, so events on a later call continue from
			// the saved state.
			machine = getStateMachine(session);
			
			machine.process();
		}
		catch(Exception ex)
		{
			// If getSession() itself threw, session is still null here and this line throws a
			// NullPointerException.
			session.log("Exception processing device connection: " + ex.toString(),
				new DebugApp(this));
			// Any exception from the machine ends the session.
			session.done();
		}
	}


	/**
	 * Get the current state machine from the session.
	 * If one does not exist, a new one will be created.
	 */
	private StateMachine getStateMachine(Session session)
	{
		StateMachine result = (StateMachine)(session.getProperty(SM));

		if(result == null)
		{
			result = new StateMachine(session, createDisplayer(session));
			// Stored before processing so that later calls on the same session find it.
			session.setProperty(SM, result);
		}
			
		return result;
	}

	
	private Displayer createDisplayer(Session session)
	{
		DDI ddi = (DDI)(session.getConnector("connector_ddi"));
		
		return new Displayer(ddi.getDeviceDI());
	}


}
