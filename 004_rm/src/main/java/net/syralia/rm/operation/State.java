package net.syralia.rm.operation;

/**
 * Simple interface that provides functionality to 
 * process a particular state in the state machine.
 */
public interface State
{

	/**
	 * Performs the processing of the state and determines
	 * the next state to flow to.
	 * Returns true if processing should continue on through the
	 * state machine.  Returns false if the state machine is
	 * waiting for an event or action.
	 */
	public boolean process();
	
}
