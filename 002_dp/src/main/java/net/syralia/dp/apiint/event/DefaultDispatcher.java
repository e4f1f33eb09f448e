package net.syralia.dp.apiint.event;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.Receiver;
import net.syralia.dp.apicomp.AbstractDispatcher;

/**
 * Default dispatcher - this is installed as the dispatcher
 * chain tail. It accepts all Bers, and passes events up to
 * the external receiver
 * 
 */
public class DefaultDispatcher 
    extends AbstractDispatcher
{
    /**
     * Constructor
     * 
     * @param r Receiver
     */
    public DefaultDispatcher(Receiver r)
    {
        // The second argument is null because this dispatcher is the chain tail.
        super(r, null);
    }

    /**
     * Dispatch
     * 
     * @see net.syralia.dp.api.Dispatcher#dispatch(Dispatchable)
     */
    public boolean dispatch(Dispatchable ber)
    {
        // The event is offered to every installed dispatcher first. It reaches the external
        // receiver only when none of them handles it.
        boolean result = dispatch(dispatchers.iterator(), ber);
        
        if (!result)
        {
            // Unhandled events go to the receiver, but false is still returned to the caller.
            receiver.receive(ber);
        }
        
        return result;
    }

    /**
     * Accept Class
     * 
     * @see AbstractDispatcher#accept(Class)
     */
    public boolean accept(Class bclass)
    {
        // Accepts every class, so the tail can take whatever the chain before it declined.
        return true;
    }

    /**
     * Add a Ber for this dispatcher to handle
     * 
     * @see AbstractDispatcher#add(Class)
     */
    public void add(Class bclass)
    {
    }
    
    /**
     * Output routine
     * 
     * @return String
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return getClass().getName();
    }
}
