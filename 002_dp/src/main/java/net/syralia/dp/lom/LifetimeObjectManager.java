package net.syralia.dp.lom;

import java.util.Iterator;
import java.util.LinkedList;

import net.syralia.util.log.Log;

/**
 * <code>LifetimeObjectManager</code> allows
 * application components to register instances of 
 * <code>ManagedObject</code>. On <code>shutdown()</code>,
 * <code>LifetimeObjectManager</code> will call <code>stop()</code>
 * on each <code>ManagedObject</code> it know about.
 */
public class LifetimeObjectManager {

    /**
     * The one and only instance of <code>LifetimeObjectManager</code>
     */
    private static LifetimeObjectManager instance;

    /**
     * The <code>LinkedList</code> of currently registered
     * instances of <code>ManagedObject</code>.
     */
    private LinkedList objects;

    /**
     * Gets the one and only instance of <code>LifetimeObjectManager</code>.
     * @return the one and only instance of <code>LifetimeObjectManager</code>
     */
    public static LifetimeObjectManager getInstance() {
        // Lazy creation without synchronization. Concurrent first calls could build two managers.
        if(instance == null) {
            instance = new LifetimeObjectManager();
        }
        return instance;
    }

    private LifetimeObjectManager() {
        objects = new LinkedList();
    }

    /**
     * Iterate over each registered <code>ManagedObject</code> and
     * call <code>stop()</code>. Upon completion, the instance is
     * reset and a new instance of <code>LifetimeObjectManager</code> can
     * be obtained.
     */
    public synchronized void shutdown() {
        // Objects are stopped newest-first, because register adds to the head of the list.
        Iterator iterator = objects.iterator();
        while(iterator.hasNext()) {
            ManagedObject o = (ManagedObject)iterator.next();
            Log.log(this,"Stopping " + o.toString() + ".",
                    2, 1);
            // If stop throws, the loop aborts: the remaining objects stay registered and the
            // instance is not reset.
            o.stop();
            iterator.remove();
        }
        // Clearing the singleton lets the next getInstance start an empty manager. Objects
        // registered on the old instance after this point are never stopped.
        instance = null;
    }

    /**
     * Registers the specified <code>ManagedObject</code>.
     * @param managedObject the <code>ManagedObject</code> to register
     */
    public synchronized void register(ManagedObject managedObject) {
        // Null registrations are ignored. The same object registered twice is stopped twice.
        if(managedObject != null)
            objects.addFirst(managedObject);
    }

}
