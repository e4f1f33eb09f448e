package net.syralia.dp.apicomp;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.Receiver;

/**
 * This dispatcher checks if the class implements the
 * interfaces of interest in order to forward the object.
 */
public class InterfaceDispatcher extends AbstractDispatcher {
    /**
     * The parameterized constructor.
     * 
     * @param dp The receiver for the dispatched objects.
     */
    public InterfaceDispatcher(Receiver dp) {
        super(dp, null);
    }

    /**
     * Also a parameterized constructor.
     * 
     * @param dp The receiver for the dispatched objects.
     * @param clz An initial acceptable class.
     */
    public InterfaceDispatcher(Receiver dp, Class clz) {
        super(dp, clz);
    }

    /**
     * Adds the types implemented by the given class to the set
     * of acceptable types.
     * 
     * @param clz An object's class.
     */
    public void add(Class clz) {
        // Only directly implemented interfaces are recorded, then the superclass chain is climbed
        // until Object; superinterfaces are not added.
        Class[] interfaces = clz.getInterfaces();
        for (int i = 0; i < interfaces.length; i++)
            add(interfaces[i].getName());
        Class superCls = clz.getSuperclass();
        // A null superclass, as for an interface or the root object class, ends the climb.
        if (superCls != null && !isBaseClass(superCls))
            add(superCls);
    }

    /**
     * Dispatch a notification upon being notified of a state update.
     * 
     * @param notification A dispatchable notification.
     */
    public boolean dispatch(Dispatchable notification) {
        if (accept(notification.getClass())) {
            receiver.receive(notification);
            return true;
        } else {
            return dispatch(dispatchers.iterator(), notification);
        }
    }

    /**
     * Determines if the given class (or any of its 
     * super-classes) is acceptable.
     * 
     * @param clz A class.
     */
    public boolean accept(Class clz) {
        // Checks directly implemented interfaces at each level before climbing to the superclass.
        Class[] interfaces = clz.getInterfaces();
        for (int i = 0; i < interfaces.length; i++)
            if (has(interfaces[i].getName()))
                return true;
        // Then super-classes.
        Class superCls = clz.getSuperclass();
        return isBaseClass(superCls) ? false : accept(superCls);
    }

    /**
     * Provides a descriptive string for this dispatcher.
     */
    public String toString() {
        return getClass().getName();
    }
}
