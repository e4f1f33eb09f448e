package net.syralia.dp.apiint.event;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.Dispatcher;

/**
 * Wraps a single chain whose tail is a DefaultDispatcher feeding a DefaultReceiver. Install and
 * remove act on that chain.
 */
public class EventDispatcher
    implements Dispatcher
{    
    private Dispatcher dispatcher = 
        new DefaultDispatcher(new DefaultReceiver());
    
    /**
     * Constructor
     */
    public EventDispatcher()
    {    
    }
    
    /**
     * Install a dispatcher in the chain
     */
    public void install(Dispatcher d)
    {
        dispatcher.install(d);
    }
    
    /**
     * Remove a dispatcher from the chain
     */
    public void remove(Dispatcher d)
    {        
        dispatcher.remove(d);
    }

    /**
     * Dispatch an event
     */
    public boolean dispatch(Dispatchable event)
    {
        // Returns false when no installed dispatcher handled the event, even though the receiver
        // has already logged it.
        return dispatcher.dispatch(event);    
    }
}
