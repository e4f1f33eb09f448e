package net.syralia.dp.apicomp;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.Receiver;

/**
 * This dispatcher uses the class names to forward an object to
 * a receiver: the actual name is recorded for comparison at dispatch
 * time.
 */
public class ClassDispatcher extends AbstractDispatcher {

    /**
     * The constructor.
     * 
     * @param receiver The receiver of dispatched objects.
     */
    public ClassDispatcher(Receiver receiver) {
        super(receiver, null);
    }

    /**
     * A parameterized constructor.
     * 
     * @param receiver The receiver of dispatched objects.
     * @param clz An initial acceptable class.
     */
    public ClassDispatcher(Receiver receiver, Class clz) {
        // The initial class is recorded by name through add.
        super(receiver, clz);
    }

    /**
     * Adds the given class to the set of acceptable objects.
     * 
     * @param clz An acceptable class.
     */
    public void add(Class clz) {
        // Only the exact class name is stored; subclasses are matched at accept time by walking
        // superclasses.
        add(clz.getName());
    }

    /**
     * Forwards this dispatchable object to a receiver if it
     * is acceptable, otherwise submits it to any available
     * dispatchers down the chain.
     * 
     * @param obj A dispatchable object.
     */
    public boolean dispatch(Dispatchable obj) {
        if (accept(obj.getClass())) {
            receiver.receive(obj);
            return true;
        } else {
            return dispatch(dispatchers.iterator(), obj);
        }
    }

    /** 
     * Determines if this class (or any of its super-classes)
     * is acceptable.
     * 
     * @param clz A class.
     */
    public boolean accept(Class clz) {
        String name = clz.getName();
        // Matching is by name, so same-named classes from different loaders also match.
        if (has(name))
            return true;
        else {
            Class superCls = clz.getSuperclass();
            // Walks up the superclass chain and stops below Object. Interfaces and Object itself
            // have no superclass and would reach isBaseClass with null.
            return isBaseClass(superCls) ? false : accept(superCls);
        }
    }

    /**
     * Provides a descriptive string for this dispatcher.
     */
    public String toString() {
        return getClass().getName();
    }
}
