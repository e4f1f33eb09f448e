package net.syralia.rm.operation;

import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.apicomp.log.MinorLog;
import net.syralia.dp.apicomp.log.StatLog;

/**
 * State machine for the RelationshipManager operations.
 * The state machine maintains the session and manages
 * the state that this session is in.
 * 
 * The state machine is entered through the "process" method
 * which processes the state and flows through the states 
 * until it waits for an event/action external to the state
 * machine. (i.e. menu selection from the device)
 * 
 * The state machine is then reentered through the specific method
 * that responds to the event/action.  This method will continue
 * the processing of the states.
 */
public class StateMachine
{
	private Session session;
	private State state;
	private Displayer displayer;
	private StateTransitioner trans;


	public StateMachine(Session session, Displayer displayer)
	{
		this.session = session;
		this.displayer = displayer;
		this.trans = new StateTransitioner(this);

		// The machine starts in ConnectionWaiter, the first state of every connection.
		this.state = trans.next();
	}


	public State getState()
	{
		return state;
	}


	public void setState(State state)
	{
		// Logs the transition before the field is replaced, so the previous state still appears in
		// the log.
		logDebug("State: " + this.state + " going to: " + state);
		this.state = state;
	}


	public StateTransitioner getTrans()
	{
		return trans;
	}


	/**
	 * Processes through the states.
	 */
	public void process()
	{
		boolean continueProcess = true;
		
		// Loops until a state returns false, meaning it is waiting for an external event; a state
		// that keeps returning true without moving on would loop forever.
		while(continueProcess)
			continueProcess = state.process();
	}


	public Session getSession()
	{
		return session;
	}


	public void setDisplayer(Displayer displayer)
	{
		this.displayer = displayer;
	}


	public void display(String text)
	{
		try {
			// Display failures are only logged, so a state's transition still happens.
			displayer.display(text);
		}
		catch(Exception ex)
		{
			log(ex.getMessage());
		}
	}


	public Displayer getDisplayer()
	{
		return displayer;
	}


   /**
    * Logs an informative message to the session's log.
    *
    * @param arg         The message to log.
    */
   public void log( String arg )
   {
      session.log( arg, new MinorLog( this ));
   }

   /**
    * Logs a debug message to the session's log.
    *
    * @param arg         The message to log.
    */
   public void logDebug( String arg )
   {
      session.log( arg, new DebugApp( this ));
   }
	

   /**
    * Logs a loggable object to the session's log.
    *
    * @param arg         The object to log.
    */
   public void log( Loggable arg )
   {
      session.log( arg, new StatLog( this ));
   }
	
}
