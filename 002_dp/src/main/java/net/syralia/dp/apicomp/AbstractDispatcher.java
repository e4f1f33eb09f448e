package net.syralia.dp.apicomp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.Dispatcher;
import net.syralia.dp.api.Receiver;

/**
 * This class contains common functionality relative to the
 * selection and submission of a dispatchable object to the
 * proper event handler.
 */
public abstract class AbstractDispatcher implements Dispatcher {
    // Maintain a list of installed dispatchers
    protected List dispatchers = new ArrayList();
    // Maintain a set of accepted classes and interfaces
    protected Set classes = new HashSet();
    // The receiver of this dispatcher
    protected Receiver receiver;

    /**
     * Constructor.
     * 
     * @param receiver The receiver of a dispatchable object once it
     * has been selected by any of the <code>accept()</code> methods.
     * @param clz An initial acceptable class.
     */
    public AbstractDispatcher(Receiver receiver, Class clz) {
        this.receiver = receiver;
        // A null initial class is allowed and simply leaves the accepted set empty.
        if(clz != null)
            add(clz);
    }

    /**
     * Installs an additional dispatcher.
     *  
     * @param dispatcher The additional dispatcher.
     */
    public void install(Dispatcher dispatcher) {
        dispatchers.add(dispatcher);
    }

    /**
     * Removes the given dispatcher.
     * 
     * @param dispatcher The dispatcher to be removed.
     */
    public void remove(Dispatcher dispatcher) {
        dispatchers.remove(dispatcher);
    }

    /**
     * Adds the given type to the set of acceptable types
     * for this dispatcher.
     * 
     * @param type The acceptable type.
     */
    public abstract void add(Class type);

    /**
     * Submits the given dispatchable object to a receiver if
     * appropriate; otherwise pushes it on the next dispatcher
     * down the chain.
     * 
     * @param obj The dispatchable object.
     */
    public abstract boolean dispatch(Dispatchable obj);

    /**
     * Determines if the given class is acceptable for this
     * dispatcher or any of the dispatchers down the chain.
     * 
     * @param type The candidate type of the dispatchable object.
     * @return <code>true</code> if type is acceptable;
     * <code>false</code> otherwise.
     */
    public abstract boolean accept(Class type);

    // Convenience method.
    protected void add(String name) {
        classes.add(name);
    }

    // Convenience method.
    protected boolean has(String name) {
        return classes.contains(name);
    }

    static Class objectClass;

    // Indicates if the given class is the base class.
    protected boolean isBaseClass(Class type) {
        // Resolved lazily on first use and cached in a shared static field; the chain-walking
        // accept methods use it to stop before the root class.
        return (objectClass == null? objectClass = classForName("java.lang.Object") : objectClass).equals(type);
    }

    // Submits the dispatchable object to the next dispatcher.
    protected boolean dispatch(Iterator iter, Dispatchable obj) {
        boolean accepted = false;
        // Stops at the first dispatcher that reports acceptance, so at most one downstream
        // dispatcher handles the object; an empty chain returns false.
        while (iter.hasNext() && !accepted) {
            Dispatcher dispatcher = (Dispatcher) iter.next();
            accepted |= dispatcher.dispatch(obj);
        }
        return accepted;
    }

    // Wrapper method to eliminate checked exceptions.
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error so callers need no throws clause; only reachable if the named
            // class cannot be loaded.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
