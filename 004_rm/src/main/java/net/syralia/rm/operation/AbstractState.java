package net.syralia.rm.operation;

/**
 * Base of the states: holds the machine the state belongs to and the machine's transitioner,
 * which picks the next state.
 */
public abstract class AbstractState implements State
{
	protected StateMachine machine;
	protected StateTransitioner trans;


	public AbstractState(StateMachine machine)
	{
		this.machine = machine;
		// Read once here, so the machine must have its transitioner before any state is made.
		this.trans = machine.getTrans();
	}
}
